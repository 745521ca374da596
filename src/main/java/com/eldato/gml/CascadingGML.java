/*
 * Holds the attributes of one node in a tree of layout markup, decodes their string values into
 * typed properties, passes them down to child nodes, and checks the finished tree. Each
 * importAttribute call validates one name/value pair and assigns the matching field. Only when
 * that succeeds does it append the raw pair to fSavedAttributes. Decode errors are GMLException
 * and are dropped unless strictMode is already true. addElement replays the parent's saved pairs
 * into the new child, skipping NON_CASCADING names, and then replays every pair of each named
 * style, so the resulting values depend on the order in which attributes and children are added.
 * Qualifier strings decide which children getFilteredElements returns for an orientation, form
 * factor and mode, and expandQualifiers fills in missing qualifier groups before that filtering;
 * expandPropertyNames, collectConstants, collectUsedPropertyNames and lintValidation each walk the
 * children recursively.
 */
package com.eldato.gml;

import android.content.Context;
import android.content.res.Configuration;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The many is* type tests below return false at this level, so a true answer can only come from an
 * override; importAttribute, expandQualifiers and lintValidation branch on them, while the markup
 * checks use instanceof DetailGML and ListGML instead.
 */
public abstract class CascadingGML {

  // Constants
  public static final String ID_CONST = "*const";
  /**
   * Token that expandPropertyNames replaces with ID_REPEAT_EXTENDER_NAME; the switch there spells
   * the same text as a literal, so the two must change together.
   */
  public static final String ID_REPEAT = "*repeatOption";
  public static final String ID_REPEAT_EXTENDER_NAME = "ZZREPEAT_ACTION_PROPERTY_NAMEZZ";
  /**
   * ID_ALL and ID_REMAINING are the expansion tokens of expandPropertyNames: the first becomes
   * every known property name, the second every name not already used. Its switch matches them as
   * literals while its other branch uses these constants, so renaming one side alone splits the
   * two paths.
   */
  public static final String ID_ALL = "*all";
  public static final String ID_REMAINING = "*remaining";
  /**
   * Appears only in the lint message; whether a plist holds a filler is decided by
   * PlistGML.hasFiller.
   */
  public static final String ID_FILLER = "*filler";
  public static final String BOOL_TRUE = "true";
  public static final String BOOL_FALSE = "false";
  public static final String ALIGN_LEFT = "left";
  public static final String ALIGN_RIGHT = "right";
  public static final String ALIGN_CENTER = "center";
  public static final String ALIGN_TOP = "top";
  public static final String ALIGN_BOTTOM = "bottom";
  public static final String DISTRIBUTE_LEFT = "left";
  public static final String DISTRIBUTE_RIGHT = "right";
  public static final String DISTRIBUTE_CENTER = "center";
  public static final String DISTRIBUTE_TOP = "top";
  public static final String DISTRIBUTE_BOTTOM = "bottom";
  public static final String DISTRIBUTE_EVEN = "even";
  public static final String DISTRIBUTE_FULL = "full";
  public static final String EXPANDABLE_HORIZONTAL = "horizontal";
  public static final String EXPANDABLE_VERTICAL = "vertical";
  public static final String EXPANDABLE_BOTH = "both";
  public static final String ORIENTATION_HORIZONTAL = "horizontal";
  public static final String ORIENTATION_VERTICAL = "vertical";
  public static final String STYLE_BOLD = "bold";
  public static final String STYLE_ITALIC = "italic";
  public static final String STYLE_UNDERLINE = "underline";
  /**
   * One shared instance: every node's textSize refers to it until a textSize attribute is
   * imported, which replaces the reference rather than changing this object.
   */
  public static final SizeProperty DEFAULT_TEXT_SIZE = new SizeProperty(18, SizeProperty.Type.dp);
  public static final String BAR_ORIENTATION_HORIZONTAL = "horizontal";
  public static final String BAR_ORIENTATION_VERTICAL = "vertical";
  public static final String LABEL_PLACEMENT_NONE = "none";
  public static final String LABEL_PLACEMENT_LEFT = "left";
  public static final String CHART_VALUE_PLACEMENT_ABSOLUTE = "absolute";
  public static final String CHART_VALUE_PLACEMENT_NONE = "none";
  /**
   * The qualifiers fall into groups that expandQualifiers completes: orientation (portrait,
   * landscape), mode (readOnly, maintenance), size (small, medium, large) and section (header,
   * body, footer, nodata). ignore removes a node from filtering and from collectConstants.
   */
  public static final String QUAL_PORTRAIT = "portrait";
  public static final String QUAL_LANDSCAPE = "landscape";
  public static final String QUAL_MAINTENANCE = "maintenance";
  public static final String QUAL_READ_ONLY = "readOnly";
  public static final String QUAL_LARGE = "large";
  public static final String QUAL_MEDIUM = "medium";
  public static final String QUAL_SMALL = "small";
  public static final String QUAL_BODY = "body";
  public static final String QUAL_HEADER = "header";
  public static final String QUAL_FOOTER = "footer";
  public static final String QUAL_NODATA = "nodata";
  public static final String QUAL_IGNORE = "ignore";
  public static final String IMAGE_MASK_NONE = "none";
  public static final String IMAGE_MASK_CIRCLE = "circle";
  public static final String IMAGE_MASK_ROUNDED = "rounded";
  public static final String GAUGE_IMAGE_MODE_FIT = "fit";
  public static final String GAUGE_IMAGE_MODE_STRETCH = "stretch";
  public static final String GAUGE_POINTER_STYLE_BASIC = "basic";
  public static final String GAUGE_POINTER_STYLE_LINE = "line";
  /**
   * A value beginning with this prefix is taken as a reference to a named constant: the decoders
   * accept it without checking its form and record it in fReferencedConstants.
   */
  public static final String CONST_PREFIX = "@const/";

  // Convenience arrays
  public static final String[] ALIGN_ARRAY = new String[] { CascadingGML.ALIGN_LEFT,
      CascadingGML.ALIGN_RIGHT, CascadingGML.ALIGN_CENTER, CascadingGML.ALIGN_TOP,
      CascadingGML.ALIGN_BOTTOM };
  /**
   * Both arrays mix horizontal and vertical words, so decoding accepts any of them. lintValidation
   * later narrows the allowed subset by the node's orientation, e.g. align=left on a horizontal
   * node passes import but fails there.
   */
  public static final String[] DISTRIBUTE_ARRAY = new String[] { CascadingGML.DISTRIBUTE_LEFT,
      CascadingGML.DISTRIBUTE_RIGHT, CascadingGML.DISTRIBUTE_CENTER, CascadingGML.DISTRIBUTE_TOP,
      CascadingGML.DISTRIBUTE_BOTTOM, CascadingGML.DISTRIBUTE_EVEN, CascadingGML.DISTRIBUTE_FULL };
  /**
   * Names listed here are skipped when addElement cascades a parent's saved attributes into a
   * child, so they apply only to the node that declares them; importFrom with pForceImport true,
   * as used for styles, copies them anyway.
   */
  public static final String[] NON_CASCADING = { "actionID",
      "align",
      "backgroundColor",
      "backgroundImage",
      "backgroundNineSliceInsetPxs",
      "borderColor",
      "borderThickness",
      "cornerRadius",
      "distribute",
      "equallySized",
      "expandable",
      "height",
      "margin",
      "marginBottom",
      "marginLeft",
      "marginRight",
      "marginTop",
      "markupEdit",
      "markupSaveCancel",
      "markupSelection",
      "markupTitle",
      "padding",
      "qualifiers",
      "styleNames",
      "width",
      "debugColor1"
  };

  /**
   * Unique per instance within the process, taken from GLOBAL_ID at construction.
   */
  private long fID;
  /**
   * The root of the tree; addElement looks styles up through it and lintValidation asks it whether
   * the tree is a list.
   */
  private TopGML fTopGML;

  /**
   * Starts at 0, is incremented on each construction and is never reset, so IDs keep rising across
   * every tree built in the process.
   */
  private static long GLOBAL_ID = 0;

  // Properties
  public StringProperty actionID;
  /**
   * Private, like distribute: callers read it only through the isAlign* methods, which supply the
   * orientation-dependent default when it is null.
   */
  private StringProperty align;
  public StringProperty backgroundColor;
  public StringProperty backgroundImage;
  public BitmapUtil.NinePatchInsets backgroundNinePatchInsets;
  public StringProperty barBackColor;
  public boolean barAnimate = true;
  public StringProperty barForeColor;
  public Double barMinValue;
  public Double barMaxValue;
  public StringProperty barBorderColor;
  public SizeProperty barBorderThickness;
  public boolean barDrawBack;
  public SizeProperty barHeight;
  public boolean barReverse;
  public StringProperty barOrientation;
  /**
   * Starts as the shared EMPTY_STRING_SET; importing barProps assigns a new set in its place.
   * gaugeProps works the same way.
   */
  public Set<String> barProps = EMPTY_STRING_SET;
  public SizeProperty barWidth;
  public StringProperty barValueColor;
  public Double barValueCenterX;
  public Double barValueCenterY;
  public StringProperty barValueFormat;
  public StringProperty barValuePlacement;
  public SizeProperty barValueTextSize;
  public SizeProperty barValueWidth;
  public StringProperty borderColor;
  public SizeProperty borderThickness;
  public StringProperty conditionalOperandConstant;
  public StringProperty conditionalOperandProperty;
  public StringProperty conditionalOperator;
  public StringProperty conditionalProperty;
  public WidthProperty constWidth;
  public SizeProperty cornerRadius;
  public StringProperty dataColor;
  public SizeProperty dataSize;
  public StringProperty[] dataStyle;
  public boolean debugColor;
  public boolean debugColor1;
  private StringProperty distribute;
  public StringProperty editBackgroundColor;
  public StringProperty[] editStyle;
  public StringProperty editTextColor;
  public FieldWidthProperty editTextWidth;
  public FieldWidthProperty editValueWidth;
  public boolean equallySized = false;
  public StringProperty expandable;
  public SizeProperty gaugeHeight;
  public boolean gaugeAnimate = true;
  public StringProperty gaugeImageMode;
  public StringProperty gaugeImageURL;
  public Integer gaugeMaxDegrees;
  public Double gaugeMaxValue;
  public Integer gaugeMinDegrees;
  public Double gaugeMinValue;
  public StringProperty gaugePointerColor;
  public Double gaugePointerHorizontalLength;
  public Double gaugePointerPivotX;
  public Double gaugePointerPivotY;
  public StringProperty gaugePointerStyle;
  public SizeProperty gaugePointerThickness;
  public Double gaugePointerVerticalLength;
  public boolean gaugeReverse;
  public Set<String> gaugeProps = EMPTY_STRING_SET;
  public SizeProperty gaugeWidth;
  public StringProperty gaugeValueColor;
  public Double gaugeValueCenterX;
  public Double gaugeValueCenterY;
  public StringProperty gaugeValueFormat;
  public StringProperty gaugeValuePlacement;
  public SizeProperty gaugeValueTextSize;
  public SizeProperty gaugeValueWidth;
  public SizeProperty height;
  public boolean imageAnnotate;
  public StringProperty imageBorderColor;
  public SizeProperty imageBorderThickness;
  public StringProperty imageMask;
  public boolean imagePreviewOnTap;
  /**
   * Raw list of sizes; getImageSize resolves it on each call, and lintValidation rejects a
   * constant inside a list of two or more entries.
   */
  private SizeProperty[] imageSize;
  public StringProperty initialZoom;
  public StringProperty labelColor;
  /**
   * Defaults to left, the same value showLabel=true sets; the initializer passes this, the node
   * under construction, as the property's owner.
   */
  public StringProperty labelPlacement = new StringProperty(this, LABEL_PLACEMENT_LEFT);
  public SizeProperty labelSize;
  public StringProperty[] labelStyle;
  public StringProperty labelValueSeparator;
  public WidthProperty labelWidth;
  public StringProperty lineColor = new StringProperty(this, "#000000");
  public SizeProperty lineThickness = new SizeProperty(1, SizeProperty.Type.px);
  public StringProperty[] listAlternatingColors;
  /**
   * A per-side value in marginTop, marginRight, marginBottom or marginLeft takes precedence over
   * this list in the getMargin* getters.
   */
  private SizeProperty[] margin;
  private SizeProperty marginBottom;
  private SizeProperty marginLeft;
  private SizeProperty marginRight;
  private SizeProperty marginTop;
  public boolean markupEdit = false;
  public boolean markupSaveCancel = false;
  public boolean markupSelection = false;
  public boolean markupTitle = false;
  /**
   * 0 means horizontal and 1 vertical, as decodeOrientation produces; new nodes are vertical.
   * Comparisons with the int literals unbox this Integer.
   */
  public Integer orientation = 1;
  private SizeProperty[] padding;
  /**
   * Replaced wholesale by the qualifiers attribute and later rewritten by expandQualifiers; an
   * empty array matches no qualifier, so such a node is filtered out until it is expanded.
   */
  public String[] qualifiers = new String[0];
  public boolean softWidth = true;
  /**
   * Read only in importAttribute's catch, so it governs errors raised after it was set. It is not
   * in NON_CASCADING, so a parent's strictMode reaches children added after the parent imported
   * it.
   */
  public boolean strictMode;
  public StringProperty textColor;
  public SizeProperty textSize = DEFAULT_TEXT_SIZE;
  public StringProperty[] textStyle;
  /**
   * Read through getValueWidth, which substitutes FieldWidthProperty.DEFAULT when this is unset.
   */
  private FieldWidthProperty valueWidth;
  public WidthProperty width;

  // Everything else
  private ArrayList<CascadingGML> fElements = new ArrayList<CascadingGML>();
  /**
   * Raw name/value pairs in import order, kept only for attributes that decoded without error;
   * importFrom replays them into children and, for styles, into the styled element.
   */
  private ArrayList<AttributePair> fSavedAttributes = new ArrayList<AttributePair>();
  private ArrayList<String> fReferencedConstants = new ArrayList<String>();
  /**
   * Snapshot of qualifiers taken by the first hasUnexpandedQualifier call; null until then.
   */
  public String[] fOriginalqualifiers = null;

  /**
   * Keeps, in input order, the elements that carry the given orientation, the given form factor
   * and the mode qualifier, and that do not carry ignore. Matching is exact string equality, so
   * qualifiers must already be expanded and the arguments must use the QUAL_ spellings; a null
   * form factor matches nothing and yields an empty array.
   */
  public static CascadingGML[] getFilteredElements(CascadingGML[] pElements, String pOrientation,
      String pFormFactor, boolean pMaintenance, int pZoom) {

    ArrayList<CascadingGML> wAnswerL = new ArrayList<CascadingGML>();
    // Mode comes from the flag: readOnly unless maintenance is requested.
    String wM = QUAL_READ_ONLY;
    if (pMaintenance) {
      wM = QUAL_MAINTENANCE;
    }

    for (CascadingGML wG : pElements) {
      // Example: qualifiers portrait, small, readOnly, body are dropped for (landscape, small,
      // false) because landscape is missing, and kept for (portrait, small, false).
      if (wG.hasQualifier(pOrientation) && wG.hasQualifier(pFormFactor) && wG.hasQualifier(wM)
          && !wG.hasQualifier(QUAL_IGNORE)) {
        wAnswerL.add(wG);
      }
    }

    CascadingGML[] wAnswer = new CascadingGML[wAnswerL.size()];
    wAnswerL.toArray(wAnswer);
    return wAnswer;
  }

  /**
   * Asks the application provider in the order small, medium, large and returns the first that
   * matches. If none matches the result is null, which getFilteredElements then matches against no
   * element.
   */
  public static String getFormFactor(Context pContext) {
    String wAnswer = null;

    if (AndroidApplicationProvider.getInstance().isSmallFormFactor(pContext)) {
      wAnswer = QUAL_SMALL;
    } else if (AndroidApplicationProvider.getInstance().isMediumFormFactor(pContext)) {
      wAnswer = QUAL_MEDIUM;
    } else if (AndroidApplicationProvider.getInstance().isLargeFormFactor(pContext)) {
      wAnswer = QUAL_LARGE;
    }

    return wAnswer;
  }

  /**
   * Only Configuration.ORIENTATION_LANDSCAPE yields landscape; every other configuration value,
   * including square and undefined, maps to portrait.
   */
  public static String getOrientation(Context pContext) {
    String wAnswer;

    if (pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      wAnswer = QUAL_LANDSCAPE;
    } else {
      wAnswer = QUAL_PORTRAIT;
    }

    return wAnswer;
  }

  /**
   * Assigns the next global ID; instance initializers such as labelPlacement and lineColor have
   * already run with this node as owner.
   */
  public CascadingGML(TopGML pTopGML) {
    fID = GLOBAL_ID++;
    fTopGML = pTopGML;
  }

  /**
   * Returns a new array on each call, so callers may reorder or overwrite it without touching
   * fElements; the child objects are the same instances.
   */
  public CascadingGML[] getElements() {
    CascadingGML[] wAnswer = new CascadingGML[fElements.size()];
    fElements.toArray(wAnswer);
    return wAnswer;
  }

  public long getID() {
    return fID;
  }

  /**
   * SizeProperty resolves the raw sizes on every call; nothing is cached here.
   */
  public Integer[] getImageSize() {
    return SizeProperty.resolveImageSizeArray(imageSize);
  }

  /**
   * Resolved list, indexed as the side getters read it: 0 top, 1 right, 2 bottom, 3 left.
   */
  private Integer[] getMargin() {
    return SizeProperty.resolveMarginsArray(margin);
  }

  public Integer getMarginBottom() {
    // A side set on its own wins over the margin list, e.g. with margin and marginBottom both
    // imported, bottom comes from marginBottom and the other three sides from the resolved list.
    return marginBottom != null ? marginBottom.asPixels() : getMargin()[2];
  }

  public Integer getMarginLeft() {
    return marginLeft != null ? marginLeft.asPixels() : getMargin()[3];
  }

  public Integer getMarginRight() {
    return marginRight != null ? marginRight.asPixels() : getMargin()[1];
  }

  public Integer getMarginTop() {
    return marginTop != null ? marginTop.asPixels() : getMargin()[0];
  }

  /**
   * Padding has no per-side attributes, so each padding getter reads only this resolved list, with
   * the same index order as margins.
   */
  private Integer[] getPadding() {
    return SizeProperty.resolveMarginsArray(padding);
  }

  public Integer getPaddingBottom() {
    return getPadding()[2];
  }

  public Integer getPaddingLeft() {
    return getPadding()[3];
  }

  public Integer getPaddingRight() {
    return getPadding()[1];
  }

  public Integer getPaddingTop() {
    return getPadding()[0];
  }

  public TopGML getTopGML() {
    return fTopGML;
  }

  public FieldWidthProperty getValueWidth() {
    return valueWidth == null ? FieldWidthProperty.DEFAULT : valueWidth;
  }

  /**
   * When align is unset, a vertical node (orientation 1) counts as left-aligned; a horizontal one
   * does not, see isAlignCenter.
   */
  public boolean isAlignLeft() {
    return (align == null && orientation == 1)
        || (align != null && align.getValue().equals(CascadingGML.ALIGN_LEFT));
  }

  public boolean isAlignRight() {
    return align != null && align.getValue().equals(CascadingGML.ALIGN_RIGHT);
  }

  /**
   * When align is unset, a horizontal node (orientation 0) counts as centred, so the defaults
   * never overlap: unset align means left for vertical and center for horizontal.
   */
  public boolean isAlignCenter() {
    return (align == null && orientation == 0)
        || (align != null && align.getValue().equals(CascadingGML.ALIGN_CENTER));
  }

  public boolean isAlignTop() {
    return align != null && align.getValue().equals(CascadingGML.ALIGN_TOP);
  }

  public boolean isAlignBottom() {
    return align != null && align.getValue().equals(CascadingGML.ALIGN_BOTTOM);
  }

  /**
   * Unset distribute reads as left for a horizontal node here and as top for a vertical one in
   * isDistributeTop; the other distribute tests need an explicit value.
   */
  public boolean isDistributeLeft() {
    return (distribute == null && orientation == 0)
        || (distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_LEFT));
  }

  public boolean isDistributeRight() {
    return distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_RIGHT);
  }

  public boolean isDistributeCenter() {
    return distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_CENTER);
  }

  public boolean isDistributeTop() {
    return (distribute == null && orientation == 1)
        || (distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_TOP));
  }

  public boolean isDistributeBottom() {
    return distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_BOTTOM);
  }

  public boolean isDistributeEven() {
    return distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_EVEN);
  }

  public boolean isDistributeFull() {
    return distribute != null && distribute.getValue().equals(CascadingGML.DISTRIBUTE_FULL);
  }

  /**
   * The value both satisfies this test and isExpandableVertical alike.
   */
  public boolean isExpandableHorizontal() {
    return expandable != null
        && (expandable.getValue().equals(EXPANDABLE_HORIZONTAL) || expandable.getValue()
            .equals(EXPANDABLE_BOTH));
  }

  public boolean isExpandableVertical() {
    return expandable != null
        && (expandable.getValue().equals(EXPANDABLE_VERTICAL) || expandable.getValue()
            .equals(EXPANDABLE_BOTH));
  }

  public boolean isTop() {
    return false;
  }

  public boolean isAndroid() {
    return false;
  }

  public boolean isIOS() {
    return false;
  }

  public boolean isConditional() {
    return false;
  }

  public boolean isConstant() {
    return false;
  }

  public boolean isDetail() {
    return false;
  }

  public boolean isFormList() {
    return false;
  }

  public boolean isList() {
    return false;
  }

  public boolean isListType() {
    return false;
  }

  public boolean isLine() {
    return false;
  }

  public boolean isDiv() {
    return false;
  }

  public boolean isAlist() {
    return false;
  }

  public boolean isPlist() {
    return false;
  }

  public boolean isStyle() {
    return false;
  }

  public boolean isTableList() {
    return false;
  }

  /**
   * Compares constant-first, so a property whose value is null yields false instead of throwing.
   */
  public boolean isLabelPlacementLeft() {
    return LABEL_PLACEMENT_LEFT.equals(labelPlacement.getValue());
  }

  public boolean isLabelPlacementNone() {
    return LABEL_PLACEMENT_NONE.equals(labelPlacement.getValue());
  }

  /**
   * Adds the child, copies this node's saved cascading attributes into it, then forces in every
   * saved attribute of each style named in pStyleNames, in the order listed. Each later import
   * overwrites the same field, so style values beat inherited ones and a later style beats an
   * earlier one. Attributes this node imports after this call never reach the child, and names
   * with no matching style are skipped.
   */
  public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
    // The child is in the list before any import runs, so it stays there even if a strict-mode
    // import below throws.
    fElements.add(pElement);
    pElement.importFrom(this, false);
    String[] wStyleNames = decodeStyleNames(pStyleNames);
    for (String wSN : wStyleNames) {
      // The cast assumes each entry found in the style map is a StyleGML.
      StyleGML wS = (StyleGML) getTopGML().getStyles().get(wSN);
      if (wS != null) {
        pElement.importFrom(wS, true);
      }
    }
  }

  /**
   * Copies the children into an array and applies the static filter; see that method for the
   * matching rule.
   */
  public CascadingGML[] getFilteredElements(String pOrientation, String pFormFactor, boolean pMaintenance,
      int pZoom) {
    CascadingGML[] wElements = new CascadingGML[fElements
        .size()];
    fElements.toArray(wElements);
    return getFilteredElements(wElements, pOrientation, pFormFactor, pMaintenance, pZoom);
  }

  /**
   * Exact, case-sensitive match against the current qualifiers; a null argument matches nothing
   * because equals(null) is false.
   */
  public boolean hasQualifier(String pQual) {
    boolean wAnswer = false;
    for (String wQ : qualifiers) {
      if (wQ.equals(pQual)) {
        wAnswer = true;
        break;
      }
    }
    return wAnswer;
  }

  /**
   * Lets the set decide, passing this node's current qualifiers.
   */
  public boolean hasQualifier(QualifierSet pQual) {
    return pQual.hasAllQualifiers(qualifiers);
  }

  /**
   * The first call copies qualifiers into fOriginalqualifiers and every later call tests that
   * copy, so the answer reflects the qualifiers as they stood at the first call. If that call
   * comes before expandQualifiers, a node written with only landscape still answers false for
   * portrait afterwards.
   */
  public boolean hasUnexpandedQualifier(String pQual) {
    if (fOriginalqualifiers == null) {
      fOriginalqualifiers = new String[qualifiers.length];
      System.arraycopy(qualifiers, 0, fOriginalqualifiers, 0, qualifiers.length);
    }
    boolean wAnswer = false;
    for (String wQ : fOriginalqualifiers) {
      if (wQ.equals(pQual)) {
        wAnswer = true;
        break;
      }
    }
    return wAnswer;
  }

  /**
   * Entry point for a single pair; passes true as the third argument, where importFrom passes
   * false.
   */
  public void importAttribute(String pAttributeName, String pAttributeValue) throws GMLException {
    boolean wIsSingleAttributeImport = true;
    importAttribute(pAttributeName, pAttributeValue, wIsSingleAttributeImport);
  }

  /**
   * Decodes one attribute into its field and, if that succeeds, records the raw pair for later
   * cascading. A prohibited name throws before the try, so it fails whatever strictMode is. Inside
   * the try, each GMLException is rethrown only when strictMode is true and is otherwise dropped;
   * other exception types are not caught here.
   */
  public void importAttribute(String pAttributeName, String pAttributeValue,
      Boolean wIsSingleAttributeImport) throws GMLException {
    for (String wProhibited : getProhibitedProperties()) {
      if (wProhibited.equals(pAttributeName)) {
        throw new GMLException(String.format("The %s property is not allowed for a %s",
            pAttributeName, getClass().getName()));
      }
    }

    try {
      // Case labels are the exact, case-sensitive attribute names; any name without a case reaches
      // default and throws.
      switch (pAttributeName) {
        case "actionID":
          actionID = new StringProperty(this, pAttributeValue);
          break;
        case "align":
          align = decodeDiscrete(pAttributeValue, ALIGN_ARRAY);
          break;
        case "alternatingColors":
          listAlternatingColors = decodeColorArray(pAttributeValue, pAttributeName);
          throw new GMLException("alternatingColors is deprecated, use listAlternatingColors");
        case "backgroundColor":
          backgroundColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "backgroundImage":
          backgroundImage = new StringProperty(this, pAttributeValue);
          break;
        case "backgroundNineSliceInsetPxs":
          backgroundNinePatchInsets = decodeNinePatchInsets(pAttributeValue);
          break;
        case "barAnimate":
          barAnimate = decodeBoolean(pAttributeValue);
          break;
        case "barBackColor":
          barBackColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "barBorderColor":
          barBorderColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "barBorderThickness":
          barBorderThickness = decodeComplexSize(pAttributeValue);
          break;
        case "barDrawBack":
          barDrawBack = decodeBoolean(pAttributeValue);
          break;
        case "barForeColor":
          barForeColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "barHeight":
          barHeight = decodeComplexSize(pAttributeValue);
          break;
        case "barMaxValue":
          barMaxValue = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "barMinValue":
          barMinValue = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "barOrientation":
          barOrientation = decodeBarOrientation(pAttributeValue, pAttributeName);
          break;
        case "barProps":
          barProps = new HashSet<String>(Arrays.asList(decodeStringArray(pAttributeValue)));
          break;
        case "barReverse":
          barReverse = decodeBoolean(pAttributeValue);
          break;
        case "barValueCenterX":
          barValueCenterX = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "barValueCenterY":
          barValueCenterY = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "barValueColor":
          barValueColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "barValueFormat":
          barValueFormat = new StringProperty(this, pAttributeValue);
          break;
        case "barValuePlacement":
          barValuePlacement = decodeChartValuePlacement(pAttributeValue, pAttributeName);
          break;
        case "barValueTextSize":
          barValueTextSize = decodeComplexSize(pAttributeValue);
          break;
        case "barValueWidth":
          barValueWidth = decodeComplexSize(pAttributeValue);
          break;
        case "barWidth":
          barWidth = decodeComplexSize(pAttributeValue);
          break;
        case "borderColor":
          borderColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "borderThickness":
          borderThickness = decodeComplexSize(pAttributeValue);
          break;
        case "constWidth":
          constWidth = decodeWidth(pAttributeValue);
          break;
        case "cornerRadius":
          cornerRadius = decodeComplexSize(pAttributeValue);
          break;
        case "initialZoom":
          initialZoom = new StringProperty(this, pAttributeValue);
          break;
        case "dataSize":
          dataSize = decodeComplexSize(pAttributeValue);
          break;
        case "dataStyle":
          dataStyle = decodeStyle(pAttributeValue);
          break;
        case "dataColor":
          dataColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "debugColor":
          debugColor = decodeBoolean(pAttributeValue);
          break;
        case "debugColor1":
          debugColor1 = decodeBoolean(pAttributeValue);
          break;
        case "distribute":
          distribute = decodeDiscrete(pAttributeValue, DISTRIBUTE_ARRAY);
          break;
        case "editBackgroundColor":
          editBackgroundColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "editStyle":
          editStyle = decodeStyle(pAttributeValue);
          break;
        case "editTextColor":
          editTextColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "editTextWidth":
          editTextWidth = decodeFieldWidth(pAttributeValue);
          break;
        case "editValueWidth":
          editValueWidth = decodeFieldWidth(pAttributeValue);
          break;
        case "equallySized":
          equallySized = decodeBoolean(pAttributeValue);
          break;
        case "expandable":
          expandable =
              decodeDiscrete(pAttributeValue, new String[] {
                  EXPANDABLE_HORIZONTAL, EXPANDABLE_VERTICAL, EXPANDABLE_BOTH
              });
          break;
        case "gaugeAnimate":
          gaugeAnimate = decodeBoolean(pAttributeValue);
          break;
        case "gaugeHeight":
          gaugeHeight = decodeComplexSize(pAttributeValue);
          break;
        case "gaugeImageMode":
          gaugeImageMode = decodeGaugeImageMode(pAttributeValue, pAttributeName);
          break;
        case "gaugeImageURL":
          gaugeImageURL = new StringProperty(this, pAttributeValue);
          break;
        case "gaugeMaxDegrees":
          gaugeMaxDegrees = decodeInteger(pAttributeValue);
          break;
        case "gaugeMinDegrees":
          gaugeMinDegrees = decodeInteger(pAttributeValue);
          break;
        case "gaugeMaxValue":
          gaugeMaxValue = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugeMinValue":
          gaugeMinValue = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugePointerColor":
          gaugePointerColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "gaugeProps":
          gaugeProps = new HashSet<String>(Arrays.asList(decodeStringArray(pAttributeValue)));
          break;
        case "gaugePointerHorizontalLength":
          gaugePointerHorizontalLength = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugePointerPivotX":
          gaugePointerPivotX = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugePointerPivotY":
          gaugePointerPivotY = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugePointerStyle":
          gaugePointerStyle = decodeGaugePointerStyle(pAttributeValue, pAttributeName);
          break;
        case "gaugePointerThickness":
          gaugePointerThickness = decodeComplexSize(pAttributeValue);
          break;
        case "gaugePointerVerticalLength":
          gaugePointerVerticalLength = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugeReverse":
          gaugeReverse = decodeBoolean(pAttributeValue);
          break;
        case "gaugeValueCenterX":
          gaugeValueCenterX = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugeValueCenterY":
          gaugeValueCenterY = decodeDouble(pAttributeValue, pAttributeName);
          break;
        case "gaugeValueColor":
          gaugeValueColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "gaugeValueFormat":
          gaugeValueFormat = new StringProperty(this, pAttributeValue);
          break;
        case "gaugeValuePlacement":
          gaugeValuePlacement = decodeChartValuePlacement(pAttributeValue, pAttributeName);
          break;
        case "gaugeValueTextSize":
          gaugeValueTextSize = decodeComplexSize(pAttributeValue);
          break;
        case "gaugeValueWidth":
          gaugeValueWidth = decodeComplexSize(pAttributeValue);
          break;
        case "gaugeWidth":
          gaugeWidth = decodeComplexSize(pAttributeValue);
          break;
        case "height":
          height = decodeComplexSize(pAttributeValue);
          break;
        case "imageAnnotate":
          imageAnnotate = decodeBoolean(pAttributeValue);
          break;
        case "imageBorderColor":
          imageBorderColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "imageBorderThickness":
          imageBorderThickness = decodeComplexSize(pAttributeValue);
          break;
        case "imageMask":
          imageMask =
              decodeDiscrete(pAttributeValue, new String[] {
                  IMAGE_MASK_NONE, IMAGE_MASK_CIRCLE, IMAGE_MASK_ROUNDED
              });
          break;
        case "imagePreviewOnTap":
          imagePreviewOnTap = decodeBoolean(pAttributeValue);
          break;
        case "imageSize":
          imageSize = decodeSizePropertyArray(pAttributeValue);
          break;
        case "labelColor":
          labelColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "labelPlacement":
          labelPlacement = decodeDiscrete(pAttributeValue, new String[] {
              LABEL_PLACEMENT_NONE, LABEL_PLACEMENT_LEFT
          });
          break;
        case "labelSize":
          labelSize = decodeComplexSize(pAttributeValue);
          break;
        case "labelStyle":
          labelStyle = decodeStyle(pAttributeValue);
          break;
        case "labelValueSeparator":
          labelValueSeparator = new StringProperty(this, pAttributeValue);
          break;
        case "labelWidth":
          labelWidth = decodeWidth(pAttributeValue);
          break;
        case "lineColor":
          lineColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "lineThickness":
          lineThickness = decodeComplexSize(pAttributeValue);
          break;
        case "listAlternatingColors":
          // On nodes that are neither the root nor a list type the value is silently ignored, yet
          // the pair is still saved below and so still cascades to children.
          if (isTop() || isListType()) {
            listAlternatingColors = decodeColorArray(pAttributeValue, pAttributeName);
          }
          break;
        case "margin":
          margin = decodeSizePropertyArray(pAttributeValue);
          break;
        case "marginBottom":
          marginBottom = decodeComplexSize(pAttributeValue);
          break;
        case "marginLeft":
          marginLeft = decodeComplexSize(pAttributeValue);
          break;
        case "marginRight":
          marginRight = decodeComplexSize(pAttributeValue);
          break;
        case "marginTop":
          marginTop = decodeComplexSize(pAttributeValue);
          break;
        case "markupEdit":
          // The markup checks throw before decoding, so a misplaced attribute is reported even
          // when its value is also invalid. All four are NON_CASCADING, so a parent's setting
          // reaches a child only through a style.
          if (!(this instanceof DetailGML)) {
            throw new GMLException("markupEdit is only valid on detail");
          }
          markupEdit = decodeBoolean(pAttributeValue);
          break;
        case "markupSaveCancel":
          if (!(this instanceof DetailGML)) {
            throw new GMLException("markupSaveCancel is only valid on detail");
          }
          markupSaveCancel = decodeBoolean(pAttributeValue);
          break;
        case "markupSelection":
          if (!isListType()) {
            throw new GMLException("markupSelection is only valid on a type of list");
          }
          markupSelection = decodeBoolean(pAttributeValue);
          break;
        case "markupTitle":
          if (!(this instanceof DetailGML) && !(this instanceof ListGML)) {
            throw new GMLException("markupTitle is only valid on detail or list");
          }
          markupTitle = decodeBoolean(pAttributeValue);
          break;
        case "orientation":
          orientation = decodeOrientation(pAttributeValue);
          break;
        case "padding":
          padding = decodeSizePropertyArray(pAttributeValue);
          break;
        // Replaces any earlier qualifiers list instead of merging with it.
        case "qualifiers":
          qualifiers = decodeStringArray(pAttributeValue);
          break;
        // Legacy switch mapped onto labelPlacement: true gives left, false gives none. Both names
        // are saved separately, so whichever of showLabel and labelPlacement is imported last
        // decides.
        case "showLabel":
          boolean wLegacyValue = decodeBoolean(pAttributeValue);
          if (wLegacyValue) {
            labelPlacement = new StringProperty(this, LABEL_PLACEMENT_LEFT);
          } else {
            labelPlacement = new StringProperty(this, LABEL_PLACEMENT_NONE);
          }
          break;
        case "softWidth":
          softWidth = decodeBoolean(pAttributeValue);
          break;
        // A bad value throws in decodeBoolean before assignment, so the catch still sees the old
        // strictMode; errors earlier in the same sequence were already dropped.
        case "strictMode":
          strictMode = decodeBoolean(pAttributeValue);
          break;
        // Accepted and saved but sets no field; addElement takes style names as a separate
        // argument.
        case "styleNames":
          break;
        case "textSize":
          textSize = decodeComplexSize(pAttributeValue);
          break;
        case "textStyle":
          textStyle = decodeStyle(pAttributeValue);
          break;
        case "textColor":
          textColor = decodeColor(pAttributeValue, pAttributeName);
          break;
        case "valueWidth":
          valueWidth = decodeFieldWidth(pAttributeValue);
          break;
        case "width":
          width = decodeWidth(pAttributeValue);
          break;
        // A new property needs a case here, or it is dropped in non-strict mode and thrown in
        // strict mode.
        default:
          throw new GMLException("Unrecognized property: " + pAttributeName);
      }
      // Reached only when nothing was thrown, so rejected values never cascade; repeated names are
      // all kept, and replaying them in order leaves the last value in place.
      fSavedAttributes.add(new AttributePair(pAttributeName, pAttributeValue));
    } catch (GMLException wExc) {
      if (strictMode) {
        throw wExc;
      }
    }
  }

  public void importFrom(CascadingGML pParent, boolean pForceImport) throws GMLException {
    if (pParent != null) {
      for (AttributePair wAP : pParent.fSavedAttributes) {
        // Cascading names are always copied, and with pForceImport true the NON_CASCADING names
        // are copied too. Values are decoded again against this node, so its own checks,
        // prohibited list and strictMode apply, and @const/ references are recorded here as well.
        if (isCascadingAttribute(wAP.attributeName) || pForceImport) {
          boolean wIsSingleAttributeImport = false;
          importAttribute(wAP.attributeName, wAP.attributeValue, wIsSingleAttributeImport);
        }
      }
    }
  }

  /**
   * Gathers this node's constant references, then its children's, depth first; a node qualified
   * ignore contributes nothing and hides its whole subtree. Duplicates are not removed.
   */
  protected void collectConstants(ArrayList<String> pConstants) {
    if (!hasQualifier(QUAL_IGNORE)) {
      pConstants.addAll(fReferencedConstants);
      for (CascadingGML wG : getElements()) {
        wG.collectConstants(pConstants);
      }
    }
  }

  /**
   * A plist contributes its own property names and the descent stops there; any other node
   * recurses into all children regardless of qualifiers, so filtered-out and ignored branches
   * count as used too.
   */
  protected void collectUsedPropertyNames(ArrayList<String> pUsedPropertyNames) {
    if (isPlist()) {
      Collections.addAll(pUsedPropertyNames, ((PlistGML) this).propertyNames);
    } else {
      for (CascadingGML wG : getElements()) {
        wG.collectUsedPropertyNames(pUsedPropertyNames);
      }
    }
  }

  protected Boolean decodeBoolean(String pBool) throws GMLException {
    String wValue = trimProtection(pBool);
    decodeDiscrete(wValue, new String[] {
        CascadingGML.BOOL_FALSE, CascadingGML.BOOL_TRUE
    });
    return wValue.equals(CascadingGML.BOOL_TRUE);
  }

  protected StringProperty decodeColor(String pColor, String pAttributeName) throws GMLException {
    boolean wInError = false;

    String wValue = trimProtection(pColor);

    if (wValue == null) {
      wInError = true;
    } else if (wValue.startsWith(CONST_PREFIX)) {
      fReferencedConstants.add(wValue);
    } else if (wValue.length() <= 1 || wValue.length() > 7 || wValue.charAt(0) != '#') {
      wInError = true;
    } else {
      for (int w = 1; w < wValue.length(); w++) {
        // Lower-casing with Locale.US lets A to F through without depending on the device locale's
        // case rules.
        char wC = wValue.toLowerCase(Locale.US).charAt(w);
        if ((wC < '0' || wC > '9') && (wC < 'a' || wC > 'f')) {
          wInError = true;
        }
      }
    }

    if (wInError) {
      if (pAttributeName != null) {
        throw new GMLException("Invalid color (" + pAttributeName + "): " + wValue);
      } else {
        throw new GMLException("Invalid color: " + wValue);
      }
    }

    return new StringProperty(this, wValue);
  }

  protected StringProperty[] decodeColorArray(String pColorArray, String pAttributeName)
      throws GMLException {
    if (pColorArray == null || pColorArray.isEmpty()) {
      throw new GMLException("Empty attribute ignored");
    }

    String[] wRawValues = pColorArray.split(",");
    StringProperty[] wAnswer = new StringProperty[wRawValues.length];
    int wI = 0;
    for (String wC : wRawValues) {
      wC = trimProtection(wC);
      // Constants are handled here rather than in decodeColor, so each reference is recorded once;
      // decodeColor's returned property serves only as validation and is discarded.
      if (wC.startsWith(CONST_PREFIX)) {
        fReferencedConstants.add(wC);
      } else {
        decodeColor(wC, pAttributeName);
      }
      wAnswer[wI++] = new StringProperty(this, wC);
    }
    return wAnswer;
  }

  protected StringProperty decodeDiscrete(String pInput, String[] pValues) throws GMLException {
    String wValue = trimProtection(pInput);
    boolean wIsValid = false;

    if (wValue == null || wValue.isEmpty()) {
      // Do nothing
    } else if (wValue.startsWith(CONST_PREFIX)) {
      wIsValid = true;
      fReferencedConstants.add(wValue);
    } else {
      for (String w : pValues) {
        if (w.equals(wValue)) {
          wIsValid = true;
          break;
        }
      }
    }

    // throwNewDiscreteError always throws, so the return below is reached only for valid input.
    if (!wIsValid) {
      throwNewDiscreteError(wValue, pValues);
    }

    return new StringProperty(this, wValue);
  }

  /**
   * Splits on commas and trims, without checking that each style exists; null or empty input gives
   * an empty array, so no style is applied.
   */
  protected String[] decodeStyleNames(String pStyleNames) throws GMLException {
    String[] wAnswer;

    if (pStyleNames == null || pStyleNames.isEmpty()) {
      wAnswer = new String[0];
    } else {
      String[] wRawValues = pStyleNames.split(",");
      wAnswer = new String[wRawValues.length];
      int wI = 0;
      for (String wRV : wRawValues) {
        wAnswer[wI++] = trimProtection(wRV);
      }
    }

    return wAnswer;
  }

  /**
   * For a plist, rewrites its propertyNames in place; for any other node, walks the children that
   * pass the filter, in order. The returned flag says whether later plists may still expand *all
   * and *remaining, and it is threaded from sibling to sibling and into each child, so only the
   * first plist reached depth first that holds one of those tokens expands it; later plists drop
   * the tokens.
   */
  protected boolean expandPropertyNames(ArrayList<String> pAllPropertyNames,
      ArrayList<String> pUsedPropertyNames, String pOrientation, String pFormFactor,
      boolean pMaintenance, int pZoom, boolean pReplaceAllowed) {

    boolean wReplaceAllowed = pReplaceAllowed;

    if (isPlist()) {
      PlistGML wPlist = (PlistGML) this;

      ArrayList<String> wNewNames = new ArrayList<String>();

      // The flag is read once per plist; in this loop *repeatOption becomes
      // ID_REPEAT_EXTENDER_NAME and ordinary names pass through in their place.
      if (wReplaceAllowed) {
        for (String wPN : wPlist.propertyNames) {
          switch (wPN) {
            // Inserts every known name at the token's position, in pAllPropertyNames order; e.g.
            // [name, *all] with known names [a, b] becomes [name, a, b].
            case "*all":
              wReplaceAllowed = false;
              for (String w : pAllPropertyNames) {
                wNewNames.add(w);
              }
              break;
            // Inserts the known names missing from pUsedPropertyNames; with known [a, b, c] and
            // used [b] the token becomes a, c.
            case "*remaining":
              wReplaceAllowed = false;
              addRemainingNames(wNewNames, pAllPropertyNames, pUsedPropertyNames);
              break;
            case "*repeatOption":
              wNewNames.add(ID_REPEAT_EXTENDER_NAME);
              break;
            default:
              wNewNames.add(wPN);
          }
        }
      } else {
        // Once replacement has been used, *all and *remaining are removed; *repeatOption is left
        // as written in this branch.
        for (String wPN : ((PlistGML) this).propertyNames) {
          if (!wPN.equals(ID_ALL) && !wPN.equals(ID_REMAINING)) {
            wNewNames.add(wPN);
          }
        }
      }

      String[] wNewNamesArray = new String[wNewNames.size()];
      wNewNames.toArray(wNewNamesArray);
      wPlist.propertyNames = wNewNamesArray;
    } else {
      // Only children that pass getFilteredElements take part, so a plist hidden for this
      // orientation, form factor or mode neither expands nor consumes the flag.
      for (CascadingGML wG : getFilteredElements(pOrientation, pFormFactor, pMaintenance, pZoom)) {
        wReplaceAllowed =
            wG.expandPropertyNames(pAllPropertyNames, pUsedPropertyNames, pOrientation, pFormFactor,
                pMaintenance, pZoom, wReplaceAllowed);
      }
    }

    return wReplaceAllowed;
  }

  /**
   * For each node other than a detail or list type, rebuilds qualifiers so every group has an
   * entry: custom qualifiers come first, then the group members present or, when none is, all
   * members of the group, except that the section group defaults to body alone. Example:
   * [landscape, ignore] becomes [ignore, landscape, readOnly, maintenance, small, medium, large,
   * body].
   */
  protected void expandQualifiers() {
    if (!isDetail() && !isListType()) {
      ArrayList<String> wExpandedQualifiers = new ArrayList<String>();

      for (String wQ : qualifiers) {
        // Keeps each non-group qualifier, ignore included, in its original order; group members
        // are re-added below.
        if (!wQ.equals(QUAL_PORTRAIT) && !wQ.equals(QUAL_LANDSCAPE) && !wQ.equals(QUAL_READ_ONLY)
            && !wQ.equals(QUAL_MAINTENANCE) && !wQ.equals(QUAL_SMALL) && !wQ.equals(QUAL_MEDIUM)
            && !wQ.equals(QUAL_LARGE) && !wQ.equals(QUAL_HEADER) && !wQ.equals(QUAL_BODY)
            && !wQ.equals(QUAL_FOOTER) && !wQ.equals(QUAL_NODATA)) {
          wExpandedQualifiers.add(wQ);
        }
      }

      boolean wFound = false;

      // hasQualifier still reads the old array here, since qualifiers is reassigned only at the
      // end, so a group member written twice comes out once.
      if (hasQualifier(QUAL_PORTRAIT)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_PORTRAIT);
      }

      if (hasQualifier(QUAL_LANDSCAPE)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_LANDSCAPE);
      }

      if (!wFound) {
        wExpandedQualifiers.add(QUAL_PORTRAIT);
        wExpandedQualifiers.add(QUAL_LANDSCAPE);
      }

      wFound = false;

      if (hasQualifier(QUAL_READ_ONLY)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_READ_ONLY);
      }

      if (hasQualifier(QUAL_MAINTENANCE)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_MAINTENANCE);
      }

      if (!wFound) {
        wExpandedQualifiers.add(QUAL_READ_ONLY);
        wExpandedQualifiers.add(QUAL_MAINTENANCE);
      }

      wFound = false;

      if (hasQualifier(QUAL_SMALL)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_SMALL);
      }

      if (hasQualifier(QUAL_MEDIUM)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_MEDIUM);
      }

      if (hasQualifier(QUAL_LARGE)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_LARGE);
      }

      if (!wFound) {
        wExpandedQualifiers.add(QUAL_SMALL);
        wExpandedQualifiers.add(QUAL_MEDIUM);
        wExpandedQualifiers.add(QUAL_LARGE);
      }

      wFound = false;

      if (hasQualifier(QUAL_HEADER)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_HEADER);
      }

      if (hasQualifier(QUAL_BODY)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_BODY);
      }

      if (hasQualifier(QUAL_FOOTER)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_FOOTER);
      }

      if (hasQualifier(QUAL_NODATA)) {
        wFound = true;
        wExpandedQualifiers.add(QUAL_NODATA);
      }

      // Only body is added by default, so header, footer and nodata content must be qualified
      // explicitly.
      if (!wFound) {
        wExpandedQualifiers.add(QUAL_BODY);
      }

      qualifiers = new String[wExpandedQualifiers.size()];
      wExpandedQualifiers.toArray(qualifiers);
    }

    // Recursion runs for every child, including those under detail and list nodes whose own
    // qualifiers were left as imported.
    for (CascadingGML wG : getElements()) {
      wG.expandQualifiers();
    }
  }

  /**
   * Names importAttribute rejects before decoding, whatever strictMode is; a new list is built on
   * each call, so an override can add to the superclass result.
   */
  protected ArrayList<String> getProhibitedProperties() {
    ArrayList<String> wAnswer = new ArrayList<String>();

    wAnswer.add("alternatingColors");

    return wAnswer;
  }

  /**
   * Checks this node against the layout rules, then recurses into every child with pDepth + 1,
   * throwing GMLException at the first violation. The three flags carry facts about ancestors, and
   * each child receives this node's contribution to them.
   */
  protected void lintValidation(int pDepth, boolean pParentHasAction, boolean pParentHasWidth,
      boolean pParentIsHeaderOrFooter) throws GMLException {
    // Only one actionID is allowed on a path from root to leaf, and an alist counts as having one,
    // so an alist below a node with actionID fails even without its own.
    if (pParentHasAction && (actionID != null || isAlist())) {
      throw new GMLException("A parent already has an actionID defined.");
    }

    if (isPlist()) {
      PlistGML wP = (PlistGML) this;
      // A filler is accepted only in a horizontal plist (orientation 0).
      if (wP.hasFiller() && orientation == 1) {
        throw new GMLException(ID_FILLER + " may not be used in a vertical orientation.");
      }
    }

    if (width != null) {
      // A conditional whose width ConditionalGML.isSpecial100 accepts has its raw size set to 100
      // and skips the two width rules below.
      if (isConditional() && ConditionalGML.isSpecial100(width)) {
        width.adjustRawSize(100);
      } else {
        // From depth 2 down, a percent width needs a sized parent; the parent counts as sized when
        // it is a detail, a list, or has its own width, as the recursive call below passes.
        if (!pParentHasWidth && pDepth > 1 && width.isPercentDefinition()) {
          throw new GMLException("If specifying width as percent, parent must have width specified.");
        }
        if (!isDiv() && !isAlist() && !isPlist() && !isStyle()) {
          throw new GMLException("Width is only allowed on a div, plist, alist or style.");
        }
      }
    }

    if ((editTextWidth != null) && editTextWidth.isPercentDefinition()) {
      throw new GMLException(
          "Percent sizing is not supported for the editTextWidth property.");
    }

    if ((editValueWidth != null) && editValueWidth.isPercentDefinition()) {
      throw new GMLException(
          "Percent sizing is not supported for the editValueWidth property.");
    }

    if ((valueWidth != null) && valueWidth.isPercentDefinition()) {
      throw new GMLException("Percent sizing is not supported for the valueWidth property.");
    }

    if (height != null && !isDiv() && !isAlist() && !isPlist() && !isStyle()) {
      throw new GMLException("Height is only allowed on a div, plist, alist or style.");
    }

    // A conditional may carry expandable only when the property is a StringPropertyC.
    if (expandable != null && isConditional() && !(expandable instanceof StringPropertyC)) {
      throw new GMLException("expandable may not be specified on a conditional");
    }

    // Unset align and distribute read as center and left for horizontal, left and top for
    // vertical, and so always pass; only explicit values from the other axis fail, e.g. align=top
    // on a vertical node.
    if (orientation == 0) {
      if (!isAlignTop() && !isAlignCenter() && !isAlignBottom()) {
        throw new GMLException("align value must be top, bottom or center for a horizontal.");
      }

      if (!isDistributeLeft() && !isDistributeCenter() && !isDistributeRight()
          && !isDistributeEven() && !isDistributeFull()) {
        throw new GMLException(
            "distribute value must be left, right, center, even or full for a horizontal.");
      }
    }

    if (orientation == 1) {
      if (!isAlignLeft() && !isAlignCenter() && !isAlignRight()) {
        throw new GMLException("align value must be left, right or center for a vertical.");
      }

      if (!isDistributeTop() && !isDistributeCenter() && !isDistributeBottom()
          && !isDistributeEven() && !isDistributeFull()) {
        throw new GMLException(
            "distribute value must be top, bottom, center, even or full for a vertical.");
      }
    }

    // The value both sets both of these expandable tests.
    if (isExpandableHorizontal() && width != null) {
      throw new GMLException("expandableH and width are mutually exclusive.");
    }

    if (isExpandableVertical() && height != null) {
      throw new GMLException("expandableV and height are mutually exclusive.");
    }

    // A single constant is allowed; in a list of two or more entries any constant is rejected.
    if (hasIllegalMixOfConstants(imageSize)) {
      throw new GMLException(
          "The imageSize property may not have a mix of constants and sizes.  Either specify a constant or a size, but not both.");
    }

    if (hasIllegalMixOfConstants(margin)) {
      throw new GMLException(
          "The margin property may not have a mix of constants and sizes.  Either specify a constant or a size, but not both.");
    }

    if (hasIllegalMixOfConstants(padding)) {
      throw new GMLException(
          "The padding property may not have a mix of constants and sizes.  Either specify a constant or a size, but not both.");
    }

    // Checked through QualifierSet against the current qualifiers; header and footer are accepted
    // only down to depth 2.
    if ((hasQualifier(new QualifierSet(QUAL_HEADER))
        || hasQualifier(new QualifierSet(QUAL_FOOTER))) && pDepth > 2) {
      throw new GMLException(
          "The header/footer qualifiers are only valid on divs which are a direct child of a detail or list.");
    }

    // A conditional needs a property, an operator and exactly one of the two operand kinds.
    if (isConditional()) {
      if (conditionalProperty == null || conditionalOperator == null
          || (conditionalOperandConstant == null && conditionalOperandProperty == null)) {
        throw new GMLException(
            "Conditional must contain a property, operator and (operandConstant or operandProperty).");
      }

      if (conditionalOperandConstant != null && conditionalOperandProperty != null) {
        throw new GMLException(
            "Conditional may not contain both operandConstant and operandProperty.  Use one or the other.");
      }

      if (pParentIsHeaderOrFooter && getTopGML().isList()) {
        throw new GMLException("Conditional may not be included in a header or footer of a list.");
      }
    }

    // What the children inherit: an action if any ancestor or this node has actionID, and
    // header/footer status if any ancestor or this node carries either qualifier.
    boolean wParentHasAction = pParentHasAction ? true : actionID != null ? true : false;
    boolean wParentIsHeaderOrFooter = (pParentIsHeaderOrFooter || hasQualifier(QUAL_HEADER) || hasQualifier(QUAL_FOOTER)) ? true
        : false;

    // Null until the first counted child fixes whether percent widths are expected; later counted
    // children must agree.
    Boolean wAllHasPercentWidth = null;
    int wPercentTotals = 0;
    for (CascadingGML wG : getElements()) {
      // Lines and styles are left out of the sibling rules but are still validated by the
      // recursive call below.
      if (!wG.isLine() && !wG.isStyle()) {

        // Under a vertical node a percent-width child must be exactly 100%, or a conditional width
        // accepted by isSpecial100.
        if (orientation == 1 && wG.width != null && wG.width.isPercentDefinition()
            && wG.width.getRawSize() != 100 && !ConditionalGML.isSpecial100(wG.width)) {
          throw new GMLException("Vertical percent width children must be specified as 100%.");
        }

        // A vertically expandable child needs this node to have a height, unless this node is
        // itself vertically expandable.
        if (wG.isExpandableVertical() && height == null && !isExpandableVertical()) {
          throw new GMLException("expandableV requires a height defined on it's parent.");
        }

        // Sums percent widths of children of a horizontal node; e.g. 30% and 70% total 100 and
        // pass, while 30% and 60% total 90 and fail after the loop.
        if ((orientation == 0 && wG.width != null) && wG.width.isPercentDefinition()) {
          wPercentTotals += wG.width.getRawSize();
        }

        // Always false under a vertical node, so the all-or-none rule cannot fail there; under a
        // horizontal node a 50% child next to one without a percent width throws.
        boolean wThisHasPercentWidth = orientation == 0 && wG.width != null
            && wG.width.isPercentDefinition() ? true : false;
        if (wAllHasPercentWidth == null) {
          wAllHasPercentWidth = wThisHasPercentWidth;
        } else if (wAllHasPercentWidth.booleanValue() != wThisHasPercentWidth) {
          throw new GMLException(
              "If a div has a percent based width, all of it's siblings must as well.");
        }

        if (wG.isConditional()) {
          // The length counts every child, lines and styles included, so under a horizontal parent
          // a conditional with one line beside it gets false.
          boolean wImpliedExpandable = orientation == 1 || getElements().length == 1;
          ((ConditionalGML) wG).setImpliedExpandableAndWidth(wImpliedExpandable);
        }
      }
      // The child treats this node as sized when it is a detail, a list, or has a width.
      wG.lintValidation(pDepth + 1, wParentHasAction, isDetail() || isList() || width != null,
          wParentIsHeaderOrFooter);
    }

    // Without percent children the total stays 0 and the check is skipped.
    if (wPercentTotals > 0 && wPercentTotals != 100) {
      throw new GMLException(
          "If percent widths are used, horizontal elements must total to 100%.");
    }
  }

  /**
   * Null passes through unchanged, and several callers test for null only after this call.
   */
  protected String trimProtection(String pValue) {
    String wAnswer = pValue;

    if (pValue != null) {
      wAnswer = pValue.trim();
    }

    return wAnswer;
  }

  /**
   * Appends, in pAllPropertyNames order, each name absent from pUsedPropertyNames; a name listed
   * twice in the full list is appended twice.
   */
  private void addRemainingNames(ArrayList<String> pNewNames,
      ArrayList<String> pAllPropertyNames, ArrayList<String> pUsedPropertyNames) {
    for (String wPA : pAllPropertyNames) {
      boolean wUsed = false;

      for (String wPU : pUsedPropertyNames) {
        if (wPU.equals(wPA)) {
          wUsed = true;
          break;
        }
      }

      if (!wUsed) {
        pNewNames.add(wPA);
      }
    }
  }

  private StringProperty decodeBarOrientation(String pOrientation, String pPropertyName)
      throws GMLException {
    StringProperty wAnswer;

    switch (pOrientation) {
      case BAR_ORIENTATION_HORIZONTAL:
        wAnswer = new StringProperty(this, BAR_ORIENTATION_HORIZONTAL);
        break;
      case BAR_ORIENTATION_VERTICAL:
        wAnswer = new StringProperty(this, BAR_ORIENTATION_VERTICAL);
        break;
      default:
        throw new GMLException("Bar orientation value (" + pPropertyName
            + ") must be horizontal or vertical.");
    }

    return wAnswer;
  }

  /**
   * Same exact, untrimmed matching as decodeBarOrientation, against absolute and none.
   */
  private StringProperty decodeChartValuePlacement(String pOrientation, String pPropertyName)
      throws GMLException {
    StringProperty wAnswer;

    switch (pOrientation) {
      case CHART_VALUE_PLACEMENT_ABSOLUTE:
        wAnswer = new StringProperty(this, CHART_VALUE_PLACEMENT_ABSOLUTE);
        break;
      case CHART_VALUE_PLACEMENT_NONE:
        wAnswer = new StringProperty(this, CHART_VALUE_PLACEMENT_NONE);
        break;
      default:
        throw new GMLException("Value placement (" + pPropertyName + ") must be absolute or none.");
    }

    return wAnswer;
  }

  /**
   * SizeProperty parses the text; its NumberFormatException becomes a GMLException so
   * importAttribute's strictMode catch handles it, and any constant key it reports is recorded.
   */
  private SizeProperty decodeComplexSize(String pTypedNumber) throws GMLException {
    SizeProperty wAnswer;
    try {
      wAnswer = new SizeProperty(this, pTypedNumber);
    } catch (NumberFormatException wExc) {
      throw new GMLException("Invalid size: " + pTypedNumber);
    }

    if (wAnswer.getConstantKey() != null) {
      fReferencedConstants.add(wAnswer.getConstantKey());
    }

    return wAnswer;
  }

  /**
   * Trims first, so null, empty or blank text throws before parsing.
   */
  private Double decodeDouble(String pNumber, String pPropertyName) throws GMLException {
    String wValue = trimProtection(pNumber);

    if (wValue == null || wValue.isEmpty()) {
      throw new GMLException("Empty attribute ignored: " + pPropertyName);
    }

    // A NumberFormatException from parseDouble is not a GMLException, so non-numeric text is
    // reported as a GMLException for the catch in importAttribute.
    Double wAnswer;
    try {
      wAnswer = Double.parseDouble(wValue);
    } catch (NumberFormatException wExc) {
      throw new GMLException("Invalid number (" + pPropertyName + "): " + wValue);
    }
    return wAnswer;
  }

  /**
   * Same pattern as decodeComplexSize for field widths: parse errors become GMLException and
   * constant keys are recorded.
   */
  private FieldWidthProperty decodeFieldWidth(String pTypedNumber) throws GMLException {
    FieldWidthProperty wAnswer;
    try {
      wAnswer = new FieldWidthProperty(this, pTypedNumber);
    } catch (NumberFormatException wExc) {
      throw new GMLException("Invalid field width: " + pTypedNumber);
    }

    if (wAnswer.getConstantKey() != null) {
      fReferencedConstants.add(wAnswer.getConstantKey());
    }

    return wAnswer;
  }

  /**
   * Exact, untrimmed match against fit and stretch.
   */
  private StringProperty decodeGaugeImageMode(String pOrientation, String pPropertyName)
      throws GMLException {
    StringProperty wAnswer;

    switch (pOrientation) {
      case GAUGE_IMAGE_MODE_FIT:
        wAnswer = new StringProperty(this, GAUGE_IMAGE_MODE_FIT);
        break;
      case GAUGE_IMAGE_MODE_STRETCH:
        wAnswer = new StringProperty(this, GAUGE_IMAGE_MODE_STRETCH);
        break;
      default:
        throw new GMLException("Gauge image mode (" + pPropertyName + ") must be fit or stretch.");
    }

    return wAnswer;
  }

  /**
   * Exact, untrimmed match against basic and line.
   */
  private StringProperty decodeGaugePointerStyle(String pOrientation, String pPropertyName)
      throws GMLException {
    StringProperty wAnswer;

    switch (pOrientation) {
      case GAUGE_POINTER_STYLE_LINE:
        wAnswer = new StringProperty(this, GAUGE_POINTER_STYLE_LINE);
        break;
      case GAUGE_POINTER_STYLE_BASIC:
        wAnswer = new StringProperty(this, GAUGE_POINTER_STYLE_BASIC);
        break;
      default:
        throw new GMLException("Gauge image mode (" + pPropertyName
            + ") must be basic or line.");
    }

    return wAnswer;
  }

  /**
   * Trims before parsing, so ' 12 ' gives 12; null or blank text throws, and values outside the
   * int range fail parsing.
   */
  private Integer decodeInteger(String pNumber) throws GMLException {
    String wValue = trimProtection(pNumber);

    if (wValue == null || wValue.isEmpty()) {
      throw new GMLException("Empty attribute ignored");
    }

    // As with parseDouble, non-numeric text is reported as a GMLException for the strictMode
    // catch. This covers gaugeMinDegrees, gaugeMaxDegrees and every nine-slice inset.
    Integer wAnswer;
    try {
      wAnswer = Integer.parseInt(wValue);
    } catch (NumberFormatException wExc) {
      throw new GMLException("Invalid integer: " + wValue);
    }
    return wAnswer;
  }

  /**
   * Needs exactly four comma-separated integers, each trimmed, passed to NinePatchInsets in the
   * order written.
   */
  private BitmapUtil.NinePatchInsets decodeNinePatchInsets(String pNumbers) throws GMLException {
    int[] wInsets = new int[4];

    if (pNumbers == null || pNumbers.isEmpty()) {
      throw new GMLException("Empty attribute ignored");
    }

    // String.split drops trailing empty strings, so '1,2,3,4,' still yields four parts and passes,
    // while '1,,3,4' yields an empty part that decodeInteger rejects.
    String[] wAnswerStrings = pNumbers.split(",");

    if (wAnswerStrings.length != 4) {
      throw new GMLException("NinePatchInsets requires exactly 4 integers");
    }

    int wI = 0;
    for (String wS : wAnswerStrings) {
      wInsets[wI++] = decodeInteger(wS);
    }

    return new BitmapUtil.NinePatchInsets(wInsets[0], wInsets[1], wInsets[2], wInsets[3]);
  }

  /**
   * Exact, untrimmed match; horizontal becomes 0 and vertical 1, the encoding every orientation
   * test in this class uses.
   */
  private Integer decodeOrientation(String pOrientation) throws GMLException {
    Integer wAnswer;

    switch (pOrientation) {
      case ORIENTATION_HORIZONTAL:
        wAnswer = 0;
        break;
      case ORIENTATION_VERTICAL:
        wAnswer = 1;
        break;
      default:
        throw new GMLException("Orientation must be horizontal or vertical.");
    }

    return wAnswer;
  }

  /**
   * One SizeProperty per comma-separated part, in order, handed over as split without trimming
   * here; any failing part aborts the whole list.
   */
  private SizeProperty[] decodeSizePropertyArray(String pNumbers) throws GMLException {
    ArrayList<SizeProperty> wAnswerList = new ArrayList<SizeProperty>();

    if (pNumbers == null || pNumbers.isEmpty()) {
      throw new GMLException("Empty attribute ignored");
    }

    String[] wAnswerStrings = pNumbers.split(",");

    for (String wS : wAnswerStrings) {
      wAnswerList.add(decodeComplexSize(wS));
    }

    SizeProperty[] wAnswer = new SizeProperty[wAnswerList.size()];
    wAnswerList.toArray(wAnswer);
    return wAnswer;
  }

  /**
   * Trailing empty parts are dropped by split, while inner ones remain as empty strings after
   * trimming.
   */
  private String[] decodeStringArray(String pArray) throws GMLException {
    if (pArray == null || pArray.isEmpty()) {
      throw new GMLException("Empty attribute ignored");
    }

    String[] wAnswer = pArray.split(",");

    for (int wI = 0; wI < wAnswer.length; wI++) {
      wAnswer[wI] = trimProtection(wAnswer[wI]);
    }

    return wAnswer;
  }

  private StringProperty[] decodeStyle(String pArray) throws GMLException {
    StringProperty[] wAnswer;

    if (pArray == null || pArray.isEmpty()) {
      wAnswer = null;
    } else {
      String[] wRawValues = pArray.split(",");
      wAnswer = new StringProperty[wRawValues.length];
      int wI = 0;
      for (String wS : wRawValues) {
        wAnswer[wI++] = decodeDiscrete(wS, new String[] {
            CascadingGML.STYLE_BOLD, CascadingGML.STYLE_ITALIC, CascadingGML.STYLE_UNDERLINE
        });
      }
    }

    return wAnswer;
  }

  /**
   * Same pattern as decodeComplexSize, producing a WidthProperty.
   */
  private WidthProperty decodeWidth(String pTypedNumber) throws GMLException {
    WidthProperty wAnswer;
    try {
      wAnswer = new WidthProperty(this, pTypedNumber);
    } catch (NumberFormatException wExc) {
      throw new GMLException("Invalid width: " + pTypedNumber);
    }

    if (wAnswer.getConstantKey() != null) {
      fReferencedConstants.add(wAnswer.getConstantKey());
    }

    return wAnswer;
  }

  private boolean hasIllegalMixOfConstants(SizeProperty[] pSize) {
    boolean wAnswer = false;

    if (pSize != null && pSize.length > 1) {
      for (SizeProperty wSP : pSize) {
        if (wSP.getConstantKey() != null) {
          return true;
        }
      }
    }

    return wAnswer;
  }

  /**
   * True unless the name appears in NON_CASCADING, so unknown names count as cascading.
   */
  private boolean isCascadingAttribute(String pName) {
    boolean wIsCascading = true;

    for (String wName : NON_CASCADING) {
      if (wName.equals(pName)) {
        wIsCascading = false;
      }
    }

    return wIsCascading;
  }

  /**
   * Always throws; the message lists the allowed values separated by spaces.
   */
  private void throwNewDiscreteError(String pInput, String[] pValues) throws GMLException {
    String wErrorText = "Invalid value: " + pInput + "  Valid values are:";
    for (String w : pValues) {
      wErrorText += " " + w;
    }

    throw new GMLException(wErrorText);
  }

  /**
   * Static, so it is set before any constructor runs even though it is declared after the instance
   * fields that use it; the one set is shared by every node whose barProps or gaugeProps has not
   * been imported.
   */
  private static final Set<String> EMPTY_STRING_SET = new HashSet<String>();

  /**
   * One raw attribute as imported, kept so importFrom can replay it through importAttribute into
   * another node.
   */
  public static class AttributePair {
    private static final long serialVersionUID = 1L;

    public String attributeName;
    public String attributeValue;

    public AttributePair(String pName, String pValue) {
      attributeName = pName;
      attributeValue = pValue;
    }
  }
}
