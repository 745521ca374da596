/*
 * Lays out an image above a row of seven annotation buttons and sizes the buttons to the width it
 * is given. On the first measure, or after a configuration change, it hides the image, clears the
 * buttons' minimum widths and measures unconstrained to learn the buttons' natural width. When the
 * exact width it is given is smaller, it hides the edit set, drops the button count to four and
 * forces that width to be learned again. Otherwise each button gets a minimum width of its share
 * of the width, capped at 120 dp.
 */
package com.eldato.android.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.eldato.android.library.v2.R;
import com.eldato.android.util.DisplayUtil;

public class ImageAnnotaterLayout extends RelativeLayout {

  /**
   * The available width is divided by one of these counts: seven while the edit set is shown, four
   * once it is hidden.
   */
  private static int ALL_BUTTON_COUNT = 7;
  private static int ABRIEVIATED_BUTTON_COUNT = 4;

  public LinearLayout getAllButtonSet() {
    return (LinearLayout) findViewById(R.id.cAllButtonsSet);
  }

  private LinearLayout getEditSet() {
    return (LinearLayout) findViewById(R.id.cEditSet);
  }

  public RelativeLayout getImageViewWrapper() { return (RelativeLayout) findViewById(R.id.imageViewWrapper);}

  public ImageView getImageView() { return (ImageView) findViewById(R.id.imageView);}

  public Button getClearButton() {
    return (Button) findViewById(R.id.clearButton);
  }

  public Button getRedoButton() {
    return (Button) findViewById(R.id.redoButton);
  }

  public Button getUndoButton() {
    return (Button) findViewById(R.id.undoButton);
  }

  public Button getSaveButton() { return (Button) findViewById(R.id.saveButton); }

  public Button getTextButton() { return (Button) findViewById(R.id.textButton); }

  public Button getLineButton() { return (Button) findViewById(R.id.lineButton); }

  public ToggleButton getLineModeButton() { return (ToggleButton) findViewById(R.id.lineModeButton); }

  private int fButtonCount = ALL_BUTTON_COUNT;
  /**
   * -1 means the natural width must be measured again on the next onMeasure.
   */
  private int fUnconstrainedWidth = -1;

  public ImageAnnotaterLayout(Context context) {
    super(context);
  }

  public ImageAnnotaterLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImageAnnotaterLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected void onConfigurationChanged (Configuration pConfiguration) {
    super.onConfigurationChanged(pConfiguration);
    // A new configuration may have a different width, so the edit set is shown again and the width
    // is relearned with all seven buttons.
    this.fUnconstrainedWidth = -1;
    getEditSet().setVisibility(View.VISIBLE);
    fButtonCount = ALL_BUTTON_COUNT;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure once without the image and without padding to learn the natural width of the buttons
    if (fUnconstrainedWidth == -1) {
      getImageViewWrapper().setVisibility(View.GONE);
      padAllButtons(0);
      // A measure spec of 0 is UNSPECIFIED with size 0, so the children take their natural size,
      // which gives the unconstrained width.
      super.onMeasure(0, 0);
      fUnconstrainedWidth = this.getMeasuredWidth();
      getImageViewWrapper().setVisibility(View.VISIBLE);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    final int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    // Only an EXACTLY width is acted on; for AT_MOST or UNSPECIFIED the first measurement is kept
    // as it is.
    if (wSpecMode == MeasureSpec.EXACTLY) { //If we can not expand our width, hide the edit buttons when they do not fit
      if (fUnconstrainedWidth > wSpecSize) {
        // GONE is 8, and VISIBLE (0) and INVISIBLE (4) both leave that bit clear, so the edit set
        // is hidden only while it is not already gone.
        if ((getEditSet().getVisibility() & View.GONE) == 0) {
          fButtonCount = ABRIEVIATED_BUTTON_COUNT;
          getEditSet().setVisibility(View.GONE);
          // Resetting the width makes the next measure relearn it with the edit set hidden.
          this.fUnconstrainedWidth = -1;
          this.invalidate();
        }
      } else {
        // For example, an exact width of 1080 px with 7 buttons gives 154 px each. That is
        // converted to dp, capped at 120 dp and converted back to pixels.
        int wPadInPixels = DisplayUtil.dpToPixels(Math.min(120, DisplayUtil.pixelsToDP(wSpecSize/fButtonCount)));
        padAllButtons(wPadInPixels);
        // Measures again so that the new minimum widths are taken into the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
  }

  private void padAllButtons(int pPadInPixels) {
    getClearButton().setMinWidth(pPadInPixels);
    getRedoButton().setMinWidth(pPadInPixels);
    getUndoButton().setMinWidth(pPadInPixels);
    getSaveButton().setMinWidth(pPadInPixels);
    getTextButton().setMinWidth(pPadInPixels);
    getLineButton().setMinWidth(pPadInPixels);
    getLineModeButton().setMinWidth(pPadInPixels);
  }
}
