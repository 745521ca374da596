/*
 * Reads per-tenant launcher branding values, such as logo and background image URLs, colors,
 * alphas, placements and sizes, from branding metrics held by AbstractBrandingCache, and turns
 * image URLs into Drawables. Each image getter first asks the BrandingLoginCache singleton whether
 * it already holds a file for that URL and decodes from there. Only when it does not does the
 * getter resolve the file through its own viaTheFoodChain. Most scalar getters cast the stored
 * metric straight to the expected type, so a value stored with another type throws
 * ClassCastException. resetCache clears the base cache and the three Drawable fields together.
 */
package com.eldato.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.eldato.android.library.v2.R;
import com.selnero.java.client.Application;
import com.selnero.json.JSONObject;

public class BrandingLauncherCache extends AbstractBrandingCache {

    /**
     * Each key below is a name looked up in the tenant's launcher branding metrics.
     */
    public static final String BACKGROUND = "backgroundURL";

    public static final String BACKGROUND_ALPHA = "backgroundAlpha";

    public static final String BACKGROUND_COLOR = "backgroundColor";

    public static final String BACKGROUND_PLACEMENT = "backgroundPlacement";

    public static final String BOTTOM_LOGO_MAX_UP_SCALE = "bottomLogoMaxUpScale";

    public static final String BOTTOM_LOGO_PLACEMENT = "bottomLogoPlacement";

    public static final String BOTTOM_LOGO_SIZE = "bottomLogoSize";

    public static final String BRANDING_VERSION = "version";

    public static final String FONT_COLOR = "fontColor";

    public static final String IMAGE_IS_TILE = "imageIsTile";

    public static final String LOGO_BOTTOM = "bottomLogoURL";

    public static final String LOGO_TOP = "topLogoURL";

    public static final String TILE_ALPHA = "tileAlpha";

    public static final String TILE_COLOR = "tileColor";

    public static final String TILE_SIZE_L = "tileSizeL";

    public static final String TILE_SIZE_M = "tileSizeM";

    public static final String TILE_SIZE_S = "tileSizeS";

    public static final String TOP_LOGO_MAX_UP_SCALE = "topLogoMaxUpScale";

    public static final String TOP_LOGO_PLACEMENT = "topLogoPlacement";

    public static final String TOP_LOGO_SIZE = "topLogoSize";

    /**
     * These are the keys whose values are image URLs; getFoodChainCandidates hands this array to
     * the base class.
     */
    public static final String[] FOOD_CHAIN_CANDIDATES = {LOGO_TOP, LOGO_BOTTOM, BACKGROUND};

    private static BrandingLauncherCache fINSTANCE = null;

    /**
     * The first call lazily creates one shared instance. The constructor stays public, so new
     * BrandingLauncherCache() yields a separate instance with its own Drawable fields.
     */
    public static BrandingLauncherCache getInstance() {
        if (fINSTANCE == null) fINSTANCE = new BrandingLauncherCache();
        return fINSTANCE;
    }

    /**
     * The image getters decode only while the matching field is null, and resetCache sets all
     * three back to null.
     */
    private Drawable fBackground;

    private Drawable fBottomLogo;

    private Drawable fTopLogo;

    public BrandingLauncherCache() {
        super();
    }

    /**
     * Checks each configured image in the order top logo, bottom logo, background by decoding it
     * at 1x1, and stops at the first one whose decode returns null. An image whose URL is missing
     * or none is skipped, so a tenant with no images gives true. For example, a top logo that is
     * set but decodes to null makes the result false without touching the other two.
     */
    public boolean areAllImagesCached(Activity pActivity, String pTenantId) {
        boolean wAllGood = true;
        if (hasTopLogo(pActivity, pTenantId)) {
            wAllGood = (getTopLogo(pActivity, pTenantId, 1, 1) != null);
        }
        if (wAllGood) {
            if (hasBottomLogo(pActivity, pTenantId)) {
                wAllGood = (getBottomLogo(pActivity, pTenantId, 1, 1) != null);
            }
        }
        if (wAllGood) {
            if (hasBackground(pActivity, pTenantId)) {
                wAllGood = (getBackground(pActivity, pTenantId, 1, 1) != null);
            }
        }
        return wAllGood;
    }

    /**
     * Returns null when the URL metric is missing or equals none, or when fBackground is already
     * non-null. The value default maps to the bundled background_default resource, with no scaling
     * or file lookup.
     */
    public Drawable getBackground(Activity pActivity, String pTenantId, int pWidth, int pHeight) {
        Drawable wAnswer = null;
        if (fBackground == null) {
            String wUrl = (String) getBrandingMetricValue(pTenantId, BACKGROUND);
            if (wUrl == null || wUrl.equals("none")) return null;

            if (wUrl.equals("default")) {
                // test for the default, this doesn't change
                wAnswer = pActivity.getResources().getDrawable(R.drawable.background_default);
            } else {
                // Scale the image down further on higher resolution screens
                int wCutFactor = 1;
                // Example: a 1080x1920 request is divided by 4 to 270x480 when isHighResScreen is
                // true, or by 2 to 540x960 when isMedResScreen is true; otherwise it is left as
                // is. Integer division drops any remainder.
                if (AndroidApplicationProvider.getInstance().isHighResScreen())
                    wCutFactor = 4;
                else if (AndroidApplicationProvider.getInstance().isMedResScreen())
                    wCutFactor = 2;
                // Have we already cached the source?
                BrandingLoginCache wBC = BrandingLoginCache.getInstance();
                // The login cache is tried first so that a file it already holds for the same URL
                // is reused. A non-null name means the image is decoded from that cache's file.
                String wOther = wBC.viaTheFoodChain(pTenantId, wUrl);
                if (wOther != null) {
                    wAnswer = wBC.bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth / wCutFactor, pHeight / wCutFactor);
                } else {
                    // Otherwise this cache resolves the file itself and decodes it at the same
                    // reduced size.
                    wOther = viaTheFoodChain(pTenantId, wUrl);
                    wAnswer = bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth / wCutFactor, pHeight / wCutFactor);
                }
            }
        }
        return wAnswer;
    }

    /**
     * Present means any non-null value other than the string none; hasTopLogo and hasBottomLogo
     * use the same test.
     */
    public boolean hasBackground(Activity pActivity, String pTenantId) {
        Object wVal = getBrandingMetricValue(pTenantId, BACKGROUND);
        return wVal != null && !"none".equals(wVal);
    }

    /**
     * The stored alpha must be a Double. A missing value gives null, and otherwise the result is
     * narrowed to float, so 0.5 becomes 0.5f.
     */
    public Float getBackgroundAlpha(Activity pActivity, String pTenantId) {
        Double wT = (Double) getBrandingMetricValue(pTenantId, BACKGROUND_ALPHA);
        if (wT == null) return null;
        return wT.floatValue();
    }

    /**
     * Color parsing is delegated to the base class's getBrandingMetricColorValue, which also
     * receives the activity.
     */
    public Integer getBackgroundColor(Activity pActivity, String pTenantId) {
        return getBrandingMetricColorValue(pActivity, pTenantId, BACKGROUND_COLOR);
    }

    public String getBackgroundPlacement(Activity pActivity, String pTenantId) {
        return (String) getBrandingMetricValue(pTenantId, BACKGROUND_PLACEMENT);
    }

    /**
     * Uses the same lookup order as getBackground, but the requested width and height are passed
     * on unchanged whatever the screen density.
     */
    public Drawable getBottomLogo(Activity pActivity, String pTenantId, int pWidth, int pHeight) {
        Drawable wAnswer = null;
        if (fBottomLogo == null) {
            String wUrl = (String) getBrandingMetricValue(pTenantId, LOGO_BOTTOM);
            if (wUrl == null || wUrl.equals("none")) return null;
            BrandingLoginCache wBC = BrandingLoginCache.getInstance();
            String wOther = wBC.viaTheFoodChain(pTenantId, wUrl);
            if (wOther != null) {
                wAnswer = wBC.bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth, pHeight);
            } else {
                wOther = viaTheFoodChain(pTenantId, wUrl);
                wAnswer = bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth, pHeight);

            }
        }
        return wAnswer;
    }

    public boolean hasBottomLogo(Activity pActivity, String pTenantId) {
        Object wVal = getBrandingMetricValue(pTenantId, LOGO_BOTTOM);
        return wVal != null && !"none".equals(wVal);
    }

    public String getBottomLogoPlacement(Activity pActivity, String pTenantId) {
        return (String) getBrandingMetricValue(pTenantId, BOTTOM_LOGO_PLACEMENT);
    }

    /**
     * Integer metrics are cast directly, and a missing key yields null.
     */
    public Integer getBottomLogoMaxUpScale(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, BOTTOM_LOGO_MAX_UP_SCALE);
    }

    public Integer getBottomLogoSize(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, BOTTOM_LOGO_SIZE);
    }

    public String getBrandingVersion(Activity pActivity, String pTenantId) {
        return (String) getBrandingMetricValue(pTenantId, BRANDING_VERSION);
    }

    public Integer getFontColor(Activity pActivity, String pTenantId) {
        return getBrandingMetricColorValue(pActivity, pTenantId, FONT_COLOR);
    }

    /**
     * True only for the string true in any letter case. A missing value or any other text gives
     * false, and a non-String value throws on the cast.
     */
    public boolean getImageIsTile(Activity pActivity, String pTenantId) {
        String wTest = (String) getBrandingMetricValue(pTenantId, IMAGE_IS_TILE);
        return wTest != null && wTest.toLowerCase().equals("true");
    }

    public Float getTileAlpha(Activity pActivity, String pTenantId) {
        Double wT = (Double) getBrandingMetricValue(pTenantId, TILE_ALPHA);
        if (wT == null) return null;
        return wT.floatValue();
    }

    public Integer getTileColor(Activity pActivity, String pTenantId) {
        return getBrandingMetricColorValue(pActivity, pTenantId, TILE_COLOR);
    }

    public Integer getTileSizeS(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, TILE_SIZE_S);
    }

    public Integer getTileSizeM(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, TILE_SIZE_M);
    }

    public Integer getTileSizeL(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, TILE_SIZE_L);
    }

    /**
     * Mirrors getBottomLogo for the top logo URL, including the login-cache-first lookup and the
     * null return when fTopLogo is set.
     */
    public Drawable getTopLogo(Activity pActivity, String pTenantId, int pWidth, int pHeight) {
        Drawable wAnswer = null;
        if (fTopLogo == null) {
            String wUrl = (String) getBrandingMetricValue(pTenantId, LOGO_TOP);
            if (wUrl == null || wUrl.equals("none")) return null;
            BrandingLoginCache wBC = BrandingLoginCache.getInstance();
            String wOther = wBC.viaTheFoodChain(pTenantId, wUrl);
            if (wOther != null) {
                wAnswer = wBC.bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth, pHeight);
            } else {
                wOther = viaTheFoodChain(pTenantId, wUrl);
                wAnswer = bitmapDrawableFromFile(pActivity, pTenantId, wOther, pWidth, pHeight);

            }
        }
        return wAnswer;
    }

    public boolean hasTopLogo(Activity pActivity, String pTenantId) {
        Object wVal = getBrandingMetricValue(pTenantId, LOGO_TOP);
        return wVal != null && !"none".equals(wVal);
    }

    public String getTopLogoPlacement(Activity pActivity, String pTenantId) {
        return (String) getBrandingMetricValue(pTenantId, TOP_LOGO_PLACEMENT);
    }

    public Integer getTopLogoMaxUpScale(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, TOP_LOGO_MAX_UP_SCALE);
    }

    public Integer getTopLogoSize(Activity pActivity, String pTenantId) {
        return (Integer) getBrandingMetricValue(pTenantId, TOP_LOGO_SIZE);
    }

    /**
     * Returned to the base class as the prefix for this cache's files.
     */
    @Override
    protected String fileNamePrefix() {
        return "BrandedLauncher-";
    }

    @Override
    protected String[] getFoodChainCandidates() {
        return FOOD_CHAIN_CANDIDATES;
    }

    /**
     * A tenant counts as branded once any metrics object exists for it, even if that object holds
     * no image URLs.
     */
    @Override
    public boolean hasBranding(String pTenantId) {
        return getBrandingMetrics(pTenantId) != null;
    }

    /**
     * Fetches the launcher branding JSON for the tenant from the Application singleton, using the
     * given source.
     */
    @Override
    protected JSONObject retrieveBrandingJSON(String pTenantId, Application.BrandingSource pSource) {
        return Application.getInstance().getBrandingLauncherJSON(pTenantId, pSource);
    }

    /**
     * The base cache is reset first, then the three Drawable fields are cleared so that later
     * image getters take their decode path again.
     */
    @Override
    public void resetCache() {
        super.resetCache();
        fBackground = null;
        fBottomLogo = null;
        fTopLogo = null;
    }
}
