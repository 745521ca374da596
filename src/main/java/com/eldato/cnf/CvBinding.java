/*
 * Turns a plain Binding whose path carries a bracketed constant, such as "field[yes]", into a
 * binding with path "field" and constant "yes". A path without brackets is copied as is with a
 * null constant. Each instance registers itself with GarbageCache under the simple class name.
 */
package com.eldato.cnf;

import com.eldato.android.GarbageCache;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.BindingType;

public class CvBinding extends Binding {

	public final String constant;

	private CvBinding(String pPath, BindingType pBindingType, String pConstant) {

		super(pPath, pBindingType);

		GarbageCache.getInstance().add(CvBinding.class.getSimpleName(),
				CvBinding.this);

		constant = pConstant;

	}

	private CvBinding(String pPath, BindingType pBindingType) {

		super(pPath, pBindingType);

		GarbageCache.getInstance().add(CvBinding.class.getSimpleName(),
				CvBinding.this);

		constant = null;

	}

	public static CvBinding fromBinding(Binding pBinding) {

		CvBinding wAnswer = null;

		if (pBinding != null) {

			String wPath = pBinding.path;

			int wL = wPath.indexOf("[");

			if (wL > -1) {

				int wR = wPath.indexOf("]");

				// This also rejects empty brackets: "a[]" gives wL=1 and wR=2. A missing ']' gives
				// wR=-1, and that is rejected too.
				if (wR <= wL + 1) {

					throw new RuntimeException(String.format(
							"Boolean radio group value specified incorrectly: %s",
							wPath));

				}

				// Any text after ']' is discarded.
				String wNewBindPath = wPath.substring(0, wL);

				String wValueFromBindPath = wPath.substring(wL + 1, wR);

				wAnswer = new CvBinding(wNewBindPath, pBinding.type,
						wValueFromBindPath);

			} else {

				wAnswer = new CvBinding(pBinding.path, pBinding.type);

			}

		}

		return wAnswer;

	}

	/**
	 * When the static type is already CvBinding, the same object is returned, so its path is not
	 * split a second time.
	 */
	public static CvBinding fromBinding(CvBinding pBinding) {

		return pBinding;

	}

	/**
	 * Checks only for '[' in the raw path, before any split; the instance method below checks the
	 * parsed constant instead.
	 */
	public static boolean hasConstant(Binding pBinding) {

		return pBinding.path.indexOf("[") > -1;

	}

	public boolean hasConstant() {

		return constant != null;

	}

}
