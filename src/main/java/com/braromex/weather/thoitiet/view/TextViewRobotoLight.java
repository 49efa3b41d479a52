package com.braromex.weather.thoitiet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braromex.weather.thoitiet.PaddyApplication;
import com.braromex.weather.thoitiet.utils.AppUtils;

/**
 * TextView in the Roboto Light face. The font is loaded once and kept in PaddyApplication.
 */
public class TextViewRobotoLight extends TextView {

    public TextViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (PaddyApplication.typefaceLight == null) {
            PaddyApplication.typefaceLight = AppUtils.getRobotoLightFont(context);
        }
        setTypeface(PaddyApplication.typefaceLight);
    }
}
