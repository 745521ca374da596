/*
 * Runs a timed code-entry challenge screen: a header with the user ID and a live seconds
 * countdown, a SideNumberGrid built from the challenge's JSON data, a masked entry field with a
 * delete key, rows of digit buttons, and Submit and Cancel buttons. onCreate either shows a
 * blocking error dialog when no user ID is known or starts the countdown, then builds the whole
 * view tree in code with buildUI. Digit buttons append to fResultString, and every listener first
 * checks the shared fAllDisabled flag. Submit or timer expiry sets that flag, stops the timer and
 * passes a code to the controller. Back, Cancel and a missing session close the controller and
 * finish the activity.
 */
package com.telmeria.challenge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.CvActivity;
import com.eldato.android.util.DisplayUtil;
import com.eldato.hireach.R;
import com.eldato.soi.v02.connector.json.WSChallenge;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;
import com.telmeria.challenge.SideNumberGrid.SideNumberDigit;

import java.util.ArrayList;

public class HChallengeSideNumberActivity extends CvActivity {
    static private final int ALT_BUTTON_TEXT_SIZE = 14;
    static private final int BUTTON_HEIGHT = 50;
    static private final int BUTTON_TEXT_COLOR = DataAnnotation.toColorNumber("#ffffff");
    static private final int BUTTON_TEXT_SIZE = 18;
    static private final int BUTTON_WIDTH = 120;
    static private final int CODE_TEXT_SIZE = 25;
    static private final String DISCLAIMER_LABEL = "Confirmation pic\n(future release)";
    static private final int GRID_WIDTH = 300;
    static private final int GRID_WIDTH_SF = 200;
    static private final int HEADER_TEXT_SIZE = 25;
    /**
     * View ids set in code. ID_RESULT anchors the delete key's RelativeLayout rules, and ID_HEADER
     * is looked up to recolor the header when time runs low.
     */
    static private final int ID_CANCEL_BUTTON = 557;
    static private final int ID_COMPOSITE_VIEW = 559;
    static private final int ID_GRID = 555;
    static private final int ID_HEADER = 556;
    static private final int ID_RESULT = 560;
    static private final int ID_SUBMIT_BUTTON = 558;
    static private final String SECONDS_LABEL = "Seconds remaining:  ";
    private static final String TEST_JSON = "{\"grid\":{\"cell\":[{\"corner\":[{\"element\":6,\"id\":1},{\"element\":3,\"id\":2},{\"element\":5,\"id\":3},{\"element\":6,\"id\":4},{\"element\":4,\"id\":5},{\"element\":2,\"id\":6},{\"element\":2,\"id\":7},{\"element\":2,\"id\":8}],\"sym\":1},{\"corner\":[{\"element\":2,\"id\":1},{\"element\":0,\"id\":2},{\"element\":4,\"id\":3},{\"element\":5,\"id\":4},{\"element\":3,\"id\":5},{\"element\":5,\"id\":6},{\"element\":2,\"id\":7},{\"element\":3,\"id\":8}],\"sym\":2},{\"corner\":[{\"element\":3,\"id\":1},{\"element\":4,\"id\":2},{\"element\":6,\"id\":3},{\"element\":4,\"id\":4},{\"element\":4,\"id\":5},{\"element\":0,\"id\":6},{\"element\":5,\"id\":7},{\"element\":4,\"id\":8}],\"sym\":3},{\"corner\":[{\"element\":3,\"id\":1},{\"element\":0,\"id\":2},{\"element\":3,\"id\":3},{\"element\":4,\"id\":4},{\"element\":6,\"id\":5},{\"element\":3,\"id\":6},{\"element\":0,\"id\":7},{\"element\":4,\"id\":8}],\"sym\":4},{\"corner\":[{\"element\":0,\"id\":1},{\"element\":6,\"id\":2},{\"element\":5,\"id\":3},{\"element\":2,\"id\":4},{\"element\":2,\"id\":5},{\"element\":0,\"id\":6},{\"element\":3,\"id\":7},{\"element\":0,\"id\":8}],\"sym\":5},{\"corner\":[{\"element\":5,\"id\":1},{\"element\":2,\"id\":2},{\"element\":2,\"id\":3},{\"element\":0,\"id\":4},{\"element\":5,\"id\":5},{\"element\":3,\"id\":6},{\"element\":0,\"id\":7},{\"element\":6,\"id\":8}],\"sym\":6},{\"corner\":[{\"element\":0,\"id\":1},{\"element\":5,\"id\":2},{\"element\":0,\"id\":3},{\"element\":5,\"id\":4},{\"element\":0,\"id\":5},{\"element\":4,\"id\":6},{\"element\":3,\"id\":7},{\"element\":3,\"id\":8}],\"sym\":7},{\"corner\":[{\"element\":4,\"id\":1},{\"element\":5,\"id\":2},{\"element\":3,\"id\":3},{\"element\":0,\"id\":4},{\"element\":2,\"id\":5},{\"element\":5,\"id\":6},{\"element\":4,\"id\":7},{\"element\":5,\"id\":8}],\"sym\":8},{\"corner\":[{\"element\":5,\"id\":1},{\"element\":3,\"id\":2},{\"element\":0,\"id\":3},{\"element\":3,\"id\":4},{\"element\":0,\"id\":5},{\"element\":6,\"id\":6},{\"element\":6,\"id\":7},{\"element\":2,\"id\":8}],\"sym\":9},{\"corner\":[{\"element\":2,\"id\":1},{\"element\":6,\"id\":2},{\"element\":6,\"id\":3},{\"element\":3,\"id\":4},{\"element\":3,\"id\":5},{\"element\":6,\"id\":6},{\"element\":4,\"id\":7},{\"element\":6,\"id\":8}],\"sym\":\"*\"},{\"corner\":[{\"element\":6,\"id\":1},{\"element\":4,\"id\":2},{\"element\":4,\"id\":3},{\"element\":2,\"id\":4},{\"element\":5,\"id\":5},{\"element\":4,\"id\":6},{\"element\":5,\"id\":7},{\"element\":5,\"id\":8}],\"sym\":0},{\"corner\":[{\"element\":4,\"id\":1},{\"element\":2,\"id\":2},{\"element\":2,\"id\":3},{\"element\":6,\"id\":4},{\"element\":6,\"id\":5},{\"element\":2,\"id\":6},{\"element\":6,\"id\":7},{\"element\":0,\"id\":8}],\"sym\":\"#\"}],\"id\":165842242}}";
    static private final String TEXT_CANCEL = "Cancel";
    static private final String TEXT_SUBMIT = "Submit";
    static private final String USER_LABEL = "User ID:  ";

    /**
     * Button-like containers built by newButton; their click listeners are attached in buildUI.
     */
    private LinearLayout cCancelButton;
    private TextView cRemainingTime;
    private TextView cResult;
    private LinearLayout cSubmitButton;
    /**
     * Set once by disableAllUI and never cleared; every click listener checks it, so after submit
     * or expiry further taps do nothing.
     */
    private boolean fAllDisabled;
    private CountDownTimer fCountDownTimer;
    /**
     * The code typed so far. It is the only source for cResult's text and is what processCode
     * submits.
     */
    private String fResultString = "";
    /**
     * Seeded from the controller when the activity is constructed, and updated on every timer tick
     * through setRemainingTime.
     */
    private int fRemainingTime = HPasswordChallengeController.getCountDownTime();
    
    @Override
    public Runnable getBackRunnable() {
        // Back always closes the controller and finishes, even after fAllDisabled is set, unlike
        // the Cancel button.
        return new Runnable() {
            @Override
            public void run() {
                closeControllerAndFinish();
            }
        };
    }

    @Override
    public void handleSessionNotFound() {
    	this.closeControllerAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both null and blank user IDs take the error path. That path never starts the timer, so
        // fCountDownTimer stays null there.
        if ((getChallengeUserId() == null) || (getChallengeUserId().trim().length() == 0)) {
            reportErrorNoUser();
        } else {
            // The timer starts before the views exist. onTick writes to cRemainingTime and the
            // header, which buildUI creates below; CountDownTimer delivers its ticks through a
            // Handler on this thread, so they arrive only after onCreate returns.
            startReverseTimer(fRemainingTime);
        }
        // The UI is built on both paths, so the error dialog shows over a full screen whose
        // buttons the modal dialog blocks.
        View wOuter = buildUI();
        ViewGroup.LayoutParams wOuterLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(wOuter, wOuterLP);
    }

    @Override
    protected void onDestroy() {
        if (fCountDownTimer != null) {
            fCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
	private View buildUI() {
        // Small form factor drops the left column (image and label), zeroes the margins, narrows
        // the grid and uses two rows of digit buttons instead of one.
        boolean wSFF = AndroidApplicationProvider.getInstance().isSmallFormFactor(this);
        boolean wUseSections;
        if (!wSFF) {
            wUseSections = true;
        } else {
            wUseSections = false;
        }
        int wFullMargin = 20;
        int wHalfMargin = 10;
        // Passed to SideNumberGrid as its text size: 40 on larger screens and 20 on small ones.
        int wButtonTextSize = 40;
        if (wSFF) {
            wFullMargin = 0;
            wHalfMargin = 0;
            wButtonTextSize = 20;
        }
        LinearLayout wAnswer = new LinearLayout(this);
        wAnswer.setOrientation(LinearLayout.VERTICAL);
        wAnswer.setGravity(Gravity.CENTER_HORIZONTAL);
        // The tiled background is applied only on newer OS versions; older ones keep the default
        // background.
        if (AndroidApplicationProvider.isOsIceCreamSandwichOrGreater()) {
            BitmapDrawable wBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.star_tile_back));
            wBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            wAnswer.setBackground(wBackground);
        }

        // The ScrollView wraps all content so the stacked sections stay reachable on short
        // screens.
        ScrollView wSV = new ScrollView(this);
        wAnswer.addView(wSV, newLP(LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout wCompositeView = new LinearLayout(this);
        wCompositeView.setOrientation(LinearLayout.VERTICAL);
        wCompositeView.setGravity(Gravity.CENTER_HORIZONTAL);
        wCompositeView.setId(ID_COMPOSITE_VIEW);
        wSV.addView(wCompositeView, newLP(LinearLayout.LayoutParams.MATCH_PARENT));

        // Header
        LinearLayout wHeaderBox = new LinearLayout(this);
        wHeaderBox.setId(ID_HEADER);
        wHeaderBox.setOrientation(LinearLayout.VERTICAL);
        wHeaderBox.setGravity(Gravity.CENTER);
        wCompositeView.addView(wHeaderBox, newLP(LinearLayout.LayoutParams.MATCH_PARENT));

        // Left and right boxes
        LinearLayout wLeftAndRightBox = new LinearLayout(this);
        wLeftAndRightBox.setOrientation(LinearLayout.HORIZONTAL);
        wLeftAndRightBox.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout wLeftBox = new LinearLayout(this);
        wLeftBox.setOrientation(LinearLayout.VERTICAL);
        wLeftBox.setGravity(Gravity.LEFT);
        LinearLayout wRightBox = new LinearLayout(this);
        // The casts to LinearLayout.LayoutParams further down rely on each view having been added
        // to a LinearLayout first. Views added without explicit params, such as the footer buttons
        // and spacer, get LinearLayout's default params.
        wLeftAndRightBox.addView(wLeftBox, newLP(LinearLayout.LayoutParams.WRAP_CONTENT));
        wLeftAndRightBox.addView(wRightBox, newLP(LinearLayout.LayoutParams.WRAP_CONTENT));
        wCompositeView.addView(wLeftAndRightBox, newLP(LinearLayout.LayoutParams.MATCH_PARENT));

        if (wUseSections) {
            // Left and right for bigger screen
            // Fixed header height
            ((LinearLayout.LayoutParams) wHeaderBox.getLayoutParams()).height = DisplayUtil.dpToPixels(60);
            // Right box
            ((LinearLayout.LayoutParams) wRightBox.getLayoutParams()).leftMargin = DisplayUtil.dpToPixels(15);
        }

        // Chooses where the user-ID line goes: the left box in sections mode, otherwise the
        // header, where it sits above the seconds line.
        LinearLayout wTarget = wHeaderBox;
        if (wUseSections) {
            wTarget = wLeftBox;
        }

        // User ID
        LinearLayout wHeaderLineUser = newViewUser();
        wTarget.addView(wHeaderLineUser, newLP());
        if (!wUseSections) {
            ((LinearLayout.LayoutParams) wHeaderLineUser.getLayoutParams()).topMargin = DisplayUtil.dpToPixels(wHalfMargin);
        }

        // Seconds remaining
        LinearLayout wHeaderLineSeconds = newViewSeconds();
        // The seconds line always goes in the header, whatever the layout mode, so the ID_HEADER
        // recoloring in setRemainingTime always covers the countdown.
        wHeaderBox.addView(wHeaderLineSeconds, newLP());

        // Confirmation picture and disclaimer label
        if (wUseSections) {
            ImageView wImage = new ImageView(this);
            Drawable wD;
            if (AndroidApplicationProvider.isOsLollipopOrGreater()) {
                // This call supports themes in devices running the Lollipop release and up
                wD = getResources().getDrawable(R.drawable.mountain, getTheme());
            } else {
                wD = getResources().getDrawable(R.drawable.mountain);
            }
            wImage.setImageDrawable(wD);
            wImage.setAdjustViewBounds(true);
            wImage.setScaleType(ScaleType.FIT_XY);
            // The image is 250 dp wide; FIT_XY with adjustViewBounds lets its height follow that
            // width.
            wLeftBox.addView(wImage, newLP(DisplayUtil.dpToPixels(250)));
            TextView wLabel = new TextView(this);
            wLabel.setTextSize(HEADER_TEXT_SIZE);
            wLabel.setText(DISCLAIMER_LABEL);
            wLabel.setTextColor(Color.GRAY);
            wLeftBox.addView(wLabel);
        }

        // Side number grid
        SideNumberGrid wG = new SideNumberGrid(this, getSideNumbers(), wButtonTextSize);
        wG.setId(ID_GRID);
        if (wSFF) {
            wRightBox.addView(wG, newLP(DisplayUtil.dpToPixels(GRID_WIDTH_SF)));
        } else {
            wRightBox.addView(wG, newLP(DisplayUtil.dpToPixels(GRID_WIDTH)));
        }
        ((LinearLayout.LayoutParams) wG.getLayoutParams()).topMargin = DisplayUtil.dpToPixels(wFullMargin);

        // cResult as password field
        RelativeLayout wResultContainer = new RelativeLayout(this);
        cResult = new EditText(this);
        // Disabled and not focusable, so no soft keyboard can edit it. Its text changes only
        // through the digit and delete listeners, and the password transformation masks each
        // character.
        cResult.setEnabled(false);
        cResult.setFocusable(false);
        cResult.setTextSize(CODE_TEXT_SIZE);
        cResult.setTransformationMethod(PasswordTransformationMethod.getInstance());
        cResult.setGravity(Gravity.CENTER);
        cResult.setId(ID_RESULT);
        wResultContainer.addView(cResult, new RelativeLayout.LayoutParams(DisplayUtil.dpToPixels(200), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measure the field so the delete key can match its height
        cResult.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView wImage = new ImageView(this);
        Drawable wD = getResources().getDrawable(R.drawable.delete_button_white);
        wImage.setImageDrawable(wD);
        wImage.setAdjustViewBounds(true);
        wImage.setScaleType(ScaleType.FIT_XY);
        wImage.setOnClickListener(newDeleteKeyListener());
        // The delete key is a square with the field's measured height. The negative left margin
        // pulls it back by half its width over the field's right edge; with a measured height of
        // 120 px, the key is 120 by 120 px and overlaps the field by 60 px.
        int wSize = cResult.getMeasuredHeight();
        RelativeLayout.LayoutParams wRLP = new RelativeLayout.LayoutParams(wSize, wSize);
        wRLP.addRule(RelativeLayout.RIGHT_OF, ID_RESULT);
        wRLP.addRule(RelativeLayout.ALIGN_TOP, ID_RESULT);
        wRLP.addRule(RelativeLayout.ALIGN_BOTTOM, ID_RESULT);
        wRLP.setMargins(-(wSize / 2), 0, 0, 0);
        wResultContainer.addView(wImage, wRLP);
        wCompositeView.addView(wResultContainer, newLP());
        ((LinearLayout.LayoutParams) wResultContainer.getLayoutParams()).topMargin = DisplayUtil.dpToPixels(wFullMargin);

        // Alt option buttons
        if (wSFF) {
            // On small screens the ten digits are split into two rows of five; the second row has
            // no top margin and uses LinearLayout's default horizontal orientation.
            LinearLayout wAltButtons = new LinearLayout(this);
            wAltButtons.setOrientation(LinearLayout.HORIZONTAL);
            wAltButtons.addView(newAltButton("0"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("1"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("2"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("3"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("4"), newAltButtonLayoutParams());
            wCompositeView.addView(wAltButtons, newLP(LinearLayout.LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) wAltButtons.getLayoutParams()).topMargin = DisplayUtil.dpToPixels(wFullMargin);
            wAltButtons = new LinearLayout(this);
            wAltButtons.addView(newAltButton("5"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("6"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("7"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("8"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("9"), newAltButtonLayoutParams());
            wCompositeView.addView(wAltButtons, newLP(LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            // On larger screens all ten digits share one row. Each button gets weight 1, so they
            // split the width equally.
            LinearLayout wAltButtons = new LinearLayout(this);
            wAltButtons.setOrientation(LinearLayout.HORIZONTAL);
            wAltButtons.addView(newAltButton("0"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("1"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("2"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("3"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("4"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("5"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("6"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("7"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("8"), newAltButtonLayoutParams());
            wAltButtons.addView(newAltButton("9"), newAltButtonLayoutParams());
            wCompositeView.addView(wAltButtons, newLP(LinearLayout.LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) wAltButtons.getLayoutParams()).topMargin = DisplayUtil.dpToPixels(wFullMargin);
        }

        // Footer
        LinearLayout wFooterLine = new LinearLayout(this);
        wFooterLine.setOrientation(LinearLayout.HORIZONTAL);
        // The id goes on the inner TextView, not on the container returned by newButton.
        cSubmitButton = newButton(TEXT_SUBMIT, ID_SUBMIT_BUTTON);
        cSubmitButton.setOnClickListener(newSubmitListener());
        wFooterLine.addView(cSubmitButton);
        ((LinearLayout.LayoutParams) cSubmitButton.getLayoutParams()).width = DisplayUtil.dpToPixels(BUTTON_WIDTH);
        ((LinearLayout.LayoutParams) cSubmitButton.getLayoutParams()).height = DisplayUtil.dpToPixels(BUTTON_HEIGHT);
        View wSpacer = new View(this);
        wFooterLine.addView(wSpacer);
        ((LinearLayout.LayoutParams) wSpacer.getLayoutParams()).width = DisplayUtil.dpToPixels(15);
        cCancelButton = newButton(TEXT_CANCEL, ID_CANCEL_BUTTON);
        cCancelButton.setOnClickListener(newCancelListener());
        wFooterLine.addView(cCancelButton);
        ((LinearLayout.LayoutParams) cCancelButton.getLayoutParams()).width = DisplayUtil.dpToPixels(BUTTON_WIDTH);
        ((LinearLayout.LayoutParams) cCancelButton.getLayoutParams()).height = DisplayUtil.dpToPixels(BUTTON_HEIGHT);
        wCompositeView.addView(wFooterLine, newLP());
        ((LinearLayout.LayoutParams) wFooterLine.getLayoutParams()).topMargin = DisplayUtil.dpToPixels(wFullMargin);

        return wAnswer;
    }

    private void closeControllerAndFinish() {
        // The timer is cancelled first so its onFinish cannot submit "-1" after the controller is
        // closed.
        if (fCountDownTimer != null) {
            fCountDownTimer.cancel();
        }
        getController().close();
        finish();
    }

    private void disableAllUI() {
        fAllDisabled = true;
    }

    private WSChallenge getChallenge() {
        // The challenge type comes from the launching intent's extras under this key and selects
        // which challenge the controller returns.
        String wChallengeType = getIntent().getExtras().getString("INTENT_ID_CHALLENGE_TYPE");
        return getController().findChallenge(wChallengeType);
    }

    private View getContentView() {
        return findViewById(android.R.id.content);
    }

    private HPasswordChallengeController getController() {
        return (HPasswordChallengeController) getUtil().getViewController();
    }

    private SideNumberDigit[] getSideNumbers() {
        ArrayList<SideNumberDigit> wSideNumberDigits = new ArrayList<SideNumberDigit>();
        try {
            // The challenge data is expected as {"grid":{"cell":[...]}}; each cell has a "sym" and
            // a "corner" array of {"id","element"} entries. Each cell becomes one SideNumberDigit,
            // and each corner adds one location/value pair, read as strings.
            JSONObject wJSON = new JSONObject(getChallenge().getChallengeData());
            JSONObject wGrid = wJSON.getJSONObject("grid");
            JSONArray wCells = wGrid.getJSONArray("cell");
            for (int wI1 = 0; wI1 < wCells.length(); wI1++) {
                JSONObject wCell = (JSONObject) wCells.get(wI1);
                String wSym = wCell.getString("sym");
                SideNumberDigit wSND = new SideNumberDigit(wSym);
                wSideNumberDigits.add(wSND);
                JSONArray wCorner = wCell.getJSONArray("corner");
                for (int wI2 = 0; wI2 < wCorner.length(); wI2++) {
                    JSONObject wSideNumber = (JSONObject) wCorner.get(wI2);
                    String wLocation = wSideNumber.getString("id");
                    String wValue = wSideNumber.getString("element");
                    wSND.addElement(wLocation, wValue);
                }
            }
        } catch (JSONException wE) {
            wE.printStackTrace();
        }
        return wSideNumberDigits.toArray(new SideNumberDigit[wSideNumberDigits.size()]);
    }

    private String getChallengeUserId() {
        return getController().getUserId();
    }

    private Button newAltButton(String pText) {
        Button wAnswer = new Button(this);
        wAnswer.setText(pText);
        wAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, ALT_BUTTON_TEXT_SIZE);
        // Every digit button shares the same append listener; its label is the text appended to
        // the code.
        wAnswer.setOnClickListener(newGridClickListener());
        return wAnswer;
    }

    private LinearLayout.LayoutParams newAltButtonLayoutParams() {
        // Width MATCH_PARENT with weight 1 makes all buttons in a row share the row width equally.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }

    private LinearLayout newButton(String pText, int pID) {
        LinearLayout wAnswer = new LinearLayout(this);
        wAnswer.setGravity(Gravity.CENTER);
        // The rounded, stroked background comes from newButtonBackground, and the label text is
        // centred inside it.
        wAnswer.setBackgroundDrawable(newButtonBackground());
        TextView wTV = new TextView(this);
        wTV.setId(pID);
        wTV.setText(pText);
        wTV.setTextColor(BUTTON_TEXT_COLOR);
        wTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE);
        wAnswer.addView(wTV);
        return wAnswer;
    }

    private Drawable newButtonBackground() {
        GradientDrawable wAnswer = new GradientDrawable();
        wAnswer.setColor(DataAnnotation.toColorNumber("#077c2e"));
        int wBorderColor = DataAnnotation.toColorNumber("#013301");
        // Stroke width and corner radius are given in dp and converted, so the border is 3 dp and
        // the corners have an 8 dp radius on any density.
        int wBorderWidth = DisplayUtil.dpToPixels(3);
        wAnswer.setStroke(wBorderWidth, wBorderColor);
        wAnswer.setCornerRadius(DisplayUtil.dpToPixels(8));
        return wAnswer;
    }

    private OnClickListener newCancelListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored once input is disabled, so Cancel cannot close the screen while a
                // submission is in progress.
                if (!fAllDisabled) {
                    closeControllerAndFinish();
                }
            }
        };
    }

    private OnClickListener newDeleteKeyListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fAllDisabled) {
                    // Removes only the last character, and does nothing when the code is empty.
                    // Since every digit button adds one character, each press undoes one digit.
                    if (fResultString.length() > 0) {
                        fResultString = fResultString.substring(0, fResultString.length() - 1);
                        cResult.setText(fResultString);
                    }
                }
            }
        };
    }

    private ViewGroup.LayoutParams newLP() {
        // Wraps content in both directions; the one-argument form sets only the width and always
        // wraps the height.
        return newLP(LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams newLP(int pWidth) {
        return new LinearLayout.LayoutParams(pWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private OnClickListener newGridClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fAllDisabled) {
                    Button wB = (Button) v;
                    // Appends the pressed button's label; pressing 4, 0 and 7 gives "407", shown
                    // masked in cResult.
                    fResultString += wB.getText();
                    cResult.setText(fResultString);
                }
            }
        };
    }

    private OnClickListener newSubmitListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fAllDisabled) {
                    // Runs at most once in practice, because processCode sets fAllDisabled before
                    // submitting.
                    processCode();
                }
            }
        };
    }

    private LinearLayout newViewSeconds() {
        LinearLayout wHeaderLine = new LinearLayout(this);
        wHeaderLine.setGravity(Gravity.CENTER_VERTICAL);
        wHeaderLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView wLabel = new TextView(this);
        wLabel.setTextSize(HEADER_TEXT_SIZE);
        wLabel.setText(SECONDS_LABEL);
        wLabel.setTextColor(Color.BLUE);
        wHeaderLine.addView(wLabel);
        // cRemainingTime is assigned here, so setRemainingTime can safely write to it only after
        // this point, including on the next line and on later timer ticks.
        cRemainingTime = new TextView(this);
        cRemainingTime.setTextSize(HEADER_TEXT_SIZE);
        wHeaderLine.addView(cRemainingTime);
        setRemainingTime(fRemainingTime);
        return wHeaderLine;
    }

    private LinearLayout newViewUser() {
        LinearLayout wHeaderLine = new LinearLayout(this);
        wHeaderLine.setOrientation(LinearLayout.HORIZONTAL);
        TextView wLabel = new TextView(this);
        wLabel.setTextSize(HEADER_TEXT_SIZE);
        wLabel.setText(USER_LABEL);
        wLabel.setTextColor(Color.BLUE);
        wHeaderLine.addView(wLabel);
        TextView wLabel1 = new TextView(this);
        wLabel1.setTextSize(HEADER_TEXT_SIZE);
        // Shows the raw user ID from the controller; on the error path this may be null or blank.
        wLabel1.setText(getChallengeUserId());
        wHeaderLine.addView(wLabel1);
        return wHeaderLine;
    }

    private void processCode() {
        // Input is disabled before submitting so no further taps change fResultString or trigger a
        // second submit.
        disableAllUI();
        // Stops the timer so its onFinish does not also submit "-1".
        fCountDownTimer.cancel();
        // The typed code is passed unchanged and may be empty if no digits were entered.
        getController().submitChallengePinGrid(fResultString, this);
    }

    private void reportErrorNoUser() {
        // Not cancelable, so the only way out is Continue, which closes the controller and
        // finishes the activity.
        AlertDialog.Builder wAB = new AlertDialog.Builder(this).setTitle("User Required").setCancelable(false)
                .setMessage("To reclaim your password, you must specify your user ID on the logon screen before selecting the forgot password link.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeControllerAndFinish();
                    }
                });
        wAB.create().show();
    }

    private void setRemainingTime(int pSeconds) {
        fRemainingTime = pSeconds;
        cRemainingTime.setText(String.valueOf(fRemainingTime));
        // At 10 seconds or less the header is recolored on every tick. It is never reset, which
        // fits a value that only decreases.
        if (fRemainingTime <= 10) {
            findViewById(ID_HEADER).setBackgroundColor(DataAnnotation.toColorNumber("#f76767"));
        }
    }

    private void startReverseTimer(int pSeconds) {
        // The extra 1000 ms offsets the truncating division in onTick. With 30 seconds, the first
        // tick's remaining time is just under 31000 ms and shows 30 rather than 29. Ticks come
        // every 1000 ms.
        fCountDownTimer = new CountDownTimer(pSeconds * 1000 + 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                setRemainingTime((int) (millisUntilFinished / 1000));
            }

            public void onFinish() {
                // On expiry, input is locked and "-1" is submitted in place of a typed code, so
                // the controller still receives a result when time runs out.
                disableAllUI();
                fCountDownTimer.cancel();
                getController().submitChallengePinGrid("-1", HChallengeSideNumberActivity.this);
            }
        };
        fCountDownTimer.start();
    }
}
