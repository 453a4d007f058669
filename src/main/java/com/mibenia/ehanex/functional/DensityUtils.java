package com.mibenia.ehanex.functional;

import android.content.Context;

public class DensityUtils {

	/**
	 * Converts density-independent pixels to pixels of this screen, rounded.
	 */
	public static int dpToPixels(Context context, float dp) {
		// For example, 1.5 dp at density 2.0 gives 3 pixels, and 0.2 dp at density 1.0 rounds to
		// 0.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
