package com.eldato.cnf.real;

import com.eldato.cnf.spec.Color;

/**
 * Shared values of the real fields.
 */
public final class Util
{
	private Util()
	{
	}

	/**
	 * Fill of a field in error, as a spec colour and as an Android colour int.
	 */
	public static final Color ERROR_COLOR = new Color(255.0, 153.0, 153.0, 1.0);

	public static final int ERROR_COLOR_A = android.graphics.Color.argb(0xff, (int) ERROR_COLOR.red, (int) ERROR_COLOR.green, (int) ERROR_COLOR.blue);
}
