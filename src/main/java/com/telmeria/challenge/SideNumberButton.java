/*
 * A grey TextView that shows one SideNumberDigit, with its main digit as the centered button text
 * and eight smaller labels painted around the edges in draw. The constructor picks a smaller label
 * size on small form factor devices before the paints are built. draw reuses one text paint and
 * switches its alignment and color for each label. Corner labels are red and edge-middle labels
 * are blue.
 */
package com.telmeria.challenge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.DisplayUtil;

/**
 *
 * Button for the SideNumber component
 *
 */
public class SideNumberButton extends TextView {

  private SideNumberGrid.SideNumberDigit mSideNumberDigit;
  private Paint mPaintBorder;
  private Paint mPaintText;
  //Font size varies for different device types.
  private int mSideNumberSizePxls = DisplayUtil.dpToPixels(20);

  //True for small devices like phones.
  private boolean mIsSmallFormFactor;

  public SideNumberButton(Context pContext, SideNumberGrid.SideNumberDigit pVerifyDigit, int pTextSize) {
    super(pContext);
    this.mSideNumberDigit = pVerifyDigit;
    setText(mSideNumberDigit.getMainDigit());
    setTextSize(pTextSize);
    mIsSmallFormFactor = AndroidApplicationProvider.getInstance().isSmallFormFactor(pContext);
    if (mIsSmallFormFactor) {
      mSideNumberSizePxls = DisplayUtil.dpToPixels(15);
    }
    // This must come after the size override above, because initPaint copies mSideNumberSizePxls
    // into the text paint.
    initPaint();
    setGravity(Gravity.CENTER);
    setBackgroundColor(0xFFE5E5E5);
  }

  @Override
  public void draw(Canvas pCanvas) {
    super.draw(pCanvas);
    Rect bounds = pCanvas.getClipBounds();

    RectF rect = new RectF(bounds);
    pCanvas.drawRoundRect(rect, 5, 5, mPaintBorder);

    // The left and right label columns are inset 5dp on small devices and 8dp otherwise, with the
    // right column measured back from bounds.right.
    int wLeft = DisplayUtil.dpToPixels(mIsSmallFormFactor?5:8);
    int wMidX = bounds.right / 2;
    int wRight = bounds.right - wLeft;

    int wTopCheatYDP = 0;
    int wBotCheatYDP = 10;
    int wMidCheatYDP = 5;
    if (mIsSmallFormFactor) {
      wBotCheatYDP = 5;
      wMidCheatYDP = 2;
    }

    // The top baseline sits one label height down so the text fits below the edge. The middle
    // baseline is the vertical center shifted half a label down and nudged up, for example bottom
    // 200px, size 40px and a 10px nudge give 100+20-10=110. The bottom baseline is raised 10dp, or
    // 5dp on small devices.
    int wTop = mSideNumberSizePxls - DisplayUtil.dpToPixels(wTopCheatYDP);
    int wBot = bounds.bottom - DisplayUtil.dpToPixels(wBotCheatYDP);
    int wMidY = (bounds.bottom / 2) + (mSideNumberSizePxls / 2)  - DisplayUtil.dpToPixels(wMidCheatYDP);

    // The paint is shared, so its alignment and color are set before each group of labels.
    mPaintText.setTextAlign(Paint.Align.LEFT);
    mPaintText.setColor(Color.RED);
    pCanvas.drawText(mSideNumberDigit.getTopLeft(), wLeft, wTop, mPaintText);
    mPaintText.setColor(Color.BLUE);
    pCanvas.drawText(mSideNumberDigit.getMiddleLeft(), wLeft, wMidY, mPaintText);
    mPaintText.setColor(Color.RED);
    pCanvas.drawText(mSideNumberDigit.getBottomLeft(), wLeft, wBot, mPaintText);

    mPaintText.setTextAlign(Paint.Align.CENTER);
    mPaintText.setColor(Color.BLUE);
    pCanvas.drawText(mSideNumberDigit.getTopCenter(), wMidX, wTop, mPaintText);
    pCanvas.drawText(mSideNumberDigit.getBottomCenter(), wMidX, wBot, mPaintText);
    mPaintText.setTextAlign(Paint.Align.RIGHT);
    mPaintText.setColor(Color.RED);
    pCanvas.drawText(mSideNumberDigit.getTopRight(), wRight, wTop, mPaintText);
    mPaintText.setColor(Color.BLUE);
    pCanvas.drawText(mSideNumberDigit.getMiddleRight(), wRight, wMidY, mPaintText);
    mPaintText.setColor(Color.RED);
    pCanvas.drawText(mSideNumberDigit.getBottomRight(), wRight, wBot, mPaintText);
  }

  private void initPaint() {
    mPaintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaintBorder.setStyle(Paint.Style.STROKE);
    mPaintBorder.setColor(Color.BLACK);
    mPaintBorder.setStrokeWidth(DisplayUtil.dpToPixels(2));

    mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaintText.setStyle(Paint.Style.FILL);
    mPaintText.setTextSize(mSideNumberSizePxls);
    mPaintText.setShadowLayer(4.0f, 2, 2, Color.BLACK);

  }
}
