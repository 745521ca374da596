package com.eldato.android;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.eldato.android.util.BitmapCache;
import com.eldato.android.util.CvExecutorService;

/**
 * Supplies the images of HTML text shown in one TextView. Each image starts empty and is fetched
 * off the UI thread; once it arrives the text is set again so the image is laid out.
 */
public class HtmlImageGetter implements Html.ImageGetter {

	private TextView fTextView;

	public HtmlImageGetter(TextView pTextView) {
		fTextView = pTextView;
	}

	@Override
	public Drawable getDrawable(final String pSource) {
		final LevelListDrawable wAnswer = new LevelListDrawable();
		wAnswer.setBounds(0, 0, 0, 0);
		CvExecutorService.getInstance().submit(new Runnable() {
			public void run() {
				final Bitmap wBitmap = BitmapCache.getBitmap(pSource, new Point(-1, -1));
				if (wBitmap != null) {
					fTextView.post(new Runnable() {
						public void run() {
							wAnswer.addLevel(1, 1, new BitmapDrawable(fTextView.getResources(), wBitmap));
							wAnswer.setBounds(0, 0, wBitmap.getWidth(), wBitmap.getHeight());
							wAnswer.setLevel(1);
							fTextView.setText(fTextView.getText());
						}
					});
				}
			}
		});
		return wAnswer;
	}
}
