/*
 * Converts dp to pixels with the display density, e.g. 10dp at density 2.0 gives 20.0, unrounded.
 */
package cc.mstudy.mspfm.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

	/**
	 * dp转为像素
	 */
	public static float dip2px(Context context, float dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				context.getResources().getDisplayMetrics());
	}
}
