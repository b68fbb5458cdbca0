/*
 * Approximates a smooth blur with repeated box blurs: six integer-radius passes per axis, then one
 * fractional pass per axis, over ARGB pixel arrays. Each pass writes its output transposed, so two
 * passes with width and height swapped blur both axes and restore row order. blur returns the
 * result as a new ARGB_8888 bitmap, and blurDrawable wraps it in a BitmapDrawable.
 */
package com.prinotix.turn.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class StackBlur {
	/**
	 * The radii are whole numbers, so the fractional pass gets fraction 0 and factor 1 and only
	 * copies pixels, transposed.
	 */
	private  static float radiusY ;
	private  static float radiusX;
	private static int iterations;


	static {
		radiusX = 10;
		radiusY = 10;
		iterations = 6;
	}

	public static Bitmap blur(Bitmap bitmap) {

		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		// The passes alternate between the two buffers, so each pair of passes leaves the result
		// in currentPixels.
		int[] currentPixels = new int[w * h];
		int[] tempPixels = new int[w * h];

		Bitmap blurred = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		bitmap.getPixels(currentPixels, 0, w, 0, 0, w, h);

		for (int i = 0; i < iterations; i++) {
			blurPass(currentPixels, tempPixels, w, h, radiusX);
			blurPass(tempPixels, currentPixels, h, w, radiusY);
		}

		blurFractionalPass(currentPixels, tempPixels, w, h, radiusX);
		blurFractionalPass(tempPixels, currentPixels, h, w, radiusY);

		blurred.setPixels(currentPixels, 0, w, 0, 0, w, h);

		return blurred;
	}

	public static Drawable blurDrawable(Bitmap bitmap) {

		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		int[] currentPixels = new int[w * h];
		int[] tempPixels = new int[w * h];

		Bitmap blurred = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		bitmap.getPixels(currentPixels, 0, w, 0, 0, w, h);

		for (int i = 0; i < iterations; i++) {
			blurPass(currentPixels, tempPixels, w, h, radiusX);
			blurPass(tempPixels, currentPixels, h, w, radiusY);
		}

		blurFractionalPass(currentPixels, tempPixels, w, h, radiusX);
		blurFractionalPass(tempPixels, currentPixels, h, w, radiusY);

		blurred.setPixels(currentPixels, 0, w, 0, 0, w, h);

		return new BitmapDrawable(blurred);
	}

	private static void blurPass(int[] pix, int[] pixForBlur, int w, int h,
			float radius) {

		int wm = w - 1;
		// With radius 10 the window holds 21 pixels, and the table maps each possible sum, up to
		// 255 times 21, to sum divided by 21.
		int div = ((int) radius) * 2 + 1;
		int rad = (int) radius;

		int[] sumLookupTable = new int[256 * div];
		for (int i = 0; i < sumLookupTable.length; i++)
			sumLookupTable[i] = i / div;

		int yw = 0;

		for (int y = 0; y < h; y++, yw += w) {
			int r = 0;
			int g = 0;
			int b = 0;
			int a = 0;
			int next = 0; // pixel entering the window
			int prev = 0; // pixel leaving the window
			int source = 0; // pixel added to the initial sums

			// The first window is clamped: with radius 10 it holds eleven copies of pixel 0 plus
			// pixels 1 to 10.
			for (int i = -rad; i <= rad; ++i) {
				int offset =  clampIndex(i, 0, w - 1);
				source = pix[yw + offset];
				
				a+= (source>>24 & 0xFF);
				r+= (source>>16 & 0xFF);
				g+= (source>>8 &0xFF);
				b+= (source>>0 &0xFF);
			}

			// the output is written transposed: row y becomes column y
			for (int x = 0, target = y; x < w; ++x, target += h) {
				pixForBlur[target] = sumLookupTable[a]<<24 | sumLookupTable[r]<<16 | sumLookupTable[g]<<8 | sumLookupTable[b]<<0;

				// Slides the window, adding the pixel rad+1 to the right and dropping the one rad
				// to the left, both clamped so edge pixels repeat.
				int nextIndex = x + rad + 1;
				if (nextIndex > wm)
					nextIndex = wm;
				int prevIndex = x - rad;
				if (prevIndex < 0)
					prevIndex = 0;
				next = pix[yw + nextIndex];
				prev = pix[yw + prevIndex];

				a += ((next >> 24 & 0xFF) - (prev >> 24 & 0xFF));
				r += (((next & 0xff0000) - (prev & 0xff0000)) >> 16);
				g += (((next & 0xff00) - (prev & 0xff00)) >> 8);
				b += (((next & 0xff) - (prev & 0xff)) >> 0);
			}
		}
	}

	private static void blurFractionalPass(int[] pix, int[] pixForBlur,
			int w, int h, float radius) {

		int wm = w - 1;
		float fraction = radius - (int) radius;

		// Weights are 1 for the centre and fraction for each neighbour, so factor divides by their
		// total; fraction 0.5 gives factor 0.5.
		float factor = 1 / (1 + 2 * fraction);

		for (int y = 0, yr = 0; y < h; y++, yr += w) {

			// The first and last pixels of each row lack a neighbour and are copied unchanged; the
			// loop covers indices 1 to w-2.
			pixForBlur[y] = pix[yr];
			int yi = y + h;

			for (int i = 1, ir = yr; i < wm; i++, yi += h) {

				int current = pix[++ir];
				int prev = pix[ir - 1];
				int next = pix[ir + 1];

				int cur_a = current >> 24 & 0xFF;
				int cur_r = current >> 16 & 0xFF;
				int cur_g = current >> 8 & 0xFF;
				int cur_b = current & 0xFF;

				int prev_a = prev >> 24 & 0xFF;
				int prev_r = prev >> 16 & 0xFF;
				int prev_g = prev >> 8 & 0xFF;
				int prev_b = prev & 0xFF;

				int next_a = next >> 24 & 0xFF;
				int next_r = next >> 16 & 0xFF;
				int next_g = next >> 8 & 0xFF;
				int next_b = next & 0xFF;

				int resA = (int) (cur_a + (prev_a + next_a) * fraction);
				int resR = (int) (cur_r + (prev_r + next_r) * fraction);
				int resG = (int) (cur_g + (prev_g + next_g) * fraction);
				int resB = (int) (cur_b + (prev_b + next_b) * fraction);

				resA *= factor;
				resR *= factor;
				resG *= factor;
				resB *= factor;

				pixForBlur[yi] = resA << 24 | resR << 16 | resG << 8 | resB;
			}

			pixForBlur[yi] = pix[yr + wm];
		}
	}
	
	private static int clampIndex(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}

}
