package com.eldato.android.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.eldato.android.SpinnerArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner of SpinnerWrapper entries whose tap opens a choice dialog instead of the drop-down. In
 * multi-select mode several entries may be checked; in single mode a tap on an entry chooses it.
 * The choice goes to the OnButtonSelectedListener; a null choice means "Clear".
 */
public class MultiSelectionSpinner extends Spinner {

	public interface OnButtonSelectedListener {
		void onButtonSelected(List<SpinnerWrapper> pSelected);
	}

	private boolean fMultiSelectMode;
	private boolean fSizeByValues = true;
	/**
	 * Objects of the selected entries; null when no selection was set.
	 */
	private List<Object> fSelectedValues;
	/**
	 * The position as last set. It may be a summary entry past the adapter's count, where Spinner
	 * itself would pin it to the last counted entry.
	 */
	private int fSelectedPosition = INVALID_POSITION;
	private OnButtonSelectedListener fListener;
	private AlertDialog fDialog;

	public MultiSelectionSpinner(Context pContext) {
		super(pContext);
	}

	public boolean getMultiSelectMode() {
		return fMultiSelectMode;
	}

	public void setMultiSelectMode(boolean pMultiSelectMode) {
		fMultiSelectMode = pMultiSelectMode;
		if (getAdapter() instanceof SpinnerArrayAdapter) {
			((SpinnerArrayAdapter) getAdapter()).setMultiSelect(pMultiSelectMode);
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter pAdapter) {
		super.setAdapter(pAdapter);
		if (pAdapter instanceof SpinnerArrayAdapter) {
			((SpinnerArrayAdapter) pAdapter).setMultiSelect(fMultiSelectMode);
		}
	}

	@Override
	public void setSelection(int pPosition) {
		fSelectedPosition = pPosition;
		super.setSelection(pPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return fSelectedPosition;
	}

	public void setOnButtonSelectedListener(OnButtonSelectedListener pListener) {
		fListener = pListener;
	}

	/**
	 * False sizes the spinner by its shown entry only, instead of widening it to its widest value.
	 */
	public void setSizeByValues(boolean pSizeByValues) {
		fSizeByValues = pSizeByValues;
		requestLayout();
	}

	public void setSelectedItems(List<Object> pValues) {
		fSelectedValues = (pValues == null) ? null : new ArrayList<Object>(pValues);
	}

	/**
	 * The entries whose objects are selected, in adapter order, or null when no selection was set.
	 */
	public List<SpinnerWrapper> getSelectedItems() {
		if (fSelectedValues == null) {
			return null;
		}
		List<SpinnerWrapper> wAnswer = new ArrayList<SpinnerWrapper>();
		for (SpinnerWrapper wSW : getEntries()) {
			if (wSW.getObject() != null && fSelectedValues.contains(wSW.getObject())) {
				wAnswer.add(wSW);
			}
		}
		return wAnswer;
	}

	/**
	 * Rebuilds the open dialog, if any, so it lists the current entries.
	 */
	public void updateDialog() {
		if (fDialog != null && fDialog.isShowing()) {
			fDialog.dismiss();
			performClick();
		}
	}

	@Override
	public boolean performClick() {
		final List<SpinnerWrapper> wEntries = getEntries();
		String[] wLabels = new String[wEntries.size()];
		for (int wI = 0; wI < wLabels.length; wI++) {
			wLabels[wI] = wEntries.get(wI).toString();
		}
		AlertDialog.Builder wB = new AlertDialog.Builder(getContext()).setTitle(getPrompt());
		if (fMultiSelectMode) {
			final boolean[] wChecked = new boolean[wLabels.length];
			List<SpinnerWrapper> wSelected = getSelectedItems();
			for (int wI = 0; wI < wChecked.length; wI++) {
				wChecked[wI] = wSelected != null && wSelected.contains(wEntries.get(wI));
			}
			wB.setMultiChoiceItems(wLabels, wChecked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich, boolean pIsChecked) {
					wChecked[pWhich] = pIsChecked;
				}
			});
			wB.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					List<SpinnerWrapper> wChosen = new ArrayList<SpinnerWrapper>();
					for (int wI = 0; wI < wChecked.length; wI++) {
						if (wChecked[wI]) {
							wChosen.add(wEntries.get(wI));
						}
					}
					select(wChosen);
				}
			});
		} else {
			int wPosition = getSelectedItemPosition() < wLabels.length ? getSelectedItemPosition() : -1;
			wB.setSingleChoiceItems(wLabels, wPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					pDialog.dismiss();
					select(Arrays.asList(wEntries.get(pWhich)));
				}
			});
		}
		wB.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				select(null);
			}
		});
		wB.setNegativeButton(android.R.string.cancel, null);
		fDialog = wB.show();
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (fDialog != null && fDialog.isShowing()) {
			fDialog.dismiss();
		}
		fDialog = null;
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// Spinner widens an AT_MOST width to its widest entry; measuring unbounded skips that.
		if (!fSizeByValues && MeasureSpec.getMode(pWidthMeasureSpec) == MeasureSpec.AT_MOST) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), pHeightMeasureSpec);
			setMeasuredDimension(Math.min(getMeasuredWidth(), MeasureSpec.getSize(pWidthMeasureSpec)), getMeasuredHeight());
		} else {
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		}
	}

	private void select(List<SpinnerWrapper> pChosen) {
		if (fListener != null) {
			fListener.onButtonSelected(pChosen);
		}
	}

	/**
	 * The choosable entries: the adapter's count leaves out the summary entries at its end.
	 */
	private List<SpinnerWrapper> getEntries() {
		List<SpinnerWrapper> wAnswer = new ArrayList<SpinnerWrapper>();
		SpinnerAdapter wA = getAdapter();
		for (int wI = 0; wA != null && wI < wA.getCount(); wI++) {
			wAnswer.add((SpinnerWrapper) wA.getItem(wI));
		}
		return wAnswer;
	}
}
