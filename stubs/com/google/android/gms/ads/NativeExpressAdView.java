// Stand-in for the Google Mobile Ads SDK: the native ad view.
package com.google.android.gms.ads;

import android.content.Context;

/** An empty native ad; see BaseAdView. */
public final class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
