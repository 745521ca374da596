/*
 * Shows the home screen: one launcher page per workbench from the home controller in a swipeable
 * pager, framed by tenant branding (background color or image, top and bottom logos) from the
 * launcher branding cache. onCreate finds the views and calls initPanel, which either shows the
 * startup error dialog when there are no workbenches or builds one LauncherPanelFragment per
 * workbench and wires the title indicator. onResume applies branding and restores the pager page
 * that onPause stored in the intent. A global layout listener, registered in onResume and removed
 * in onPause, keeps the pager's margins and height matched to the logo and indicator sizes. The
 * fReleased flag tracks whether branding images are currently released, and configuration changes
 * only re-layout while branding is applied.
 */
package com.eldato.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.BrandingLauncherCache;
import com.eldato.android.BrandingLoginCache;
import com.eldato.android.CvFirebaseMessagingService;
import com.eldato.android.fragment.CvDialogFragment;
import com.eldato.android.fragment.LauncherPanelFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.ConsoleTrigger;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.HomeActivityV2;
import com.eldato.android.view.controller.AndHomeController;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSWorkbench;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;
import java.util.Vector;

public class HomeActivity extends CvAbstractFragmentActivity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Key for the current pager page, used both in the saved-instance bundle and as the intent
	 * extra written in onPause.
	 */
	private static final String PAGER_STATE = "PAGER_STATE";

	/**
	 * Dialog id passed to showDialog by initPanel and matched in onCreateDialog.
	 */
	private static final int STARTUP_ERRORS = 1;

	/**
	 * Each size helper has a no-argument form that fetches the application context and forwards
	 * it; the sizes are fixed dp values (launcher 250, annotation 50, map annotation 32) converted
	 * to pixels by DisplayUtil.
	 */
	public static int idealLauncherSize() {
		return idealLauncherSize(AndroidApplicationProvider.getInstance().getContext());
	}

	public static int idealLauncherSize(Context pContext) {
		return DisplayUtil.dpToPixels(250);
	}

	public static int idealAnnotationSize() {
		return idealAnnotationSize(AndroidApplicationProvider.getInstance().getContext());
	}

	public static int idealAnnotationSize(Context pContext) {
		return DisplayUtil.dpToPixels(50);
	}

	public static int idealMapAnnotationSize() {
		return idealMapAnnotationSize(AndroidApplicationProvider.getInstance().getContext());
	}

	public static int idealMapAnnotationSize(Context pContext) {
		return DisplayUtil.dpToPixels(32);
	}

	/**
	 * Callers that need an Intent target for the home screen get the V2 subclass rather than this
	 * class.
	 */
	public static Class<? extends HomeActivity> intentClass() {
		return HomeActivityV2.class;
	}

	private ImageView cBackgroundImage;
	private ImageView cBottomLogoImage;
	private FrameLayout cMainViewColor;
	private MenuItem cMenuNotificationsLauncher;
	private TitlePageIndicator cPageIndicator;

	private ImageView cTopLogoImage;
	private ViewPager cViewPager;
	/**
	 * Logo sizes are percentages of display height, reset to 0 at the start of each branding pass
	 * so that an absent logo counts as size 0; the up-scale limits stay null when the tenant has
	 * none.
	 */
	private Integer fBottomLogoSize;
	private Integer fBottomLogoUpScale;
	private ConsoleTrigger fConsoleTrigger;
	/**
	 * Created in onStart and cleared in onStop; onResume registers it on the pager's tree observer
	 * and onPause removes it, so layout passes reach adjustLayouts only while resumed.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener fOnGlobalLayoutListener;
	/**
	 * Page index read from the saved bundle in onCreate or from the intent extra in onResume.
	 */
	private Integer fPagePosition;
	/**
	 * True initially and after releaseImages, false once performBranding runs; while true,
	 * onConfigurationChanged does nothing.
	 */
	private boolean fReleased;
	/**
	 * Tile color read in initPanel and reused by performBranding to color the page indicator text.
	 */
	private Integer fTileColor = null;

	private Integer fTopLogoSize;
	private Integer fTopLogoUpScale;

	public HomeActivity() {
		super();
		// Starting as released keeps a configuration change before the first branding pass from
		// laying out views that have no branding yet.
		fReleased = true;
	}

	/**
	 * Returns null while the controller still holds startup errors or has no workbench with this
	 * id; otherwise returns that workbench's launch actions.
	 */
	public List<WSWorkbenchLaunchAction> getLaunchActions(String pId) {
		List<WSWorkbenchLaunchAction> wLaunchActions = null;
		if (this.getHomeController().getStartupErrors() == null && this.getHomeController().getWorkbench(pId) != null)
			wLaunchActions = this.getWorkbench(pId).getActions();
		return wLaunchActions;
	}

	public WSWorkbench getWorkbench(String pId) {
		return this.getHomeController().getWorkbench(pId);
	}

	public void handleSessionNotFound() {
		this.getUtil().finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.getUtil().finish();
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		// While images are released the change is ignored here; the next onResume runs
		// performBranding, which ends with adjustLayouts.
		if (!fReleased) {
			adjustLayouts();
			refreshUi();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fConsoleTrigger = new ConsoleTrigger(this, 3);

		// Without a util, or when it reports a crash-out, the activity finishes before any window
		// feature or content view is set.
		if (this.getUtil() == null || this.getUtil().isCrashOut()) {
			this.getActivity().finish();
			return;
		}

		// Window features must be requested before setContentView; the action bar is needed only
		// to host the notifications menu item, otherwise the title bar is dropped.
		if (this.getAndroidApplicationProvider().hasNotificationsLauncher())
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		else
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_home);

		if (this.getAndroidApplicationProvider().hasNotificationsLauncher())
		{
			// A transparent logo (color 0) and an empty title leave the action bar showing only
			// its menu items.
			getActionBar().setLogo(new ColorDrawable(0));
			getActionBar().setTitle("");
		}

		this.cMainViewColor = (FrameLayout) this.findViewById(R.id.cMainViewColor);
		this.cBackgroundImage = (ImageView) this.findViewById(R.id.cBackgroundImage);
		this.cBottomLogoImage = (ImageView) this.findViewById(R.id.cBottomLogoImage);
		this.cTopLogoImage = (ImageView) this.findViewById(R.id.cTopLogoImage);
		this.cViewPager = (ViewPager) this.findViewById(R.id.cViewPager);

		// Restores the page saved by onSaveInstanceState; getInt yields 0 when the key is absent.
		if (savedInstanceState != null) {
			this.fPagePosition = (Integer) savedInstanceState.getInt(HomeActivity.PAGER_STATE);
		}

		if (fConsoleTrigger.isTriggerable()) {
			this.cTopLogoImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Open the app console once the tap trigger fires.
					if (fConsoleTrigger.isTriggered())
						getAndroidApplicationProvider().openAppConsole();
				}
			});
		}

		// Runs after the pager lookup because initPanel sets the adapter on cViewPager.
		this.initPanel();
	}

	@Override
	public Dialog onCreateDialog(int pDialogId) {
		Dialog wAnswer;
		// Messages are joined with newlines and no trailing one, so ["A", "B"] becomes "A\nB"; a
		// null list gives a single generic message.
		if (pDialogId == HomeActivity.STARTUP_ERRORS) {
			StringBuilder wSB = new StringBuilder();
			String[] wMessages = this.getHomeController().getStartupErrors();
			if (wMessages == null)
				wMessages = new String[] { "Unidentified startup error" };
			for (int wI = 0; wI < wMessages.length; wI++) {
				wSB.append(wMessages[wI]);
				if (wI < wMessages.length - 1)
					wSB.append('\n');
			}
			AlertDialog.Builder wAB = new AlertDialog.Builder(this.getActivity()).setIcon(R.drawable.options)
					.setTitle("Error");

			// Retry is offered only when the controller allows it; it reloads the workbench and
			// rebuilds the panel. Return always finishes the activity.
			if (this.getHomeController().getStartupErrorsAllowRetry()) {
				wAB.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						performRefresh();
					}
				});
			}
			wAB.setNegativeButton("Return", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getUtil().finish();
				}
			}).setMessage(wSB.toString());
			wAnswer = wAB.create();
		} else {
			wAnswer = super.onCreateDialog(pDialogId);
		}
		return wAnswer;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		// The item is added only when a notifications launcher exists, matching the action bar
		// request in onCreate; otherwise cMenuNotificationsLauncher stays null.
		if (this.getAndroidApplicationProvider().hasNotificationsLauncher()) {
			this.cMenuNotificationsLauncher = pMenu.add("Notifications");
			CvFirebaseMessagingService.setMenuIcon(this, this.cMenuNotificationsLauncher);
			this.cMenuNotificationsLauncher.setOnMenuItemClickListener(this);

			this.cMenuNotificationsLauncher.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;
		// Matched by identity against the stored item; any other item returns false and is left to
		// other handlers.
		if (pMenuItem == this.cMenuNotificationsLauncher) {
			this.getAndroidApplicationProvider().launchNotificaitonsLauncher();
			wHandled = true;
		}
		return wHandled;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Every global layout pass goes to onCvLayout, so the pager follows size changes of the
		// logos and indicator.
		fOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				HomeActivity.this.onCvLayout();
			}
		};
	}

	@Override
	public void onStop() {
		super.onStop();
		fOnGlobalLayoutListener = null;
	}

	@Override
	protected Runnable getBackRunnable() {
		// Logs off and requests a garbage collection; any throwable is shown through AndroidHelper
		// instead of being thrown on.
		return new Runnable() {
			public void run() {
				try {
					getCvApplication().logoff();
					System.gc();
				} catch (Throwable wThrowable) {
					AndroidHelper.displayError(wThrowable);
				}
			}
		};
	}

	@Override
	protected Runnable getBackRunnableUi() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseImages();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pager is null when onCreate returned early, before the views were looked up.
		if (this.cViewPager != null) {
			this.cViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this.fOnGlobalLayoutListener);
		}
		releaseImages();

		if (this.cViewPager != null) {
			// Storing the page in the activity's own intent lets onResume restore it even when no
			// saved-instance bundle is delivered.
			this.getIntent().putExtra(HomeActivity.PAGER_STATE, this.cViewPager.getCurrentItem());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A finishing activity skips listener registration and branding, which need the views from
		// onCreate.
		if (this.isFinishing())
			return;

		this.cViewPager.getViewTreeObserver().addOnGlobalLayoutListener(this.fOnGlobalLayoutListener);
		this.performBranding();
		// get the intent extra so that you can set the current index
		// of the view pager.
		Bundle wBundle = this.getIntent().getExtras();
		// A default of -1 tells an absent extra apart from a stored page 0.
		if (wBundle != null && wBundle.getInt(PAGER_STATE, -1) != -1) {
			this.fPagePosition = (Integer) this.getIntent().getExtras().getInt(HomeActivity.PAGER_STATE, -1);
			this.cViewPager.setCurrentItem(this.fPagePosition.intValue());
		}
		this.getHomeController().launchInitialLauncher();

		// Update the notifications menu icon.
		CvFirebaseMessagingService.setMenuIcon(this, this.cMenuNotificationsLauncher);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (this.cViewPager != null) {
			outState.putInt(HomeActivity.PAGER_STATE, Integer.valueOf(this.cViewPager.getCurrentItem()));
		}
	}

	/**
	 * Top padding is the top logo height plus twice its top margin, plus the indicator height when
	 * there are several workbenches; bottom padding is the bottom logo height plus twice its top
	 * margin. Example: main view 1000, top logo 120 with margin 10 gives 140, indicator 40 makes
	 * 180, bottom logo 80 with margin 5 gives 90, so the pager height is 730.
	 */
	private void adjustLayouts() {
		int wTopPad = 0;
		int wBottomPad = 0;
		FrameLayout.LayoutParams wLP = (FrameLayout.LayoutParams) this.cViewPager.getLayoutParams();
		if (this.cTopLogoImage.getVisibility() == View.VISIBLE) {
			this.assignLogoLayout(this.cTopLogoImage, this.fTopLogoSize, this.fTopLogoUpScale);
			wTopPad = this.cTopLogoImage.getLayoutParams().height
					+ ((FrameLayout.LayoutParams) this.cTopLogoImage.getLayoutParams()).topMargin * 2;
		}
		AndHomeController wC = this.getHomeController();
		List<WSWorkbench> wWBL = wC.getWorkbenches();
		if (wWBL.size() > 1) {
			((FrameLayout.LayoutParams) this.cPageIndicator.getLayoutParams()).topMargin = wTopPad;
			wTopPad += this.cPageIndicator.getHeight();
		}
		if (this.cBottomLogoImage.getVisibility() == View.VISIBLE) {
			this.assignLogoLayout(this.cBottomLogoImage, this.fBottomLogoSize, this.fBottomLogoUpScale);
			wBottomPad = this.cBottomLogoImage.getLayoutParams().height
					+ ((FrameLayout.LayoutParams) this.cBottomLogoImage.getLayoutParams()).topMargin * 2;
		}
		int wNewHeight = this.cMainViewColor.getHeight() - wTopPad - wBottomPad;
		// Parameters are reset only on a real change: setLayoutParams requests a new layout, which
		// fires the global layout listener again, and an unconditional reset would repeat forever.
		if (wLP.topMargin != wTopPad || wLP.bottomMargin != wBottomPad || wLP.height != wNewHeight) {
			wLP.setMargins(0, wTopPad, 0, wBottomPad);
			wLP.height = wNewHeight;
			this.cViewPager.setLayoutParams(wLP);
		}
	}

	private void assignLogoLayout(ImageView pImageView, Integer pSize, Integer pMaxUpScale) {
		// Sizing is delegated to BrandingLoginCache with the percentage size, the up-scale limit
		// and the current login tenant.
		BrandingLoginCache.setImageHeightAndWidth(this, pImageView, pSize, pMaxUpScale, 10000, this.getCvApplication().getLoginTenant());
	}

	@SuppressWarnings("deprecation")
	private void applyBackgroundDrawable(ImageView pView,  Drawable pDrawable) {
		// setBackgroundDrawable is deprecated; wrapping it keeps the suppression on this one
		// method.
		pView.setBackgroundDrawable(pDrawable);
	}

	private void applyLogoGravity(ImageView pLogoImage, String pPlacement, int pVertGravity) {
		FrameLayout.LayoutParams wLP = (FrameLayout.LayoutParams) pLogoImage.getLayoutParams();
		// Null or "center" centers horizontally, "left" and "right" align to that side, and any
		// other value keeps the current gravity; the vertical part (TOP or BOTTOM) is ORed in.
		if (pPlacement == null || pPlacement.equals("center")) {
			wLP.gravity = Gravity.CENTER_HORIZONTAL | pVertGravity;
		} else if (pPlacement.equals("left")) {
			wLP.gravity = Gravity.LEFT | pVertGravity;
		} else if (pPlacement.equals("right")) {
			wLP.gravity = Gravity.RIGHT | pVertGravity;
		}
		pLogoImage.setLayoutParams(wLP);
	}

	private AndHomeController getHomeController() {
		// Assumes the util's view controller is an AndHomeController.
		return (AndHomeController) this.getUtil().getViewController();
	}

	private void initPanel() {
		// With no workbenches only the error dialog is shown and no adapter is set.
		if (this.getHomeController().getWorkbenches().size() == 0)
			this.showDialog(STARTUP_ERRORS);
		else {
			List<CvDialogFragment> wFragments = new Vector<CvDialogFragment>();
			LauncherPanelFragment wF;
			int wCurrentPage;
			// The current page is read before a new adapter replaces the old one, so a rebuild
			// after Retry or a configuration change returns to the same page.
			if (this.cViewPager == null) {
				wCurrentPage = 0;
			} else {
				wCurrentPage = this.cViewPager.getCurrentItem();
			}
			String wTenantId = this.getCvApplication().getLoginTenant();
			BrandingLauncherCache wBLC = BrandingLauncherCache.getInstance();
			Integer wFontColor = null;
			Integer wTileSizeS = null;
			Integer wTileSizeM = null;
			Integer wTileSizeL = null;
			boolean wImageIsTile = false;
			Float wTileAlpha = null;

			// Branding values are optional: if the cache throws, values read so far are kept, the
			// rest stay null or false, and the fragments are still built.
			try {
				wFontColor = wBLC.getFontColor(this, wTenantId);
				fTileColor = wBLC.getTileColor(this, wTenantId);
				wTileSizeS = wBLC.getTileSizeS(this, wTenantId);
				wTileSizeM = wBLC.getTileSizeM(this, wTenantId);
				wTileSizeL = wBLC.getTileSizeL(this, wTenantId);
				wImageIsTile = wBLC.getImageIsTile(this, wTenantId);
				wTileAlpha = wBLC.getTileAlpha(this, wTenantId);
			} catch (Exception wExc) {
				wExc.printStackTrace();
			}
			for (WSWorkbench wWB : this.getHomeController().getWorkbenches()) {
				wF = new LauncherPanelFragment();
				wF.initializeWith(this.getUtil(), wWB.getId(), wWB.getName(), fTileColor, wTileAlpha, wTileSizeS, wTileSizeM,
						wTileSizeL, wImageIsTile, wFontColor);				
				wFragments.add(wF);
			}
			LauncherPagerAdapter wPagerAdapter = new LauncherPagerAdapter(
					this.getSupportFragmentManager(), wFragments);
			this.cViewPager.setAdapter(wPagerAdapter);

			this.cPageIndicator = (TitlePageIndicator) this.findViewById(R.id.cIndicator);
			// One page needs no indicator; adjustLayouts likewise reserves indicator space only
			// for more than one workbench.
			if (wFragments.size() <= 1) {

				// remove the indicator
				this.cPageIndicator.setVisibility(View.GONE);
			} else {
				this.cPageIndicator.setVisibility(View.VISIBLE);
				this.cPageIndicator.setViewPager(this.cViewPager);
				// Support global style for launcher icons text color
				if (GlobalGML.getWorkbenchSelectorTextColor() != null) {
					cPageIndicator.setTextColor(GlobalGML.getWorkbenchSelectorTextColor());
					cPageIndicator.setSelectedColor(GlobalGML.getWorkbenchSelectorTextColor());
				}
				// Support global style for launcher icons indicator colors
				if (GlobalGML.getWorkbenchSelectorIndicatorColor() != null) {
					cPageIndicator.setFooterColor(GlobalGML.getWorkbenchSelectorIndicatorColor());
				}
				this.cViewPager.setCurrentItem(wCurrentPage);
			}
		}
		// Cleared once the panel or the error dialog is set up, so getLaunchActions can return
		// actions afterwards.
		this.getHomeController().clearStartupErrors();
	}

	private void onCvLayout() {
		this.adjustLayouts();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void performBranding() {
		// Old bitmaps are released first; fReleased is then set false so configuration changes can
		// re-layout again.
		this.releaseImages();
		this.fReleased = false;
		String wTenantId;
		BrandingLauncherCache wBLC;
		Drawable wDrawable;
		String wPlacement;
		Float wBA;
		wBLC = BrandingLauncherCache.getInstance();
		wTenantId = this.getCvApplication().getLoginTenant();
		// make sure the logo sizes are taken care of, in case there
		// aren't any logos.
		this.fTopLogoSize = Integer.valueOf(0);
		this.fBottomLogoSize = Integer.valueOf(0);
		this.fTopLogoUpScale = null;
		this.fBottomLogoUpScale = null;

		// set up the background colors.

		if (fTileColor != null && GlobalGML.getWorkbenchSelectorTextColor() == null) {
			cPageIndicator.setTextColor(fTileColor);
			cPageIndicator.setSelectedColor(fTileColor);
		}
		
		// Without a branded color the main view is transparent (0).
		if (wBLC.getBackgroundColor(this, wTenantId) != null) {
			this.cMainViewColor.setBackgroundColor(wBLC.getBackgroundColor(this, wTenantId));
		} else {
			this.cMainViewColor.setBackgroundColor(0);
		}

		Display wD = this.getAndroidApplicationProvider().getDisplay(this);

		if (wBLC.hasBackground(this, wTenantId)) {
			wDrawable = wBLC.getBackground(this, wTenantId, wD.getWidth(), wD.getHeight());

			wPlacement = wBLC.getBackgroundPlacement(this, wTenantId);
			// Placement choices: null or "stretch" sets the drawable as the view background;
			// "tile" repeats it in both directions, bitmaps only; "fit" shows it as image content
			// with adjusted bounds; "fill" shows it scaled with CENTER_CROP. Other values change
			// nothing.
			if (wPlacement == null || wPlacement.equals("stretch")) {
				this.cBackgroundImage.setImageDrawable(null);
				this.applyBackgroundDrawable(this.cBackgroundImage, wDrawable);
			} else if (wPlacement.equals("tile")) {
				if (wDrawable instanceof BitmapDrawable) {
					this.cBackgroundImage.setImageDrawable(null);
					this.applyBackgroundDrawable(this.cBackgroundImage, wDrawable);
					((BitmapDrawable) wDrawable).setTileModeXY(Shader.TileMode.REPEAT,
							Shader.TileMode.REPEAT);
					this.applyBackgroundDrawable(this.cBackgroundImage, wDrawable);
				}
			} else if (wPlacement.equals("fit")) {
				this.cBackgroundImage.setImageDrawable(wDrawable);
				this.applyBackgroundDrawable(this.cBackgroundImage, null);
				this.cBackgroundImage.setAdjustViewBounds(true);
			} else if (wPlacement.equals("fill")) {
				this.cBackgroundImage.setImageDrawable(wDrawable);
				this.cBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.applyBackgroundDrawable(this.cBackgroundImage, null);
			}
			wBA = wBLC.getBackgroundAlpha(this, wTenantId);
			// View.setAlpha exists only from Honeycomb onward, hence the version check.
			if (wBA != null && AndroidApplicationProvider.isOsHoneycombOrGreater())
				this.cBackgroundImage.setAlpha(wBA.floatValue());
		} else {
			this.cBackgroundImage.setVisibility(View.GONE);
		}

		if (wBLC.hasTopLogo(this, wTenantId)) {
			this.fTopLogoSize = wBLC.getTopLogoSize(this, wTenantId);
			// Defaults to 20 percent of display height; on a 1920 px display the ratio 0.2
			// requests a 384 px logo.
			this.fTopLogoSize = this.fTopLogoSize == null ? 20 : this.fTopLogoSize.intValue();
			double wRatio = this.fTopLogoSize.intValue() / 100.0;
			int wRequestedHeight = (int) (this.getAndroidApplicationProvider().getDisplay().getHeight() * wRatio);
			this.cTopLogoImage.setImageDrawable(wBLC.getTopLogo(this, wTenantId, wD.getWidth(), wRequestedHeight));
			this.cTopLogoImage.setVisibility(View.VISIBLE);
			this.fTopLogoUpScale = wBLC.getTopLogoMaxUpScale(this, wTenantId);
			wPlacement = wBLC.getTopLogoPlacement(this, wTenantId);
			this.applyLogoGravity(this.cTopLogoImage, wPlacement, Gravity.TOP);
		} else {
			this.cTopLogoImage.setVisibility(View.GONE);
		}

		if (wBLC.hasBottomLogo(this, wTenantId)) {
			this.fBottomLogoSize = wBLC.getBottomLogoSize(this, wTenantId);
			// Defaults to 15 percent; on a 1920 px display this requests 288 px.
			this.fBottomLogoSize = this.fBottomLogoSize == null ? 15
					: this.fBottomLogoSize.intValue();
			double wRatio = this.fBottomLogoSize.intValue() / 100.0;
			int wRequestedHeight = (int) (this.getAndroidApplicationProvider().getDisplay().getHeight() * wRatio);
			this.cBottomLogoImage.setImageDrawable(wBLC.getBottomLogo(this, wTenantId, wD.getWidth(), wRequestedHeight));
			this.cBottomLogoImage.setVisibility(View.VISIBLE);
			this.fBottomLogoUpScale = wBLC.getBottomLogoMaxUpScale(this, wTenantId);
			wPlacement = wBLC.getBottomLogoPlacement(this, wTenantId);
			this.applyLogoGravity(this.cBottomLogoImage, wPlacement, Gravity.BOTTOM);
		} else {
			this.cBottomLogoImage.setVisibility(View.GONE);
		}
		// Layout is recomputed once logo visibility and sizes are known.
		this.adjustLayouts();
	}

	private void performRefresh() {
		// A load failure is stored as startup errors instead of being thrown, so the rebuild in
		// wRUI can show the error dialog again when no workbenches were loaded.
		Runnable wR = new Runnable() {
			public void run() {
				try {
					getHomeController().loadWorkbench();
				} catch (Throwable wThrowable) {
					getHomeController().setStartupErrors(wThrowable);
				}
			}
		};
		Runnable wRUI = new Runnable() {
			public void run() {
				try {
					refreshUi();
				} catch (Throwable wThrowable) {
					AndroidHelper.displayError(wThrowable);
				}
			}
		};
		// Loading runs as wR and the panel rebuild as wRUI through doWithStatus, labelled as
		// refreshing the home page.
		AndroidHelper.doWithStatus(wR, wRUI, "Home Page", AndroidHelper.REFRESHING);
	}

	private void refreshUi() {
		// The panel is rebuilt only while a controller exists and its view is not closed.
		if (this.getHomeController() != null && !this.getHomeController().isClosedView()) {
			this.initPanel();
		} 
	}

	private void releaseImages() {
		// Marked released before the images are freed, so onConfigurationChanged stops laying out
		// at once.
		fReleased = true;
		BitmapUtil.releaseImageView(cBackgroundImage);
		BitmapUtil.releaseImageView(cBottomLogoImage);
		BitmapUtil.releaseImageView(cTopLogoImage);
	}

	/**
	 * Adapter over the fixed fragment list built in initPanel; page titles come from each
	 * fragment's getTitle and are shown by the title indicator.
	 */
	public class LauncherPagerAdapter extends FragmentStatePagerAdapter {

		private List<CvDialogFragment> fFragments;

		public LauncherPagerAdapter(FragmentManager pFM, List<CvDialogFragment> pFragments) {
			super(pFM);
			this.fFragments = pFragments;
		}

		@Override
		public int getCount() {
			return this.fFragments.size();
		}

		@Override
		public Fragment getItem(int pPosition) {
			return this.fFragments.get(pPosition);
		}

		public CharSequence getPageTitle(int position) {
			return this.fFragments.get(position).getTitle();
		}
	}
}
