package com.braromex.weather.thoitiet.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java. Each pass keeps a running sum over the window, so the cost grows with
 * the number of pixels and not with the radius.
 */
public class BitmapBlur {

	/**
	 * Returns a blurred ARGB_8888 copy of the bitmap; the source is left unchanged.
	 */
	public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return result;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		int[] temp = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		// Rows first, then columns.
		blurLines(pixels, temp, height, width, width, 1, radius);
		blurLines(temp, pixels, width, height, 1, width, radius);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Averages each pixel with the radius pixels on either side of it along its line. Pixels
	 * past the ends count as copies of the edge pixel.
	 */
	private static void blurLines(int[] in, int[] out, int lines, int length,
			int lineStep, int step, int radius) {
		int size = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -radius; k <= radius; k++) {
				int p = in[start + Math.min(Math.max(k, 0), length - 1) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = ((sa / size) << 24) | ((sr / size) << 16)
						| ((sg / size) << 8) | (sb / size);
				int add = in[start + Math.min(i + radius + 1, length - 1) * step];
				int remove = in[start + Math.max(i - radius, 0) * step];
				sa += (add >>> 24) - (remove >>> 24);
				sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				sb += (add & 0xff) - (remove & 0xff);
			}
		}
	}
}
