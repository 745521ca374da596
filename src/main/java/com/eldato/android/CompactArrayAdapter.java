/*
 * Adapts a query model's records into compact list rows: the first column fills the top text line
 * and the following columns fill a second text view, up to a per-row column limit. getView builds
 * or reuses a row in newView, sets its background, then bindColumnView fills text or a loading
 * indicator and decides whether the expand arrow appears. Tapping the arrow flips that row's flag
 * in fExpanded, which getNoOfColumnsToShow reads to choose between all columns and the shared
 * limit fNoInitiallyToShow. setRowsToShowByDelta changes that shared limit for every collapsed row
 * at once, and isAtMinimum and isAtMaximum report its bounds.
 */
package com.eldato.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.library.v2.R;
import com.eldato.android.util.AdapterImageLoadListener;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.AsyncImageMetrics;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.GlobalGML;
import com.eldato.gml.StringProperty;
import com.eldato.soi.v02.connector.json.WSColumnDef;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;

public class CompactArrayAdapter extends QueryModelArrayAdapter {

	/**
	 * Background colours used only when exactly two are set: even positions take the first and odd
	 * positions the second.
	 */
	public StringProperty[] fListAlternatingColors;

	private LayoutInflater fInflater;
	/**
	 * Total number of columns in the query model, fixed when the adapter is built.
	 */
	private int fNoAvailableToShow;
	/**
	 * Column limit for rows that are not expanded, kept between 1 and fNoAvailableToShow by the
	 * constructor and resolveColounmCount.
	 */
	private int fNoInitiallyToShow;
	private boolean fOnePerRow;
	private boolean fShowLabels;
	private Drawable fOpenedDrawable;
	private Drawable fClosedDrawable;
	/**
	 * Per-position expansion flags, grown with false entries by isExpanded; refreshUi does not
	 * clear them when the data changes.
	 */
	private ArrayList<Boolean> fExpanded;

	public class ViewHolder {

		int fPosition;

	}

	/**
	 * The position is captured when the row is bound, so newView attaches a fresh listener each
	 * time a recycled row is reused for another position.
	 */
	public class OnListButtonClickListener implements View.OnClickListener {

		int fPosition;

		public OnListButtonClickListener(int pPosition) {
			fPosition = pPosition;
		}

		@Override
		public void onClick(View pView) {

			// Both lookups go through the clicked view's parent, so the clickable area must sit
			// directly inside the row's RelativeLayout next to the arrow image.
			ImageView wImageView = (ImageView) (((ViewGroup) pView.getParent())
					.findViewById(R.id.cActionImage));
			RelativeLayout wRL = (RelativeLayout) pView.getParent();

			if (isColumnLayout()) {
				// isExpanded must run before buttonClose or buttonOpen, because it grows fExpanded
				// so that setExpanded has an entry to overwrite.
				if (isExpanded(fPosition))
					buttonClose(fPosition, wImageView);
				else
					buttonOpen(fPosition, wImageView);

				// Rebinding at once redraws the second line with the new column count, without
				// waiting for the list to refresh.
				bindColumnView(wRL, fPosition);
			}

		}

	}

	public CompactArrayAdapter(Context pContext, QueryModel pQueryModel,
			ListView pListView, AsyncImageLoader pImageLoader,
			int pInitialColsToDisplay) {

		super(pContext, pQueryModel, pListView, pImageLoader);
		
		// -1 means show every column and larger requests are capped; with 5 columns, 3 gives 3 and
		// 8 gives 5.
		fNoAvailableToShow = pQueryModel.getColumns().size();
		fNoInitiallyToShow = (pInitialColsToDisplay == -1) ? fNoAvailableToShow
				: Math.min(pInitialColsToDisplay, fNoAvailableToShow);
		
		fShowLabels = true;
		fOnePerRow = true;

		fInflater = (LayoutInflater) pContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		fExpanded = new ArrayList<Boolean>();

		Bitmap wBmp = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.arrow_down_float);
		fOpenedDrawable = new BitmapDrawable(wBmp);

		wBmp = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.arrow_up_float);
		fClosedDrawable = new BitmapDrawable(wBmp);

		// Sizes the adapter to the current collection and redraws, so the list is populated
		// straight after construction.
		refreshUi();

	}

	public StringProperty[] getListAlternatingColors() {
		return fListAlternatingColors;
	}

	public void setListAlternatingColors(StringProperty[] pColors) {
		fListAlternatingColors = pColors;
	}

	/**
	 * Expanded rows show every column and collapsed rows use the shared limit; with 6 columns and
	 * a limit of 2, an expanded row gets 6 and a collapsed row gets 2.
	 */
	private int getNoOfColumnsToShow(int pPosition) {

		int wAnswer;

		if (isExpanded(pPosition)) {
			wAnswer = fNoAvailableToShow;
		} else {
			wAnswer = fNoInitiallyToShow;
		}

		return wAnswer;

	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		
		View wAnswer = newView(pConvertView, pPosition);
		
		ImageView wB = (ImageView) wAnswer.findViewById(R.id.cActionImage);
		// The icon is chosen on each bind because a recycled row may still show the previous
		// position's arrow.
		wB.setImageDrawable(isExpanded(pPosition) ? fOpenedDrawable : fClosedDrawable);
		
		if (isColumnLayout())
			bindColumnView(wAnswer, pPosition);

		// TODO: Can this be done in a batch at a single point in time?
		markTappedView(pPosition, wAnswer);

		// Called for every row drawn, so the base adapter sees each position as it scrolls into
		// view.
		loadNextSet(pPosition);

		return wAnswer;
	}

	public void onConfigurationChanged(int pOrientation) {
		refreshUi();
	}

	@Override
	public void refreshUi() {

		syncAdapter(getQueryModel().getCollectionSize());
		notifyDataSetChanged();

	}

	public void setRowsToShowByDelta(int pDelta) {
		
		int wTarget = 0;
		
		if (isColumnLayout()) {
			// Clamped at 1, the one-column minimum, so a large negative delta cannot become -1,
			// which resolveColounmCount would read as all columns. With 5 columns and 3 shown, -5
			// gives 1 and +4 is capped to 5.
			wTarget = Math.max(1, fNoInitiallyToShow + pDelta);
		} 
		
		// When the layout is not a column layout the target stays 0 and the limit resolves to 0.
		fNoInitiallyToShow = resolveColounmCount(wTarget);
		notifyDataSetChanged();
		
	}

	private void bindColumnView(View pView, int pPosition) {

		TextView wTV1 = (TextView) pView.findViewById(R.id.cListItemL1);
		TextView wTV2 = (TextView) pView.findViewById(R.id.cListItemL2);
		View wProgressBar = (View) pView.findViewById(R.id.cLoadingProgress);
		TextView wProgressBarText = (TextView) pView
				.findViewById(R.id.cLoadingProgressText);

		// A row still loading shows only the progress views and no text.
		boolean wLoading = isLoading(pPosition); 
		
		if (wLoading) {

			wTV1.setVisibility(View.GONE);
			wTV2.setVisibility(View.GONE);
			wProgressBar.setVisibility(View.VISIBLE);
			wProgressBarText.setVisibility(View.VISIBLE);
			// With no global list text colour set, the layout's own colour is kept.
			if (GlobalGML.getListTextColor() != null)
				wProgressBarText.setTextColor(GlobalGML.getListTextColor()
						.intValue());

		} else {

			if (GlobalGML.getListTextColor() != null) {
				wTV1.setTextColor(GlobalGML.getListTextColor().intValue());
				wTV2.setTextColor(GlobalGML.getListTextColor().intValue());
			}
			wTV1.setVisibility(View.VISIBLE);
			// TODO: Shorten text and add ellipsization? Or would that be the
			// FUTURE
			// ellipsize if MARQUEE is chosen?
			wTV1.setText(buildPrimaryText(wTV1, pPosition));
			if (showSecondLineOfText(pPosition)) {

				wTV2.setVisibility(View.VISIBLE);
				wTV2.setText(buildSecondaryColumnText(wTV2, pPosition));

			} else {
				wTV2.setVisibility(View.GONE);
			}

			wProgressBar.setVisibility(View.GONE);
			wProgressBarText.setVisibility(View.GONE);

		}

		// Show the expand arrow only for loaded rows that have hidden columns
		if (!wLoading && fNoAvailableToShow > fNoInitiallyToShow) {
			showActionImage(pView);
		} else {
			hideActionImage(pView);
		}

	}
	
	private SpannableStringBuilder buildPrimaryText(TextView pTextView, int pRow) {

		// Column 0 is always the primary line, so the model needs at least one column.
		WSColumnDef wColDef = (WSColumnDef) getQueryModel().getColumns().get(0);
		return buildText(pTextView, pRow, wColDef);

	}

	private SpannableStringBuilder buildSecondaryColumnText(TextView pTextView,
			int pPosition) {

		SpannableStringBuilder wAnswer;

		// An empty collection gives null rather than an empty builder.
		if (getQueryModel().getCollectionSize() == 0) {
			wAnswer = null;
		} else {
			wAnswer = buildSecondaryColumnTextInt(pTextView, pPosition);
		}

		return wAnswer;

	}

	private SpannableStringBuilder buildSecondaryColumnTextInt(
			TextView pTextView, int pPosition) {

		SpannableStringBuilder builder = null;

		QueryRecord wQR;

		try {
			// A position beyond the collection ends here with null, provided the collection
			// reports it with ArrayIndexOutOfBoundsException.
			wQR = ((QueryRecord) getQueryModel().getCollection().get(pPosition));

		} catch (ArrayIndexOutOfBoundsException e) {

			return builder;

		}

		builder = new SpannableStringBuilder();
		boolean wFirst = true;

		final int wNoToUse = getNoOfColumnsToShow(pPosition);
		// Starts at 1 because column 0 is already the primary line; with a limit of 4 this appends
		// columns 1, 2 and 3, split by newlines when fOnePerRow is set.
		for (int wColIndex = 1; wColIndex < wNoToUse; wColIndex++) {

			if (!wFirst) {
				if (fOnePerRow) {
					builder.append("\n");
				}
			}

			WSColumnDef wColDef = (WSColumnDef) getQueryModel().getColumns().get(wColIndex);
			
			// Each column gets its own image metrics bound to this adapter and the target text
			// view, so images that arrive later are drawn in the right line.
			AsyncImageMetrics wAIM = new AsyncImageMetrics(fImageLoader, 
					getQueryModel(), wQR, wColDef.getPropertyDef(), 
					new AdapterImageLoadListener(this, pTextView), null);
			DataAnnotater.appendListSecondary(pTextView, builder,
					wQR, wColDef, wColIndex, wFirst, fShowLabels, fOnePerRow,
					wAIM);
			
			wFirst = false;
		}

		return builder;
	}

	private void buttonClose(int pPosition, ImageView pButton) {

		setExpanded(pPosition, false);
		pButton.setImageDrawable(fClosedDrawable);

	}

	private void buttonOpen(int pPosition, ImageView pButton) {

		setExpanded(pPosition, true);
		pButton.setImageDrawable(fOpenedDrawable);

	}

	private void hideActionImage(View pParentView) {

		View wActionImage = pParentView.findViewById(R.id.cActionImage);
		TextView wTV = (TextView) pParentView.findViewById(R.id.cListItemL1);
		wActionImage.setVisibility(View.GONE);
		// Without the arrow the primary text starts flush at the left edge; showActionImage adds 6
		// dp of left padding instead.
		wTV.setPadding(0, wTV.getPaddingTop(), wTV.getPaddingRight(),
				wTV.getPaddingBottom());

	}

	private void showActionImage(View pParentView) {

		View wActionImage = pParentView.findViewById(R.id.cActionImage);
		TextView wTV = (TextView) pParentView.findViewById(R.id.cListItemL1);
		wActionImage.setVisibility(View.VISIBLE);
		wTV.setPadding(DisplayUtil.dpToPixels(6), wTV.getPaddingTop(),
				wTV.getPaddingRight(), wTV.getPaddingBottom());

	}

	private boolean isColumnLayout() {

		return true;

	}

	private boolean isExpanded(int pPosition) {

		// Adds false entries up to the requested position, so asking for position 4 with an empty
		// list adds five entries, for positions 0 to 4.
		if (fExpanded.size() < pPosition + 1) {
			// TODO: Optimise this?
			for (int wI = fExpanded.size(); wI < pPosition + 1; wI++) {
				fExpanded.add(false);
			}
		}

		return ((Boolean) fExpanded.get(pPosition)).booleanValue();

	}

	private void setExpanded(int pPosition, boolean pExpanded) {
		// Throws if isExpanded has not yet been called for this position, since set cannot grow
		// the list.
		fExpanded.set(pPosition, pExpanded);
	}

	private View newView(View pConvertView, int pPosition) {

		View wAnswer;

		if (isColumnLayout()) {
			wAnswer = newViewColumnLayout(pConvertView, pPosition);
		} else {
			wAnswer = newViewRegionLayout(pConvertView, pPosition);
		}

		// Any other number of colours, including none, leaves the row transparent, which also
		// clears a colour left on a recycled view.
		if ((fListAlternatingColors != null)
				&& (fListAlternatingColors.length == 2)) {
			if (pPosition % 2 == 0) {
				wAnswer.setBackgroundColor(toColorNumber(fListAlternatingColors[0]));
			} else {
				wAnswer.setBackgroundColor(toColorNumber(fListAlternatingColors[1]));
			}

		} else {
			wAnswer.setBackgroundColor(Color.TRANSPARENT);
		}

		return wAnswer;

	}

	private View newViewColumnLayout(View pConvertView, int pPosition) {

		RelativeLayout wNewView;

		// A convert view is reused only when its id marks it as a column row; otherwise a new row
		// is inflated.
		if ((pConvertView == null)
				|| (pConvertView.getId() != R.id.cListItemColumn)) {

			wNewView = (RelativeLayout) fInflater.inflate(
					R.layout.list_item_column, null);

		} else {

			wNewView = (RelativeLayout) pConvertView;

			TextView wTV = (TextView) wNewView.findViewById(R.id.cListItemL1);
			// The recycled text views last showed another position, so they are handed to
			// releaseHolder before they are bound again.
			getImageLoader().releaseHolder(wTV);
			TextView wTV1 = (TextView) wNewView.findViewById(R.id.cListItemL2);
			getImageLoader().releaseHolder(wTV1);

		}

		// The arrow and its listener are only set up when some columns are hidden from collapsed
		// rows.
		if (fNoAvailableToShow > fNoInitiallyToShow) {
			View wActionClickable = wNewView
					.findViewById(R.id.cActionClickable);
			wActionClickable
					.setOnClickListener(new OnListButtonClickListener(pPosition));
			showActionImage(wNewView);
		} else {
			hideActionImage(wNewView);
		}

		return wNewView;

	}

	private View newViewRegionLayout(View pConvertView, int pPosition) {

		RelativeLayout wNewView;

		// Same reuse rule as the column layout, keyed on the region row id, but the text views are
		// not released.
		if ((pConvertView == null)
				|| (pConvertView.getId() != R.id.cListItemRegion)) {

			wNewView = (RelativeLayout) fInflater.inflate(
					R.layout.list_item_region, null);

		} else {

			wNewView = (RelativeLayout) pConvertView;

		}

		View wActionImage = wNewView.findViewById(R.id.cActionImage);

		if (fNoAvailableToShow > fNoInitiallyToShow) {
			View wActionClickable = wNewView
					.findViewById(R.id.cActionClickable);
			wActionClickable
					.setOnClickListener(new OnListButtonClickListener(pPosition));
			wActionImage.setVisibility(View.VISIBLE);
		} else {
			wActionImage.setVisibility(View.GONE);
		}

		return wNewView;

	}

	private int resolveColounmCount(int pCols) {
		
		int wNoColumns = getQueryModel().getColumns().size();
		
		// -1 again means all columns; with 5 columns, 7 becomes 5 and 0 stays 0.
		return (pCols == -1) ? wNoColumns : Math.min(pCols, wNoColumns);
		
	}

	private boolean showSecondLineOfText(int pPosition) {
		
		// True whenever the limit is at least 1, so a limit of 1 shows an empty second line.
		return (getNoOfColumnsToShow(pPosition) > 0);
		
	}

	private Integer toColorNumber(StringProperty pProperty) {

		Integer wAnswer = null;

		// A null property gives a null colour.
		if (pProperty != null) {
			wAnswer = DataAnnotation.toColorNumber(pProperty.getValue());
		}

		return wAnswer;

	}

	public boolean isAtMinimum() {
		Log.d("zoom", "Current size: "+Integer.toString(fNoInitiallyToShow));
		// Compared with 1, the lowest value setRowsToShowByDelta can reach in the column layout.
		return fNoInitiallyToShow == 1;
	}

	public boolean isAtMaximum() {
		Log.d("zoom", "Current size: "+Integer.toString(fNoInitiallyToShow)+" Max size: "+Integer.toString(getQueryModel().getColumns().size()));
		// Reads the column count from the model each time rather than using fNoAvailableToShow.
		return fNoInitiallyToShow == getQueryModel().getColumns().size();
	}
	
}
