/*
 * Resolves display annotations (colors, text styles, image name and placement, override and tip
 * text) for a record's properties. Each instance is built from a web-service annotation whose
 * entries are parsed into a key-to-value table, and package-private getters read and interpret
 * those values. The static overloads come in pairs. The one taking a source and a property name
 * fetches the record annotation and that property's entry from the source's map, then hands both
 * to the overload that decides. For value attributes the property annotation wins and the record
 * annotation is the fallback; for on/off attributes either level being on is enough.
 */
package com.selnero.java.client.model;

import com.eldato.android.AndroidHelper;
import com.eldato.soi.v02.connector.json.WSDataAnnotation;

import java.util.Dictionary;
import java.util.Hashtable;

public class DataAnnotation {
	/**
	 * Keys that may appear before the first colon of each raw annotation entry; the instance
	 * getters below look up these same key strings.
	 */
	public static final String BACKGROUND_COLOR = "BGND_COLOR";
	public static final String BOLD_TEXT = "BOLD_TEXT";
	public static final String FOREGROUND_COLOR = "FGND_COLOR";
	public static final String IMAGE_NAME = "IMAGE_NAME";
	public static final String IMAGE_PLACEMENT = "IMAGE_PLACEMENT";
	public static final String ITALIC_TEXT = "ITALIC_TEXT";
	private static final String ON_VALUE = "1";
	public static final String OVERRIDE_TEXT = "OVRD_TEXT";
	/**
	 * Values of IMAGE_PLACEMENT that the placement tests compare against case-sensitively; any
	 * other value makes all five tests false.
	 */
	public static final String PLACEMENT_CENTER = "CENTER";
	public static final String PLACEMENT_LEFT = "LEFT";
	public static final String PLACEMENT_RIGHT = "RIGHT";
	public static final String PLACEMENT_STRETCH_UNDER = "STRETCH_UNDER";
	public static final String PLACEMENT_UNDER = "UNDER";
	public static final String TIP_TEXT = "TIP_TEXT";
	public static final String UNDERLINE = "UNDERLINE";

	/**
	 * Calls getRecordAnnotation before anything else, so the source must be non-null. When the
	 * property map is null or has no entry for the name, only the record annotation is consulted.
	 * Every source-taking overload below does the same lookup.
	 */
	public static boolean isBoldText(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isBoldText(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	/**
	 * On/off flags are OR-ed, so a property annotation cannot switch off a record-level bold flag,
	 * and either annotation may be null.
	 */
	public static boolean isBoldText(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isBoldText())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isBoldText()));
	}

	public static Integer getBackgroundColor(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return getBackgroundColor(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	/**
	 * The property annotation takes precedence only when it actually has a color; otherwise the
	 * record's color is used, and null results when neither has one. Parsing never yields null for
	 * a present key, so a property color that fails to parse still wins, as opaque black.
	 */
	public static Integer getBackgroundColor(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		Integer wAnswer = null;
		if ((pPropertyAnnotation != null) && (pPropertyAnnotation.getBackgroundColor() != null)) {
			wAnswer = pPropertyAnnotation.getBackgroundColor();
		} else if ((pRecordAnnotation != null) && (pRecordAnnotation.getBackgroundColor() != null)) {
			wAnswer = pRecordAnnotation.getBackgroundColor();
		}
		return wAnswer;
	}

	public static Integer getForegroundColor(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return getForegroundColor(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	/**
	 * Same precedence as the background resolver, read from the FGND_COLOR entry instead.
	 */
	public static Integer getForegroundColor(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		Integer wAnswer = null;
		if ((pPropertyAnnotation != null) && (pPropertyAnnotation.getForegroundColor() != null)) {
			wAnswer = pPropertyAnnotation.getForegroundColor();
		} else if ((pRecordAnnotation != null) && (pRecordAnnotation.getForegroundColor() != null)) {
			wAnswer = pRecordAnnotation.getForegroundColor();
		}
		return wAnswer;
	}

	public static String getImageName(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return getImageName(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	/**
	 * Returns the raw image name string unchanged: the property's first, then the record's, else
	 * null.
	 */
	public static String getImageName(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		String wAnswer = null;
		if ((pPropertyAnnotation != null) && (pPropertyAnnotation.getImageName() != null)) {
			wAnswer = pPropertyAnnotation.getImageName();
		} else if ((pRecordAnnotation != null) && (pRecordAnnotation.getImageName() != null)) {
			wAnswer = pRecordAnnotation.getImageName();
		}
		return wAnswer;
	}

	public static String getImagePlacement(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return getImagePlacement(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	/**
	 * Returns the raw placement string. With property LEFT and record RIGHT this gives LEFT, while
	 * isPlacementLeft and isPlacementRight both return true because the boolean tests OR the two
	 * levels.
	 */
	public static String getImagePlacement(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		String wAnswer = null;
		if ((pPropertyAnnotation != null) && (pPropertyAnnotation.getImagePlacement() != null)) {
			wAnswer = pPropertyAnnotation.getImagePlacement();
		} else if ((pRecordAnnotation != null) && (pRecordAnnotation.getImagePlacement() != null)) {
			wAnswer = pRecordAnnotation.getImagePlacement();
		}
		return wAnswer;
	}

	public static boolean isItalicText(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isItalicText(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isItalicText(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isItalicText())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isItalicText()));
	}

	public static String getOverrideText(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return getOverrideText(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	/**
	 * An empty value after the colon, as in OVRD_TEXT: with nothing following, is non-null, so it
	 * still takes precedence over the record's text.
	 */
	public static String getOverrideText(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		String wAnswer = null;
		if ((pPropertyAnnotation != null) && (pPropertyAnnotation.getOverrideText() != null)) {
			wAnswer = pPropertyAnnotation.getOverrideText();
		} else if ((pRecordAnnotation != null) && (pRecordAnnotation.getOverrideText() != null)) {
			wAnswer = pRecordAnnotation.getOverrideText();
		}
		return wAnswer;
	}

	public static boolean isPlacementCenter(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isPlacementCenter(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isPlacementCenter(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isPlacementCenter())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isPlacementCenter()));
	}

	public static boolean isPlacementLeft(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isPlacementLeft(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isPlacementLeft(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isPlacementLeft())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isPlacementLeft()));
	}

	public static boolean isPlacementRight(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isPlacementRight(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isPlacementRight(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isPlacementRight())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isPlacementRight()));
	}

	/**
	 * Same lookup as the other source overloads, but it reads the annotations from a QueryRecord
	 * instead of a DataAnnotationSource.
	 */
	public static boolean isPlacementStretchUnder(QueryRecord pQueryRecord, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pQueryRecord.getRecordAnnotation();
		return isPlacementStretchUnder(wRecordAnnotation, (pQueryRecord.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pQueryRecord.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isPlacementStretchUnder(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isPlacementStretchUnder()))
				|| ((pRecordAnnotation != null) && (pRecordAnnotation.isPlacementStretchUnder()));
	}

	public static boolean isPlacementUnder(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isPlacementUnder(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isPlacementUnder(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isPlacementUnder())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isPlacementUnder()));
	}

	public static String getTipText(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return getTipText(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static String getTipText(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		String wAnswer = null;
		if ((pPropertyAnnotation != null) && (pPropertyAnnotation.getTipText() != null)) {
			wAnswer = pPropertyAnnotation.getTipText();
		} else if ((pRecordAnnotation != null) && (pRecordAnnotation.getTipText() != null)) {
			wAnswer = pRecordAnnotation.getTipText();
		}
		return wAnswer;
	}

	public static boolean isUnderline(DataAnnotationSource pDataAnnotationSource, String pPropertyName) {
		DataAnnotation wRecordAnnotation = pDataAnnotationSource.getRecordAnnotation();
		return isUnderline(wRecordAnnotation, (pDataAnnotationSource.getPropertyAnnotations() == null) ? null
				: (DataAnnotation) pDataAnnotationSource.getPropertyAnnotations().get(pPropertyName));
	}

	public static boolean isUnderline(DataAnnotation pRecordAnnotation, DataAnnotation pPropertyAnnotation) {
		return ((pPropertyAnnotation != null) && (pPropertyAnnotation.isUnderline())) || ((pRecordAnnotation != null) && (pRecordAnnotation.isUnderline()));
	}

	/**
	 * Yields an opaque ARGB value. "#FF0000" parses to 0xFF0000 (16711680), and minus 16777216
	 * gives -65536, which is 0xFFFF0000. Null, blank or unparseable input parses to 0 and so
	 * becomes 0xFF000000, opaque black.
	 */
	public static Integer toColorNumber(String pValue) {
		Integer wAnswer = toColorNumberNoAlpha(pValue);
		if (wAnswer != null) {
			// Subtracting 0x1000000 sets the alpha byte to 0xFF (opaque)
			wAnswer = wAnswer - 16777216;
		}
		return wAnswer;
	}

	/**
	 * Adds an alpha byte computed from pAlpha instead of forcing it opaque. With pAlpha 0.5, 255 *
	 * 0.5 = 127.5 truncates to 127 and shifts to 0x7F000000, so "#FF0000" becomes 0x7FFF0000.
	 * pAlpha 1.0 gives 255 << 24, the same result as the one-argument overload.
	 */
	public static Integer toColorNumber(String pValue, float pAlpha) {
		Integer wAnswer = toColorNumberNoAlpha(pValue);
		if (wAnswer != null) {
			int wAlphaEffect = ((int) (255.0F * pAlpha)) << 24;
			wAnswer = wAnswer + wAlphaEffect;
		}
		return wAnswer;
	}

	/**
	 * Fills the table once, and nothing in this class changes it afterward, so an instance's
	 * answers are fixed at construction. getAnnotations() is read again on every loop pass, and
	 * each element is cast to String.
	 */
	public DataAnnotation(WSDataAnnotation pWSDataAnnotation) {
		this.fProperties = new Hashtable();
		// Each annotation has the form "KEY:VALUE"
		for (int wI = 0; wI < pWSDataAnnotation.getAnnotations().size(); wI++) {
			String wAnnotation = (String) pWSDataAnnotation.getAnnotations().get(wI);
			// Only the first colon splits the entry, so "TIP_TEXT:a:b" stores key TIP_TEXT with
			// value "a:b", and a later entry with the same key replaces the earlier one. An entry
			// without a colon makes substring(0, -1) throw, which aborts construction.
			int wIndex = wAnnotation.indexOf(":");
			this.fProperties.put(wAnnotation.substring(0, wIndex),
					wAnnotation.substring(wIndex + 1, wAnnotation.length()));
		}
	}

	/**
	 * Only the exact value "1" counts as on; "true", "0", " 1" and a missing key all read as off.
	 */
	boolean isBoldText() {
		String wTest = (String) getProperties().get("BOLD_TEXT");
		return (wTest != null) && (wTest.equals("1"));
	}

	/**
	 * Parses the hex text on every call rather than caching it, using the opaque conversion.
	 */
	Integer getBackgroundColor() {
		String wTest = (String) getProperties().get("BGND_COLOR");
		return (wTest != null) ? toColorNumber(wTest) : null;
	}

	Integer getForegroundColor() {
		String wTest = (String) getProperties().get("FGND_COLOR");
		return (wTest != null) ? toColorNumber(wTest) : null;
	}

	String getImageName() {
		return (String) getProperties().get("IMAGE_NAME");
	}

	/**
	 * Raw value used by all five placement tests below; no trimming or case folding is applied.
	 */
	String getImagePlacement() {
		return (String) getProperties().get("IMAGE_PLACEMENT");
	}

	boolean isItalicText() {
		String wTest = (String) getProperties().get("ITALIC_TEXT");
		return (wTest != null) && (wTest.equals("1"));
	}

	String getOverrideText() {
		return (String) getProperties().get("OVRD_TEXT");
	}

	boolean isPlacementCenter() {
		return (getImagePlacement() != null) && (getImagePlacement().equals("CENTER"));
	}

	boolean isPlacementLeft() {
		return (getImagePlacement() != null) && (getImagePlacement().equals("LEFT"));
	}

	boolean isPlacementRight() {
		return (getImagePlacement() != null) && (getImagePlacement().equals("RIGHT"));
	}

	boolean isPlacementStretchUnder() {
		return (getImagePlacement() != null) && (getImagePlacement().equals("STRETCH_UNDER"));
	}

	boolean isPlacementUnder() {
		return (getImagePlacement() != null) && (getImagePlacement().equals("UNDER"));
	}

	String getTipText() {
		return (String) getProperties().get("TIP_TEXT");
	}

	boolean isUnderline() {
		String wTest = (String) getProperties().get("UNDERLINE");
		return (wTest != null) && (wTest.equals("1"));
	}

	private Dictionary<String, String> getProperties() {
		return this.fProperties;
	}

	// Parses a hex color, skipping any "#" or "0x" prefix
	private static Integer toColorNumberNoAlpha(String pValue) {
		// Starts at 0 and stays 0 when the input is null, blank or fails to parse, so callers get
		// 0 rather than null. Trimming is used only for the blank check, so " FF" is parsed with
		// its space and fails.
		Integer wAnswer = Integer.valueOf(0);
		String wOriginal = pValue;
		if ((pValue != null) && (pValue.trim().length() > 0)) {
			// Everything up to and including the first '#' is dropped, so "#00FF00" leaves
			// "00FF00".
			int wIndex = pValue.indexOf('#');
			if (wIndex != -1) {
				pValue = pValue.substring(wIndex + 1);
			}
			// After that, everything up to and including the first 'x' or 'X' anywhere in the text
			// is dropped, so "0x1A" leaves "1A" (26).
			wIndex = pValue.toLowerCase().indexOf('x');
			String wText = wIndex != -1 ? pValue.substring(wIndex + 1) : pValue;
			try {
				// Values above 0x7FFFFFFF, such as the eight digits "FFFFFFFF", overflow int
				// parsing and throw, landing in the catch with 0.
				wAnswer = Integer.parseInt(wText, 16);
			} catch (Exception wE) {
				wE.printStackTrace();
				AndroidHelper.displayToast("Color vlaue not parsable: " + wOriginal);
			}
		}
		return wAnswer;
	}

	/**
	 * Key-to-raw-value table built by the constructor; keys are the text before each entry's first
	 * colon.
	 */
	private Dictionary<String, String> fProperties;
}
