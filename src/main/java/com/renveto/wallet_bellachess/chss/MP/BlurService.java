/*
 * Copies the bitmap's pixels into an int array and blurs them in two passes through boxBlur: along
 * each row into a temporary array, then down each column back into the first array. The result
 * goes into a new ARGB_8888 bitmap, and the input bitmap is not changed. A radius of 0 or less
 * skips both passes and gives an unblurred copy.
 */
package com.renveto.wallet_bellachess.chss.MP;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Blurs a screenshot for BlurProgressBarDialog's background: a box blur on the pixels, run once
 * across the rows and once down the columns.
 */
public class BlurService {

	public BlurService(Activity activity) {
	}

	/** A blurred copy of the bitmap; each pixel becomes the mean of the (2 * radius + 1) square around it. */
	public Bitmap performRequestBlurByImageWithRadius(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		if (radius > 0) {
			int[] tmp = new int[w * h];
			boxBlur(pixels, tmp, w, h, 1, w, radius);
			// Columns are passed as h-long lines that start one pixel apart and step w pixels, so
			// one routine covers both directions.
			boxBlur(tmp, pixels, h, w, w, 1, radius);
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Blurs lines of len pixels: pixel i of line l is at l * lineStep + i * step. Edge pixels
	 * repeat past the ends.
	 */
	private static void boxBlur(int[] src, int[] dst, int len, int lines, int step, int lineStep, int radius) {
		int n = 2 * radius + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// The first window is radius clamped copies of pixel 0 plus pixels 0..radius;
				// clamping stands in for pixels past the edge.
				int p = src[base + Math.min(Math.max(i, 0), len - 1) * step];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
				// Running sum: after writing pixel i, the window slides by dropping pixel i -
				// radius and adding pixel i + radius + 1, both clamped. With radius 2, going from
				// i 0 to 1 drops a copy of pixel 0 and adds pixel 3.
				int out = src[base + Math.max(i - radius, 0) * step];
				int in = src[base + Math.min(i + radius + 1, len - 1) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
