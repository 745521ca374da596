/*
 * Holds app-wide theme colors and layout flags in static fields, filled from defaults and then
 * overridden by the Android elements of a global GML. setGlobalGML first resets through
 * initDefaultValues. It then copies each non-ignored Android element in order, so a later element
 * wins, and saves the action bar background and title colors per tenant in EldatoPreferences,
 * where the next reset reads them back. Getters turn the stored color strings into color ints, and
 * the nullable getters return null when no color is set. Gradient getters build a GradientDrawable
 * from a color array, and applyActionBarStyle applies the action bar colors to a given ActionBar.
 */
package com.eldato.gml;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoPreferences;
import com.selnero.java.client.model.DataAnnotation;

public class GlobalGML {

	/* ActionBar colors */
	private static String[] fActionBarBackgroundColor;
	private static String[] fActionBarTabBackgroundColor;
	private static String fActionBarTitleTextColor;

	/* details colors */
	private static String[] fDetailConstantBackgroundColor;
	private static String fDetailConstantTextColor;
	private static String fDetailLabelTextColor;
	private static String fDetailTextColor;

	/**
	 * initDefaultValues does not reset this flag, and each Android element overwrites it. With no
	 * such element, it keeps its last value.
	 */
	private static boolean fHonorUserPreferenceTextSize;

	/* listview colors */
	private static String[] fListHeaderBackgroundColor;
	private static String fListHeaderTextColor;

	private static String fListItemSelectedColor;

	private static String fListLabelTextColor;
	/**
	 * Stored as a color int, both from the default and in setGlobalGML, unlike the other colors,
	 * which are kept as strings.
	 */
	private static int fListSeparatorColor;
	private static String fListTextColor;
	
	/* panel colors */
	private static String fPanelBorderColor;
	private static String[] fPanelColor;
	private static String[] fPanelGutterColor;

	private static String fPanelSelectorIndicatorColor;

	private static String fPanelSelectorTextColor;
	private static String fSectionTitleTextColor;
	private static boolean fShowPanelBorder;
	/**
	 * Like fHonorUserPreferenceTextSize, this flag is not reset by initDefaultValues and keeps its
	 * last value when no Android element is present.
	 */
	private static boolean fUseFullButtonHeight;

	private static String fWorkbenchSelectorIndicatorColor;

	private static String fWorkbenchSelectorTextColor;

	/**
	 * After initDefaultValues, the array colors used by the gradient getters hold non-null
	 * defaults, and setGlobalGML replaces them only with arrays of at least two entries.
	 */
	public static Drawable getDetailConstantBackgroundColor() {

		return buildGradientDrawable(toColorArrayInt(fDetailConstantBackgroundColor));

	}

	/**
	 * Getters returning int, like this one, expect initDefaultValues to have run, so that the
	 * field holds a default string.
	 */
	public static int getDetailConstantTextColor() {

		return DataAnnotation.toColorNumber(fDetailConstantTextColor);
		
	}

	/**
	 * Null means no color was configured; the default for this field is null.
	 */
	public static Integer getDetailLabelTextColor() {

		Integer wAnswer = null;
		
		if (fDetailLabelTextColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fDetailLabelTextColor);
			
		}

		return wAnswer;
		
	}

	public static Integer getDetailTextColor() {

		Integer wAnswer = null;
		
		if (fDetailTextColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fDetailTextColor);
			
		}

		return wAnswer;
		
	}

	public static Integer getPanelSelectorTextColor() {

		Integer wAnswer = null;
		
		if (fPanelSelectorTextColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fPanelSelectorTextColor);
			
		}

		return wAnswer;
		
	}

	public static Integer getPanelSelectorIndicatorColor() {

		Integer wAnswer = null;
		
		if (fPanelSelectorIndicatorColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fPanelSelectorIndicatorColor);
			
		}

		return wAnswer;
		
	}

	public static Drawable getListHeaderBackgroundColor() {

		return buildGradientDrawable(toColorArrayInt(fListHeaderBackgroundColor));

	}

	/**
	 * Keeps the red, green and blue bytes of the first header color and clears every alpha bit
	 * outside 0x30. For example, an opaque 0xFF112233 becomes 0x30112233.
	 */
	public static int getListHeaderPinchColor() {

		return DataAnnotation.toColorNumber(fListHeaderBackgroundColor[0]) & 0x30ffffff;

	}

	public static int getListHeaderTextColor() {

		return DataAnnotation.toColorNumber(fListHeaderTextColor);

	}

	public static int getListItemSelectedColor() {

		return DataAnnotation.toColorNumber(fListItemSelectedColor);

	}

	public static int getListLabelTextColor() {

		return DataAnnotation.toColorNumber(fListLabelTextColor);

	}

	public static int getListSeparatorColor() {

		return fListSeparatorColor;

	}

	public static Integer getListTextColor() {

		Integer wAnswer = null;
		
		if (fListTextColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fListTextColor);
			
		}

		return wAnswer;
		
	}

	public static boolean getHonorUserPreferenceTextSize() {

		return fHonorUserPreferenceTextSize;

	}

	public static int getPanelBorderColor() {

		return DataAnnotation.toColorNumber(fPanelBorderColor);

	}

	public static int[] getPanelColor() {

		return toColorArrayInt(fPanelColor);

	}

	public static Drawable getPanelColorGradient() {

		return buildGradientDrawable(toColorArrayInt(fPanelColor));

	}

	public static Drawable getPanelGutterColorGradient() {

		return buildGradientDrawable(toColorArrayInt(fPanelGutterColor));

	}

	public static int getSectionTitleTextColor() {

		return DataAnnotation.toColorNumber(fSectionTitleTextColor);

	}

	public static boolean getShowPanelBorder() {

		return fShowPanelBorder;

	}

	public static boolean getUseFullButtonHeight() {

		return fUseFullButtonHeight;

	}

	public static Integer getWorkbenchSelectorTextColor() {

		Integer wAnswer = null;
		
		if (fWorkbenchSelectorTextColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fWorkbenchSelectorTextColor);
			
		}

		return wAnswer;
		
	}

	public static Integer getWorkbenchSelectorIndicatorColor() {

		Integer wAnswer = null;
		
		if (fWorkbenchSelectorIndicatorColor != null) {
			
			wAnswer = DataAnnotation.toColorNumber(fWorkbenchSelectorIndicatorColor);
			
		}

		return wAnswer;
		
	}

	/**
	 * Cleared by initDefaultValues and then assigned by setGlobalGML, so it is null until a global
	 * GML is set.
	 */
	private static TopGML fGlobalGML;

	public static TopGML getGlobalGML() {

		return fGlobalGML;

	}

	/**
	 * pTenant keys the action bar colors that are read from and saved to EldatoPreferences. The
	 * current activity supplies the preferences context.
	 */
	public static void setGlobalGML(String pTenant, TopGML pGlobalGML) {
		
		// The reset must come first, because it reloads the tenant's saved action bar colors and
		// clears fGlobalGML, which is assigned just below.
		initDefaultValues(pTenant);
		Activity wA = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();

		fGlobalGML = pGlobalGML;

		boolean wActionBarBackgroundFound = false;

		// A null GML, or one qualified as ignore, keeps the defaults, except the action bar
		// background, which is cleared further down.
		if ((fGlobalGML != null) && !fGlobalGML.hasQualifier("ignore")) {

		for (CascadingGML wG : fGlobalGML.getElements()) {

			// The AndroidGML cast depends on the isAndroid check. Elements are applied in order,
			// so a later element's non-null values overwrite earlier ones.
			if (wG.isAndroid() && !wG.hasQualifier("ignore")) {

				AndroidGML wAG = (AndroidGML) wG;

				if (wAG.actionBarBackgroundColor != null) {

					wActionBarBackgroundFound = true;
					
					fActionBarBackgroundColor = toColorArrayString(wAG.actionBarBackgroundColor);

				}
				
				if (wAG.actionBarTabBackgroundColor != null) {

					fActionBarTabBackgroundColor = toColorArrayString(wAG.actionBarTabBackgroundColor);


				}

				// Unlike the other colors, a missing title color clears the field, so only the
				// last Android element decides it.
				if (wAG.actionBarTitleTextColor != null) {

					fActionBarTitleTextColor = wAG.actionBarTitleTextColor.getValue();


				}
				else
					fActionBarTitleTextColor = null;
				
				if (wAG.detailConstantBackgroundColor != null) {

					fDetailConstantBackgroundColor = toColorArrayString(wAG.detailConstantBackgroundColor);


				}

				if (wAG.detailConstantTextColor != null) {

					fDetailConstantTextColor = wAG.detailConstantTextColor.getValue();


				}

				if (wAG.detailLabelTextColor != null) {

					fDetailLabelTextColor = wAG.detailLabelTextColor.getValue();


				}

				if (wAG.detailTextColor != null) {

					fDetailTextColor = wAG.detailTextColor.getValue();


				}

				// Copied without a null check, so the last Android element's value wins.
				fHonorUserPreferenceTextSize = wAG.honorUserPreferenceTextSize;


				if (wAG.listHeaderBackgroundColor != null) {

					fListHeaderBackgroundColor = toColorArrayString(wAG.listHeaderBackgroundColor);


				}

				if (wAG.listHeaderTextColor != null) {

					fListHeaderTextColor = wAG.listHeaderTextColor.getValue();


				}

				if (wAG.listItemSelectedColor != null) {

					fListItemSelectedColor = wAG.listItemSelectedColor.getValue();


				}

				if (wAG.listLabelTextColor != null) {

					fListLabelTextColor = wAG.listLabelTextColor.getValue();


				}

				if (wAG.listSeparatorColor != null) {

					// Converted to a color int here instead of being kept as a string.
					fListSeparatorColor = wAG.listSeparatorColor.toColorNumber();


				}

				if (wAG.listTextColor != null) {

					fListTextColor = wAG.listTextColor.getValue();


				}

				if (wAG.panelBorderColor != null) {

					fPanelBorderColor = wAG.panelBorderColor.getValue();


				}

				if (wAG.panelColor != null) {

					fPanelColor = toColorArrayString(wAG.panelColor);


				}

				if (wAG.panelGutterColor != null) {

					fPanelGutterColor = toColorArrayString(wAG.panelGutterColor);


				}

				if (wAG.sectionTitleTextColor != null) {

					fSectionTitleTextColor = wAG.sectionTitleTextColor.getValue();


				}

				if (wAG.workbenchSelectorTextColor != null) {

					fWorkbenchSelectorTextColor = wAG.workbenchSelectorTextColor.getValue();


				}

				if (wAG.workbenchSelectorIndicatorColor != null) {

					fWorkbenchSelectorIndicatorColor = wAG.workbenchSelectorIndicatorColor.getValue();


				}

				if (wAG.panelSelectorTextColor != null) {

					fPanelSelectorTextColor = wAG.panelSelectorTextColor.getValue();


				}

				if (wAG.panelSelectorIndicatorColor != null) {

					fPanelSelectorIndicatorColor = wAG.panelSelectorIndicatorColor.getValue();


				}

				// Each Android element overwrites both flags, so the last element's values remain.
				fShowPanelBorder = wAG.showPanelBorder;


				fUseFullButtonHeight = wAG.useFullButtonHeight;


			}
			
		}

		}

		// If no element set a background, it is cleared even when preferences held one, and that
		// null is saved back for the tenant.
		if (!wActionBarBackgroundFound)
			fActionBarBackgroundColor = null;
		
		// Saving both values lets initDefaultValues restore them for this tenant on its next call.
		EldatoPreferences.getInstance(wA).setActionBarBackgroundColor(pTenant, fActionBarBackgroundColor);
		EldatoPreferences.getInstance(wA).setActionBarTitleTextColor(pTenant, fActionBarTitleTextColor);

	}

	/**
	 * Applies only the colors that are set. Color.parseColor throws IllegalArgumentException for
	 * an unparsable title color, while failures setting a drawable are caught and printed.
	 */
	public static void applyActionBarStyle(ActionBar pActionBar) {

		if (fActionBarTitleTextColor != null) {
			setActionBarTitleTextColor(Color.parseColor(fActionBarTitleTextColor));
		}

		if (fActionBarBackgroundColor != null) {

			Drawable wB = buildGradientDrawable(toColorArrayInt(fActionBarBackgroundColor));
			if (wB != null)

			{

				try {

				pActionBar.setBackgroundDrawable(wB);

				} catch (Exception wExc) {

					wExc.printStackTrace();

				}

			}

		}

		// The tab colors go to the stacked background. Their three-color default means this branch
		// runs whenever initDefaultValues has run.
		if (fActionBarTabBackgroundColor != null) {

			Drawable wB = buildGradientDrawable(toColorArrayInt(fActionBarTabBackgroundColor));
			if (wB != null) {

				try {
					pActionBar.setStackedBackgroundDrawable(wB);
				} catch (Exception wExc) {
					wExc.printStackTrace();
					
				}

			}

		}

	}

	/**
	 * Returns null only for a null array. On Jelly Bean or later, all colors form the gradient.
	 * Earlier releases use the single color at index Math.round(length / 2f): index 1 for two
	 * colors, index 2 for three.
	 */
	@SuppressLint("NewApi")
	public static GradientDrawable buildGradientDrawable(int[] pColors) {

		GradientDrawable wAnswer = null;
		if (pColors != null) {

			wAnswer = new GradientDrawable();
			
			if (AndroidApplicationProvider.getInstance().isOsJellyBeanOrGreater()) {

					wAnswer.setColors(pColors);

			} else {

					// older releases only get a single color, taken from the middle
					wAnswer.setColor(pColors[Math.round(((float) pColors.length) / 2f)]);

			}

		}

		return wAnswer;
		
	}

	/**
	 * The action bar background and title come from the tenant's saved preferences, and the other
	 * colors come from the defaults at the end of the class or are set to null.
	 * fHonorUserPreferenceTextSize and fUseFullButtonHeight are not touched here.
	 */
	public static void initDefaultValues(String pTenant) {
		
		Activity wA = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
		
		fActionBarBackgroundColor = EldatoPreferences.getInstance(wA).getActionBarBackgroundColor(pTenant);
		fActionBarTabBackgroundColor = defualt_actionBarTabBackgroundColor;
		fActionBarTitleTextColor = EldatoPreferences.getInstance(wA).getActionBarTitleTextColor(pTenant);

		fDetailConstantBackgroundColor = default_detailConstantBackgroundColor;
		fDetailConstantTextColor = default_detailConstantTextColor;
		fDetailLabelTextColor = null;
		fDetailTextColor = null;

		fListHeaderBackgroundColor = default_listHeaderBackgroundColor;
		fListHeaderTextColor = default_listHeaderTextColor;
		fListItemSelectedColor = default_listItemSelectedColor;
		fListLabelTextColor = default_listLabelTextColor;
		fListSeparatorColor = default_list_separator_color;
		fListTextColor = null;

		fPanelBorderColor = default_panelBorderColor;
		fPanelColor = default_panelColor;
		fPanelGutterColor = default_gutterColor;

		fSectionTitleTextColor = default_sectionTitleTextColor;
		fShowPanelBorder = true;
		fPanelSelectorIndicatorColor = null;
		fPanelSelectorTextColor = null;
		
		fWorkbenchSelectorTextColor = null;
		fWorkbenchSelectorIndicatorColor = null;

		fGlobalGML = null;

	}

	/**
	 * Converts each string with DataAnnotation.toColorNumber, keeping the order. The array must
	 * not be null.
	 */
	private static int[] toColorArrayInt(String[] pArray) {

		int[] wAnswer = new int[pArray.length];
		int wI = 0;
		for (String wS : pArray) {

			wAnswer[wI++] = DataAnnotation.toColorNumber(wS);

		}

		return wAnswer;
		
	}

	private static String[] toColorArrayString(StringProperty[] pPropArray) {

		// Sizes the result to at least two entries. A single property fills slot 0 in the loop and
		// slot 1 below, while three properties are copied in order into three slots.
		String[] wAnswer = new String[Math.max(2, pPropArray.length)];
		int wI = 0;
		for (StringProperty wP : pPropArray) {

			wAnswer[wI++] = wP.getValue();

		}

		// a single color is duplicated so a gradient always has two entries
		if (pPropArray.length == 1) {

			wAnswer[1] = pPropArray[0].getValue();

		}

		return wAnswer;
		
	}

	/**
	 * Looks up the platform action bar title view by its android resource id, using the
	 * application provider's context, which must be an Activity for the cast. If no view is found,
	 * the color is not applied.
	 */
	private static void setActionBarTitleTextColor(int pColor) {
		
		Context wContext = AndroidApplicationProvider.getInstance().getContext();

		int wId = wContext.getResources().getIdentifier("action_bar_title", "id", "android");
		TextView wTV = (TextView) ((Activity) wContext).findViewById(wId);
		
		if (wTV != null) {
			wTV.setTextColor(pColor);

		}
		
	}

	/**
	 * initDefaultValues assigns these default arrays by reference, so every reset shares the same
	 * array objects.
	 */
	private static String[] default_detailConstantBackgroundColor = { "#969696", "#969696" };

	private static String default_detailConstantTextColor = "#FFFFFF";

	/* Background gradient colors */

	private static String default_gutterColor_single = "#E3E3E3";

	/**
	 * default_gutterColor_single must stay declared above this line, because static fields
	 * initialize in textual order and a later declaration would leave null here.
	 */
	private static String[] defualt_actionBarTabBackgroundColor = {
		"#9C9C9C", "#B3B3B3", default_gutterColor_single };

	/* default values for listviews colors */
	private static int default_list_separator_color = DataAnnotation.toColorNumber("#969696");

	/**
	 * Also reads default_gutterColor_single, so this line depends on that field being declared
	 * above it as well.
	 */
	private static String[] default_gutterColor = { default_gutterColor_single, default_gutterColor_single };

	private static String default_panelBorderColor = "#969696";

	private static String[] default_panelColor = { "#ffffff", "#ffffff" };

	private static String[] default_listHeaderBackgroundColor = { "#A9BEFC",
			"#7293F7" };
	private static String default_listHeaderTextColor = "#000000";

	private static String default_listLabelTextColor = "#888888";

	private static String default_listItemSelectedColor = "#dedede";

	private static String default_sectionTitleTextColor = "#787878";

}
