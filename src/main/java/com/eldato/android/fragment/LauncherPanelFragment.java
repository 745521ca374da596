/*
 * Lays out a workbench's launch actions as a centred grid of tiles inside a scroll view, each tile
 * an image above a caption, and passes a tapped tile's action to the home controller.
 * initializeWith must run before the panel is shown, because the workbench id, tile sizes and
 * colours it stores drive every later calculation, and the actions themselves are fetched from the
 * hosting HomeActivity. onStart and refreshUi rebuild the rows through loadLaunchers, which first
 * finds the largest cached image, then computes the column count, tile width and caption height,
 * and only then builds the tiles. onStop saves the scroll offset and clears the rows. One global
 * layout listener restores that offset once, and another re-centres a short table vertically after
 * each layout pass.
 */
package com.eldato.android.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.activity.CvActivityUtil;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.util.LauncherBitmapCache;
import com.eldato.android.view.controller.AndHomeController;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;

import java.io.IOException;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LauncherPanelFragment extends CvDialogFragment implements MenuItem.OnMenuItemClickListener {

    /**
     * Text sizes passed to TextView.setTextSize(float), which reads them as scaled pixels; the
     * small size is used on small form factors, and by newLauncherView also for tiles narrower
     * than 200 dp.
     */
    private static final int TEXT_HEIGHT_NORMAL = 20;
    private static final int TEXT_HEIGHT_SMALL = 15;
    /**
     * An UNSPECIFIED spec of size 0 lets a TextView pick its own height, while the width it gets
     * from setWidth still controls where the caption wraps.
     */
    private static final int MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private String fWorkbenchId;
    private String fWorkbenchName;
    /**
     * When null, the tile keeps whatever colour the template drawable has.
     */
    private Integer fTileColor;

    /**
     * Configured tile sizes in dp for the small, medium and large form factors;
     * getIdealLauncherSize scales them by 1.4, and a null size makes that method fall through to
     * the next check.
     */
    private Integer fTileSizeS;
    private Integer fTileSizeM;
    private Integer fTileSizeL;

    /**
     * When null, captions use a fixed opaque grey.
     */
    private Integer fFontColor;

    private boolean fSmallFormFactor;
    /**
     * When true, the image sits with no padding of its own and the tile background is made fully
     * transparent, so the image itself reads as the tile.
     */
    private boolean fImageIsTile;
    /**
     * The column count, tile width and caption height are all set in adjustTileLayout and read by
     * loadLaunchers and newLauncherView, so they are only valid after it has run.
     */
    private int fColumnCount;
    private int fLauncherWidth;
    private int fLauncherTextHeight;
    /**
     * Pixel paddings worked out from 10 dp and 5 dp in onCreate; they stay 0 if onCreate finished
     * the activity instead.
     */
    private int fTilePad;
    private int fTextPad;
    private boolean fMaxImageDimCalculated;
    /**
     * Caps the image side in each tile; collectImageDimisions can only raise it above 32.
     */
    private int fMaxImageDim = 32;

    private TableLayout cTableLayout;
    private ScrollView cLauncherScroller;

    /**
     * The vertical margin last applied, kept so margins are only re-set when the value actually
     * changes.
     */
    private int fTableTBPad;
    /**
     * A value of -1 means there is no saved scroll offset waiting to be restored.
     */
    private int fScrollerPosition = -1;


    /**
     * Casts the activity to HomeActivity, so the panel only works when hosted there. Each call
     * asks the activity again, so later calls see any change in its list.
     */
    private List<WSWorkbenchLaunchAction> getLaunchActions() {
        return ((HomeActivity)getActivity()).getLaunchActions(fWorkbenchId);
    }

    /**
     * Only stores the values. It must run before onStart, since getLaunchActions and
     * getIdealLauncherSize depend on the workbench id and tile sizes set here.
     */
    public void initializeWith(CvActivityUtil pUtil, String pWorkbenchId, String pWorkbenchName, Integer pTileColor, Float pTileAlpha, 
            Integer pTileSizeS, Integer pTileSizeM, Integer pTileSizeL, boolean pImageIsTile, Integer pFontColor) {
        
        setUtil(pUtil);
        this.fWorkbenchId = pWorkbenchId;
        this.fWorkbenchName = pWorkbenchName;
        this.fTileColor = pTileColor;
        fImageIsTile = pImageIsTile;
        
        this.fFontColor = pFontColor;        

        fTileSizeS = pTileSizeS;
        fTileSizeM = pTileSizeM;
        fTileSizeL = pTileSizeL;
        
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
        // A rotation changes the display width, so the columns and tile width are worked out again
        // before the redraw. Any error is shown through AndroidHelper rather than thrown.
        adjustTileLayout();
        try {
            refreshUi();
        } catch (Exception wE) {
            AndroidHelper.displayError(wE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no util, or after a crash-out, the hosting activity is finished and the paddings
        // are left unset.
        if (getUtil()==null || getUtil().isCrashOut()) {
            getActivity().finish();
        } else {
            fSmallFormFactor = ((AndroidApplicationProvider)getAndroidApplicationProvider()).isSmallFormFactor(getActivity());
            fTilePad = DisplayUtil.dpToPixels(10);
            fTextPad = DisplayUtil.dpToPixels(5);
        }

    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {

        // The root view is built once and then reused; it has to be detached from its old parent
        // first, because a view can only have one parent.
        if (cRootView != null) {
            if (cRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
            }
        } else {
            cRootView = pInflater.inflate(R.layout.panel_launcher_list, pContainer, false);
            cRootView.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(), getViewPaddingBottom());

            cLauncherScroller = (ScrollView)cRootView.findViewById(R.id.cLauncherScroller);
            cLauncherScroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // The offset is restored only after rows exist, since an empty table cannot
                    // scroll. It is then reset to -1 so later layout passes don't keep pulling the
                    // list back.
                    if (cTableLayout.getChildCount() > 0 && fScrollerPosition > -1) {
                        cLauncherScroller.scrollTo(0, fScrollerPosition);
                        fScrollerPosition = -1;
                    }
                }
            });
            cTableLayout = (TableLayout) cRootView.findViewById(R.id.cTableLayout);
            // Every layout pass of the table re-checks its vertical centring, because its height
            // changes as rows are added or removed.
            cTableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onLayoutCv();
                }
            });
        }

        return cRootView;
    }

    @Override
    public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormActions) {
    }


    @Override
    public boolean onMenuItemClick(MenuItem pItem) {
        // Returns false so the menu click is not consumed here.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        initPanel();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The offset is saved before the rows are cleared, because clearing them would reset it;
        // onStart rebuilds the rows, and the listener then restores the offset.
        fScrollerPosition = cLauncherScroller.getScrollY();
        cTableLayout.removeAllViews();
    }

    @Override
    public String getDefTitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return fWorkbenchName;
    }

    @Override
    public void refreshData(String pModelHandle) throws Exception {
    }

    @Override
    public void refreshUi(String pModelHandle) throws Exception {
        // Skips the rebuild when the home view is closed, the fragment has no activity, or the
        // util has crashed out.
        boolean isCrashedOut = getHomeController().isClosedView() || getActivity()==null || getUtil().isCrashOut();
        if (!isCrashedOut) {
            initPanel();
        }
    }

    // **** Launcher Panel Specific **** //

    private void adjustTileLayout() {
        // Example of the narrow case: with a smaller side of 720, an ideal width of 400 and a 30
        // px pad, 800 > 720, so the width becomes 360 − 90 = 270. The columns are (720 − 30) / 300
        // = 2, and the width is then 360 − (2 + 30) = 328.
        final int wDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        final int wDisplayHeight = getResources().getDisplayMetrics().heightPixels;
        final int wSmallerDisplayDim = Math.min(wDisplayWidth, wDisplayHeight);

        fLauncherWidth = getIdealLauncherSize();

        if ((fLauncherWidth * 2) > wSmallerDisplayDim) {
            // We are going to display two launchers, so set the launcher width manually
            fLauncherWidth = wSmallerDisplayDim / 2 - fTilePad * 3;
            // And determine how many columns we can fit into our width
            fColumnCount = (wDisplayWidth - fTilePad) / (fLauncherWidth + fTilePad);
            // Force at least two columns
            fColumnCount = Math.max(fColumnCount, 2);
            // Readjust launcher size based on our forced column count (with extra padding to taste)
            fLauncherWidth = (wSmallerDisplayDim / 2) - (fColumnCount + fTilePad * 1);
            cTableLayout.setPadding(0, 0, 0, 0);
        } else {
            // Otherwise, start with the true launcher width and figure out how many columns we can fit into our width
            fColumnCount = calcColumnCount(wDisplayWidth, fLauncherWidth);
            // And then adjust the extra space to center the layout in our width
            int wUsed = fLauncherWidth * fColumnCount + (fColumnCount - 1) * fTilePad;
            int wTableLRPad = (wDisplayWidth - wUsed) / 2;
            cTableLayout.setPadding(wTableLRPad, 0, wTableLRPad, 0);
        }

        // This has to come after the width is set, because the captions are measured at the tile's
        // inner width.
        fLauncherTextHeight = calcTextHeight();
    }

    /**
     * Example: in a scroller 1000 px high, a table 600 px high gets 200 px margins top and bottom,
     * and a table taller than the scroller gets 0. Setting the layout params triggers another
     * layout pass, and comparing with the previous value is what stops that from repeating
     * forever.
     */
    private void adjustVerticalMargins() {
        int wPrev = fTableTBPad;
        final int wDisplayHeight = cLauncherScroller.getHeight();
        if (cTableLayout.getHeight() < wDisplayHeight) {
            fTableTBPad = (wDisplayHeight - cTableLayout.getHeight()) / 2;
        } else {
            fTableTBPad = 0;
        }
        if (wPrev != fTableTBPad) {
            FrameLayout.LayoutParams wLP = (FrameLayout.LayoutParams) cTableLayout.getLayoutParams();
            wLP.setMargins(0, fTableTBPad, 0, fTableTBPad);
            cTableLayout.setLayoutParams(wLP);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateSelection(final View pSelectedView) {
        // Animates the tile's padding from fTilePad down to 0 and back again, 250 ms each way, so
        // the tile content briefly swells to the frame edges.
        ValueAnimator wAnimator = ValueAnimator.ofInt(fTilePad, 0);
        wAnimator.setDuration(250);
        wAnimator.setRepeatCount(1);
        wAnimator.setRepeatMode(ValueAnimator.REVERSE);
        wAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onAnimationUpdate(ValueAnimator pAnimation) {
                Integer wI = (Integer)pAnimation.getAnimatedValue();
                pSelectedView.setPadding(wI, wI, wI, wI);
            }
        });
        wAnimator.start();
    }

    /**
     * The name "eldato" uses a bundled drawable. Names starting with "http" go through
     * LauncherBitmapCache at the ideal launcher size, and a loading marker is shown when no bitmap
     * comes back. Null, empty and other names leave the view unchanged. The return value is the
     * intrinsic size only when a bitmap was applied, otherwise null.
     */
    private Point applyImage(final ImageView pImageView, final String pImageName, final Point pSize) throws IOException {
        Point wSize = null;
        if (pImageName!=null  &&  pImageName.length()>0) {
            if (pImageName.equals("eldato")) {
                pImageView.setImageResource(R.drawable.eldato_c_250);
            } else if (pImageName.startsWith("http")) {
                // The bitmap is requested at the ideal launcher size, the same name and size
                // collectImageDimisions uses.
                final Point wIdealSize = new Point(getIdealLauncherSize(), getIdealLauncherSize());
                final Bitmap wB = LauncherBitmapCache.getBitmap(pImageName, wIdealSize);
                if (wB!=null) {
                    BitmapDrawable wD = new BitmapDrawable(wB);
                    pImageView.setImageDrawable(wD);
                    wSize = new Point(wD.getIntrinsicWidth(), wD.getIntrinsicHeight());
                } else {
                    Drawable wD = getResources().getDrawable(R.drawable.loading_marker);
                    pImageView.setImageDrawable(wD);
                }                
            }
        }
        return wSize;
    }

    /**
     * If every action fits on one line and there are at most 3, there is one column per action.
     * Otherwise the count drops while one column fewer would still give at least twice the number
     * of actions. Example: 7 actions and room for 6 gives 5 (10 ≥ 7), then 4 (8 ≥ 7), then stops,
     * because 6 < 7.
     */
    private int calcColumnCount(final int pDisplayWidth, final int pLauncherWidth) {
        int wAnswer = pDisplayWidth / pLauncherWidth;
        int wNoOfLaunchers = getLaunchActions().size();
        if (wAnswer >= wNoOfLaunchers && wNoOfLaunchers <= 3) {
            wAnswer = wNoOfLaunchers;
        } else {
            boolean wCont = true;
            while (wCont) {
                 if ((wAnswer-1)*2 >= wNoOfLaunchers) {
                    wAnswer--;
                 } else {
                        wCont = false;
                 }
            }          
        }
        return wAnswer;
    }

    /**
     * Measures every non-empty caption at the tile's inner width and returns the tallest, so all
     * tiles share one height and the rows line up. Returns 0 when there are no named actions.
     */
    private int calcTextHeight() {

        int wMaxHeight = 0;
        for (int wI=0; wI<getLaunchActions().size(); wI++) {
            final WSWorkbenchLaunchAction wWB = getLaunchActions().get(wI);
            TextView wTV = new TextView(getActivity());
            wTV.setWidth(fLauncherWidth - fTextPad * 2 - fTilePad * 2);
            if (fSmallFormFactor) {
                wTV.setTextSize(TEXT_HEIGHT_SMALL);
            } else {
                wTV.setTextSize(TEXT_HEIGHT_NORMAL);
            }
            if (wWB.getName().length() > 0) {
                wTV.setText(wWB.getName());
                wTV.measure(MEASURE_SPEC, MEASURE_SPEC);
                int wMH = wTV.getMeasuredHeight();
                wMaxHeight = Math.max(wMaxHeight, wMH);
            }
        }
        return wMaxHeight;
    }

    /**
     * Raises fMaxImageDim from its starting value of 32 to the largest side of any cached launcher
     * bitmap. Only the first call does the work. Empty names and "eldato" are skipped, and a
     * missing bitmap leaves the value unchanged.
     */
    private void collectImageDimisions(List<WSWorkbenchLaunchAction> pLAs) throws IOException {
        if (!fMaxImageDimCalculated) {
            ((AndroidApplicationProvider)AndroidApplicationProvider.getInstance()).isHighResScreen();
            ((AndroidApplicationProvider)AndroidApplicationProvider.getInstance()).isMedResScreen();
            for (int wI=0; wI<pLAs.size(); wI++) {
                final WSWorkbenchLaunchAction wWB = pLAs.get(wI);
                String wImageName = wWB.getIconBase();
                if (wImageName==null || wImageName.length()==0 || wImageName.equals("eldato")) {
                    continue;
                }
                final Point wIdealSize = new Point(getIdealLauncherSize(), getIdealLauncherSize());
                final Bitmap wB = LauncherBitmapCache.getBitmap(wImageName, wIdealSize);
                if (wB!=null) {
                    BitmapDrawable wD = new BitmapDrawable(getResources(), wB);
                    final int wMax = Math.max(wD.getIntrinsicHeight(), wD.getIntrinsicWidth());
                    fMaxImageDim = Math.max(wMax, fMaxImageDim);
                }
            }
            // The flag is set even when some bitmaps were missing, so images cached later never
            // raise the cap for this instance.
            fMaxImageDimCalculated = true;
        }
    }
    
    /**
     * Example: a configured 100 dp is scaled by 1.4 to 140 dp and then converted to pixels. The
     * form factors are checked in the order small, medium, large, and the first one that matches
     * and has a non-null size wins.
     */
    private int getIdealLauncherSize() {
        final float wIOSFactor = 1.4f;
        int wAnswer = -1;
        if (((AndroidApplicationProvider)AndroidApplicationProvider.getInstance()).isSmallFormFactor(getActivity()) && fTileSizeS!=null) {
            wAnswer = DisplayUtil.dpToPixels((int)(fTileSizeS.intValue() * wIOSFactor));
        } else if (((AndroidApplicationProvider)AndroidApplicationProvider.getInstance()).isMediumFormFactor(getActivity()) && fTileSizeM!=null) {
            wAnswer = DisplayUtil.dpToPixels((int)(fTileSizeM.intValue() * wIOSFactor));
        } else if (((AndroidApplicationProvider)AndroidApplicationProvider.getInstance()).isLargeFormFactor(getActivity()) && fTileSizeL!=null) {
            wAnswer = DisplayUtil.dpToPixels((int)(fTileSizeL.intValue() * wIOSFactor));
        }  else {
            // fall back to the activity's default launcher size
            wAnswer = HomeActivity.idealLauncherSize(getActivity());
        }
        return wAnswer;
    }    
    
    private AndHomeController getHomeController() {
        // Assumes the util's view controller is an AndHomeController; any other controller type
        // fails this cast.
        return (AndHomeController) getUtil().getViewController();
    }

    private void initPanel() {
        loadLaunchers();
    }

    /**
     * The order matters: the image cap affects tile height, and the column count must be known
     * before rows are filled.
     */
    private void loadLaunchers() {
        cTableLayout.removeAllViews();
        TableRow wTR = null;
        try {
            collectImageDimisions(getLaunchActions());
        } catch (IOException e) {
            // If an image can't be read, the error is only logged, and the tiles are built with
            // the image cap as it already stood.
            e.printStackTrace();
        }
        adjustTileLayout();
        for (int wI=0; wI<getLaunchActions().size(); wI++) {
            if (wTR==null) {
                wTR = new TableRow(getActivity());
                wTR.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            wTR.addView(newLauncherView(getLaunchActions().get(wI), wI));
            // A row is closed every fColumnCount tiles. Example: with 5 actions and 3 columns, a
            // row is added after index 2, and the 2 leftover tiles are added below.
            if ((wI+1) % fColumnCount == 0) {
                cTableLayout.addView(wTR);
                wTR = null;
            }
        }

        if (wTR!=null) {
            cTableLayout.addView(wTR);
        }
    }

    /**
     * Builds a FrameLayout of fLauncherWidth by the computed height, holding a background View
     * under a vertical LinearLayout that puts the image above the caption.
     */
    private View newLauncherView(final WSWorkbenchLaunchAction pLauncherDef, int pPosition) {

        int wImagePad1 = fTilePad;
        if(fImageIsTile) {
            wImagePad1 = 0;
        }

        LinearLayout wImageAndTextLL = new LinearLayout(getActivity());
        android.widget.FrameLayout.LayoutParams wFLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wImageAndTextLL.setLayoutParams(wFLP);
        wImageAndTextLL.setGravity(Gravity.CENTER);
        wImageAndTextLL.setOrientation(LinearLayout.VERTICAL);

        // Example: a 300 px tile with a 30 px pad and a padded image gives 300 − 60 − 60 = 180. If
        // the image cap is 128, the image is 128, and with a 60 px caption the height is 60 + 128
        // + 30 + 60 = 278.
        int wIdealImageSize = fLauncherWidth - fTilePad * 2 - wImagePad1 * 2;
        int wImageSize = Math.min(fMaxImageDim, wIdealImageSize);
        int wLHeight = fLauncherTextHeight + wImageSize + wImagePad1 + fTilePad * 2;

        FrameLayout wFrameLayout = new FrameLayout(getActivity());
        wFrameLayout.setLayoutParams(new TableRow.LayoutParams(fLauncherWidth, wLHeight));
        wFrameLayout.setPadding(fTilePad, fTilePad, fTilePad, fTilePad);
        // The tag holds the position, so the click handler can look up the action at tap time.
        wFrameLayout.setTag(pPosition);

        View wBackground = new View(getActivity());
        // The cast requires the launcher_template resource to be a shape (GradientDrawable).
        GradientDrawable wD = (GradientDrawable)getResources().getDrawable(R.layout.launcher_template);
        if (fTileColor!=null) {
            wD.setColor(fTileColor); 
        }
        if (fImageIsTile) {
            wD.setAlpha(0);
        }
        
        wBackground.setBackgroundDrawable(wD);
        ImageView wImageView = new ImageView(getActivity());
        wImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        wImageView.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams wLLP = new LinearLayout.LayoutParams(wImageSize, wImageSize);
        wLLP.setMargins(0, wImagePad1, 0, 0);
        wLLP.gravity = Gravity.CENTER_HORIZONTAL;
        wImageView.setLayoutParams(wLLP);
        
        try {
            applyImage(wImageView, pLauncherDef.getIconBase(), new Point(wImageSize, wImageSize));        
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView wTextView = new TextView(getActivity());
        wTextView.setGravity(Gravity.CENTER);
        wTextView.setText(pLauncherDef.getName());
        wTextView.setPadding(fTextPad, 0, fTextPad, 0);
        
        if (fSmallFormFactor || (DisplayUtil.pixelsToDP(fLauncherWidth) < 200)) {
            wTextView.setTextSize(TEXT_HEIGHT_SMALL);
        } else {
            wTextView.setTextSize(TEXT_HEIGHT_NORMAL);
        }
        
        LinearLayout.LayoutParams wLLP1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wLLP1.weight = 1;
        wTextView.setLayoutParams(wLLP1);
        
        if (fFontColor!=null) {
            wTextView.setTextColor(fFontColor); 
        } else {
            final int wDefaultColor = 0xFF737373;
            wTextView.setTextColor(wDefaultColor); 
        }               
        
        wImageAndTextLL.addView(wImageView);
        wImageAndTextLL.addView(wTextView);
        // The background is added first so it is drawn beneath the image and caption.
        wFrameLayout.addView(wBackground);
        wFrameLayout.addView(wImageAndTextLL);
        
        wFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {

                // ValueAnimator only exists on Honeycomb and later, so older systems skip the
                // animation but still launch.
                if (AndroidApplicationProvider.isOsHoneycombOrGreater()) {
                    animateSelection(pView);
                }
                // The position indexes the current action list, so it refers to the list as it is
                // when the tap happens.
                int wPosition = (Integer) pView.getTag();
                WSWorkbenchLaunchAction wSelectedAction = getLaunchActions().get(wPosition);
                getHomeController().launchAction(wSelectedAction);
            }
        });

        return wFrameLayout;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void onLayoutCv() {
        // Runs on every global layout pass of the table.
        adjustVerticalMargins();
    }
}
