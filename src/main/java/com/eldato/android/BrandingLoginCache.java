/*
 * Supplies login-screen branding values and images for a tenant, reading each one from a fixed
 * BrandingSpec when one is set and otherwise from the tenant's branding JSON through the inherited
 * getBrandingMetricValue. That JSON comes from Application's getBrandingLoginJSON by way of
 * retrieveBrandingJSON. Image URLs are resolved through viaTheFoodChain and loaded with
 * bitmapDrawableFromFile, and the value "none" means no image. getInstance serves one shared
 * object, while getPreferenceOnlyInstance builds a separate one that falls back to a spec from
 * CvFactory. setImageHeightAndWidth sizes an ImageView from a percentage of the usable screen
 * height, the image's intrinsic size and an optional up-scale cap.
 */
package com.eldato.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.widget.ImageView;

import com.eldato.android.library.v2.R;
import com.selnero.java.client.Application;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.json.JSONObject;

public class BrandingLoginCache extends AbstractBrandingCache {

	/**
	 * Created lazily on the first getInstance call and then returned to every caller.
	 */
	private static BrandingLoginCache fINSTANCE;

	/**
	 * When non-null, the image, color, placement, size and up-scale getters read only this spec,
	 * so a null spec field gives null instead of a JSON value; hasTopLogo and hasBottomLogo still
	 * also consult the JSON.
	 */
	private BrandingSpec fBrandingSpec;

	static public final String BACKGROUND = "backgroundURL";
	static public final String BACKGROUND_COLOR = "backgroundColor";
	static public final String BACKGROUND_PLACEMENT = "backgroundPlacement";
	static public final String BOTTOM_LOGO_MAX_UP_SCALE = "bottomLogoMaxUpScale";
	static public final String BOTTOM_LOGO_PLACEMENT = "bottomLogoPlacement";
	static public final String BOTTOM_LOGO_SIZE = "bottomLogoSize";
	static public final String BRANDING_VERSION = "version";
	static public final String CREDENTIALS_V_START = "credentialsVStart";
	static public final String FONT_COLOR = "fontColor";
	static public final String LOGO_BOTTOM = "bottomLogoURL";
	static public final String LOGO_TOP = "topLogoURL";
	static public final String TOP_LOGO_MAX_UP_SCALE = "topLogoMaxUpScale";
	static public final String TOP_LOGO_SIZE = "topLogoSize";
	/**
	 * The keys whose JSON values are image URLs, handed to the base class through
	 * getFoodChainCandidates.
	 */
	public static final String[] FOOD_CHAIN_CANDIDATES = {LOGO_TOP, LOGO_BOTTOM, BACKGROUND};

	public static BrandingLoginCache getInstance() {
		if (fINSTANCE == null)
			fINSTANCE = new BrandingLoginCache();
		return fINSTANCE;
	}
	
	/**
	 * The spec is still null when hasBranding runs, so the base-class check decides; without
	 * tenant branding, a CvFactory spec is installed and every spec-aware getter then reads from
	 * it.
	 */
	public static BrandingLoginCache getPreferenceOnlyInstance(String pTenantId) {
		BrandingLoginCache wAnswer = new BrandingLoginCache();
		wAnswer.setPreferenceOnly(true);
		if (!wAnswer.hasBranding(pTenantId))
			wAnswer.setBrandingSpec(CvFactory.getInstance().newBrandingSpec());
		return wAnswer;
	}

	/**
	 * Returns a multiplier capped at pMaxUpScaleToApply percent. For example, with requested 300,
	 * image 100 and cap 250, the need is 300%, so the result is 2.5; with a cap of 400 it is 3.0.
	 * A cap of 100 or less, or an image height of 0 or less, gives 1.0. The percentage is
	 * truncated to an int before dividing.
	 */
	private static double calcGrowthRatio(int pRequestedHeight, int pImageHeight, int pMaxUpScaleToApply) {
		double wAnswer = 1.0;
		if (pMaxUpScaleToApply <= 100 || pImageHeight <= 0)
			return wAnswer; // do nothing
		int wScaleUpNeeded = (int) ((((double) pRequestedHeight) / pImageHeight) * 100);
		if (wScaleUpNeeded > pMaxUpScaleToApply)
			wAnswer = ((double) pMaxUpScaleToApply) / 100;
		else
			wAnswer = ((double) wScaleUpNeeded) / 100;
		return wAnswer;
	}

	/**
	 * Writes the pixel width and height into the view's existing layout params, so the view must
	 * already have layout params and its drawable set.
	 */
	public static void setImageHeightAndWidth(Activity pActivity, ImageView pImageView, int pSize, Integer pMaxUpScale,
			int pAvailableHeight, String pTenantId) {
		Display wD = AndroidApplicationProvider.getInstance().getDisplay(pActivity);
		// The usable height excludes the header/footer size reported by the provider; pSize is a
		// percentage of it, and the result is then capped at pAvailableHeight.
		double wDisplayHeight = wD.getHeight() - AndroidApplicationProvider.getInstance().getDisplayHeaderFooterSize();
		double wDisplayWidth = wD.getWidth();
		double wRatio = ((double) pSize) / 100;
		double wRequestedHeight = wDisplayHeight * wRatio;
		wRequestedHeight = Math.min(pAvailableHeight, wRequestedHeight);
		// Now, the actual size...
		int wImageNativeHeight = 0;
		int wImageNativeWidth = 0;
		Drawable wDrawable = pImageView.getDrawable();
		if (wDrawable != null) {
			// Intrinsic sizes are treated as dip and converted to pixels; with no drawable, both
			// stay 0.
			wImageNativeHeight = dipToPixels(pActivity, wDrawable.getIntrinsicHeight());
			wImageNativeWidth = dipToPixels(pActivity, wDrawable.getIntrinsicWidth());
		}
		// If the height native is less than width native, then we need to scale down
		// the height based on width ratio.
		if (wImageNativeHeight < wImageNativeWidth) {
			wRatio = wDisplayWidth / wImageNativeWidth;
			wRequestedHeight = Math.min(wImageNativeHeight * wRatio, wRequestedHeight); // width rules!
		}
		// Now, apply padding..
		int wMinPad = dipToPixels(pActivity, 15);
		// Now, are we trying to scale up?
		int wHeight;
		int wWidth;
		// Growth happens only when a cap is given; with a null cap the else branch keeps the
		// height at or below native.
		if (wRequestedHeight > wImageNativeHeight && pMaxUpScale != null) {
			// we will scale up
			double wUpSizeRatio = calcGrowthRatio((int) wRequestedHeight, wImageNativeHeight, pMaxUpScale);
			wHeight = (int) (wImageNativeHeight * wUpSizeRatio);
			wWidth = (int) (wImageNativeWidth * wUpSizeRatio);
		} else {
			// we want to shrink
			wHeight = (int) Math.min(wRequestedHeight, wImageNativeHeight);
			// Now - the width is based on size ratio entirely.
			double wWidthRatio = wHeight / ((double) wImageNativeHeight);
			wWidth = (int) Math.min(wDisplayWidth, wImageNativeWidth * wWidthRatio);
		}
		// Are we too tall?
		if (wHeight > pAvailableHeight - (wMinPad * 2))
			wHeight = pAvailableHeight - (wMinPad * 2); // too big!
		// Are we too wide?
		if (wWidth > wDisplayWidth - (wMinPad * 2))
			wWidth = ((int) wDisplayWidth) - (wMinPad * 2);
		pImageView.getLayoutParams().width = wWidth;
		pImageView.getLayoutParams().height = wHeight;
	}
	
	/**
	 * Converts using the activity's display metrics and truncates the float result toward zero.
	 */
	public static int dipToPixels(Activity pActivity, int pDIP) {
		  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDIP, pActivity.getResources().getDisplayMetrics());
		}

	/**
	 * Loads each declared image at a 1x1 request and treats a null result as not cached, stopping
	 * at the first miss. It returns true when no image is declared.
	 */
	public boolean areAllImagesCached(Activity pActivity, String pTenantId) {
		boolean wAllGood = true;
		if (hasTopLogo(pActivity, pTenantId))
			wAllGood = getTopLogo(pActivity, pTenantId,1,1) != null;
		if (wAllGood && hasBottomLogo(pActivity, pTenantId))
			wAllGood = getBottomLogo(pActivity, pTenantId,1,1) != null;
		if (wAllGood && hasBackground(pActivity, pTenantId))
			wAllGood = getBackground(pActivity, pTenantId,1,1) != null;
		return wAllGood;
	}

	public Drawable getBackground(Activity pActivity, String pTenantId, int pWidth, int pHeight) {
		Drawable wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBackgroundImage() != null)
				wAnswer = pActivity.getResources().getDrawable(getBrandingSpec().getBackgroundImage());
		}
		else {
			String wUrl = (String) getBrandingMetricValue(pTenantId, BACKGROUND);
			// "none" gives null and "default" gives the bundled resource; any other value is
			// treated as a URL.
			if (wUrl != null && !wUrl.equals("none")) {
				if (wUrl.equals("default"))
					wAnswer = pActivity.getResources().getDrawable(R.drawable.background_default);
				else {
					String wOther = viaTheFoodChain(pTenantId, wUrl);
					// Higher resolution screens load the image at a reduced size
				    int wCutFactor = 1;
					if (AndroidApplicationProvider.getInstance().isHighResScreen())
					    wCutFactor = 4;
					else
					if (AndroidApplicationProvider.getInstance().isMedResScreen())
					    wCutFactor = 2;
					wAnswer = bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth/wCutFactor, pHeight/wCutFactor);
				}
			}
		}
		return wAnswer;
	}

	/**
	 * Any JSON value counts except "none", for which getBackground returns null.
	 */
	public boolean hasBackground(Activity pActivity, String pTenantId) {
		boolean wAnswer = false;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBackgroundImage() != null)
				wAnswer = true;
		}
		else
		if (getBrandingMetricValue(pTenantId, BACKGROUND) != null
				&& !"none".equals(getBrandingMetricValue(pTenantId, BACKGROUND)))
			wAnswer = true;
		else
			wAnswer = false;
		return wAnswer;
	}

	/**
	 * Spec colors are strings converted with DataAnnotation.toColorNumber, while JSON colors go
	 * through getBrandingMetricColorValue.
	 */
	public Integer getBackgroundColor(Activity pActivity, String pTenantId) {
		Integer wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBackgroundColor() != null)
				wAnswer = DataAnnotation.toColorNumber(getBrandingSpec().getBackgroundColor());
		}
		else
			wAnswer = getBrandingMetricColorValue(pActivity, pTenantId, BACKGROUND_COLOR);
		return wAnswer;
	}

	public String getBackgroundPlacement(Activity pActivity, String pTenantId) {
		String wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBackgroundPlacement() != null)
				wAnswer = getBrandingSpec().getBackgroundPlacement();
		}
		else
			wAnswer = (String) getBrandingMetricValue(pTenantId, BACKGROUND_PLACEMENT);
		return wAnswer;
	}

	public BrandingSpec getBrandingSpec() {
		return fBrandingSpec;
	}

	protected void setBrandingSpec(BrandingSpec pBrandingSpec) {
		fBrandingSpec = pBrandingSpec;
	}

	public Drawable getBottomLogo(Activity pActivity, String pTenantId, int pWidth, int pHeight) {
		Drawable wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBottomLogo() != null)
				wAnswer = pActivity.getResources().getDrawable(getBrandingSpec().getBottomLogo());
		}
		else {
		    // Unlike the background, there is no "default" value and no resolution cut; the size
		    // is passed through unchanged.
		    String wUrl = (String) getBrandingMetricValue(pTenantId, LOGO_BOTTOM);
		    if (wUrl != null && !wUrl.equals("none")) {
			    String wOther = viaTheFoodChain(pTenantId, wUrl);
     			wAnswer = bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth, pHeight);
		    }
		}
		return wAnswer;
	}

	/**
	 * Because of the ||, the JSON is checked even when a spec is set, so this can return true when
	 * getBottomLogo would return null.
	 */
	public boolean hasBottomLogo(Activity pActivity, String pTenantId) {
		Object wVal = getBrandingMetricValue(pTenantId, LOGO_BOTTOM);
		return getBrandingSpec() != null && getBrandingSpec().getBottomLogo() != null
				|| wVal != null && !"none".equals(wVal);
	}

	public String getBottomLogoPlacement(Activity pActivity, String pTenantId) {
		String wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBottomLogoPlacement() != null)
				wAnswer = getBrandingSpec().getBottomLogoPlacement();
		}
		else
			wAnswer = (String) getBrandingMetricValue(pTenantId, BOTTOM_LOGO_PLACEMENT);
		return wAnswer;
	}

	public Integer getBottomLogoMaxUpScale(Activity pActivity, String pTenantId) {
		Integer wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBottomLogoMaxUpScale() != null)
				wAnswer = getBrandingSpec().getBottomLogoMaxUpScale();
		}
		else
		    wAnswer = (Integer) getBrandingMetricValue(pTenantId, BOTTOM_LOGO_MAX_UP_SCALE);
		return wAnswer;
	}

	public Integer getBottomLogoSize(Activity pActivity, String pTenantId) {
		Integer wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getBottomLogoSize() != null)
				wAnswer = getBrandingSpec().getBottomLogoSize();
		}
		else
		    wAnswer = (Integer) getBrandingMetricValue(pTenantId, BOTTOM_LOGO_SIZE);
		return wAnswer;
	}

	public String getBrandingVersion(Activity pActivity, String pTenantId) {
		// Always read from the JSON, even when a spec is set.
		return (String) getBrandingMetricValue(pTenantId, BRANDING_VERSION);
	}

	public Integer getCredentialsVStart(Activity pActivity, String pTenantId) {
		// Always read from the JSON, regardless of the spec.
		return (Integer) getBrandingMetricValue(pTenantId, CREDENTIALS_V_START);
	}

	public Integer getFontColor(Activity pActivity, String pTenantId) {
		Integer wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getFontColor() != null)
				wAnswer = DataAnnotation.toColorNumber(getBrandingSpec().getFontColor());
		}
		else
			wAnswer = getBrandingMetricColorValue(pActivity, pTenantId, FONT_COLOR);
		return wAnswer;
	}

	@Override
	protected String fileNamePrefix() {
		// The base class receives this prefix for its file names, keeping login-branding files
		// apart.
		return "BrandedLogin-";
	}

	@Override
	protected String[] getFoodChainCandidates() {
		return FOOD_CHAIN_CANDIDATES;
	}

	public Drawable getTopLogo(Activity pActivity, String pTenantId, int pWidth, int pHeight) {
		Drawable wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getTopLogo() != null)
				wAnswer = pActivity.getResources().getDrawable(getBrandingSpec().getTopLogo());
		}
		else {
		    String wUrl = (String) getBrandingMetricValue(pTenantId, LOGO_TOP);
		    if (wUrl != null && !wUrl.equals("none")) {
			    String wOther = viaTheFoodChain(pTenantId, wUrl);
     			wAnswer = bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth, pHeight);
		    }
		}
		return wAnswer;
	}

	@Override
	public boolean hasBranding(String pTenantId) {
		// A set spec counts as branding without asking the base class.
		if (getBrandingSpec() != null)
			return true;
		else
			return super.hasBranding(pTenantId);
	}

	public boolean hasTopLogo(Activity pActivity, String pTenantId) {
		Object wVal = getBrandingMetricValue(pTenantId, LOGO_TOP);
		// The same rule as hasBottomLogo: either a spec logo or a JSON value other than "none"
		// counts.
		return getBrandingSpec() != null && getBrandingSpec().getTopLogo() != null
				|| wVal != null && !"none".equals(wVal);
	}

	public Integer getTopLogoMaxUpScale(Activity pActivity, String pTenantId) {
		Integer wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getTopLogoMaxUpScale() != null)
				wAnswer = getBrandingSpec().getTopLogoMaxUpScale();
		}
		else
		    wAnswer = (Integer) getBrandingMetricValue(pTenantId, TOP_LOGO_MAX_UP_SCALE);
		return wAnswer;
	}

	public Integer getTopLogoSize(Activity pActivity, String pTenantId) {
		Integer wAnswer = null;
		if (getBrandingSpec() != null) {
			if (getBrandingSpec().getTopLogoSize() != null)
				wAnswer = getBrandingSpec().getTopLogoSize();
		}
		else
		    wAnswer = (Integer) getBrandingMetricValue(pTenantId, TOP_LOGO_SIZE);
		return wAnswer;
	}

	@Override
	public
	void resetCache() {
		super.resetCache();
	}

	@Override
	protected JSONObject retrieveBrandingJSON(String pTenantId, Application.BrandingSource pSource) {
		// The base class fetches its JSON through this method, so this is where the login branding
		// source is chosen.
		return Application.getInstance().getBrandingLoginJSON(pTenantId, pSource);
	}

}
