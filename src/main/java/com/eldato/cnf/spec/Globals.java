/*
 * Central constants for the spec package: exact fractional sizes, default colors and border
 * widths, and the string keys that the make factories look up in property lists. Most keys are
 * string literals; others are derived at class initialization from a class through
 * StringTools.unqualifiedName, so those keys depend on the class rather than on a literal. The
 * default colors and widths are shared instances used where a property is absent, as
 * ForeColor.make does with defaultBorderColor.
 */
package com.eldato.cnf.spec;

/**
 * Platform and implementation specific constants
 * 
 *
 */
public class Globals {

    /**
     * Resolved by reflection at class initialization from the package that holds Component.
     */
    public static final String SPEC_PACKAGE_NAME = Component.class.getPackage().getName();
    /**
     * The value of name() on RichNumUsage.FillParent, computed at class initialization.
     */
    public static final String FILL_PARENT = RichNumUsage.FillParent.name();

    /**
     * Each constant equals the fraction in its name, e.g. a15over16 = 15/16 = 0.9375 and a1over128
     * = 1/128 = 0.0078125; every denominator is a power of two, so each value is exact in a double
     * and == comparisons on them are reliable.
     */
    public static final double a15over16 = 0.9375;
    public static final double a15over32 = 0.46875;
    public static final double a1over128 = 0.0078125;
    public static final double a1over16 = 0.0625;
    public static final double a1over32 = 0.03125;
    public static final double a1over64 = 0.015625;
    public static final double a1over8 = 0.125;

    /**
     * Second group of the same kind, e.g. a5over32 = 5/32 = 0.15625 and a9over16 = 9/16 = 0.5625.
     */
    public static final double a3over8 = 0.375;
    public static final double a5over16 = 0.3125;
    public static final double a5over32 = 0.15625;
    public static final double a5over8 = 0.625;
    public static final double a7over8 = 0.875;
    public static final double a9over16 = 0.5625;

    /**
     * The background and border defaults are new Color objects built from four numeric components,
     * while the checked and text defaults reuse Color.Black.
     */
    public static final Color defaultBackgroundColor = new Color(245.0, 245.0, 245.0, 1.0);
    public static final Color defaultBorderColor = new Color(0.0, 0.0, 0.0, 1.0);
    /**
     * All four sides are 1/128 = 0.0078125, so Edges.notEmpty() returns true for this value and it
     * does not equal Edges.ZERO.
     */
    public static final Edges defaultBorderWidths = new Edges(a1over128, a1over128, a1over128, a1over128);
    public static final Color defaultCheckedColor = Color.Black;
    public static final Color defaultTextColor = Color.Black;

    public static final String STRING_LITERAL = "(STRING_LITERAL)";
    
    /**
     * Property-name keys read by the make factories, e.g. GaugeChart.make passes GAUGE_MIN_DEGREES
     * ("MinDegrees") and Image.make passes URL ("URL") to ImportTools together with the property
     * list.
     */
    public static final String ALPHA = "Alpha";
    public static final String ALLOW_ANNOTATIONS = "AllowAnnotations";
    public static final String ALLOW_PICKER = "AllowPicker";
    public static final String ALLOW_PICK_OPTIONS = "AllowPickOptions";
    /**
     * Keys derived from a class hold whatever StringTools.unqualifiedName returns for it, so they
     * are not compile-time constants and are set only when Globals initializes.
     */
    public static final String ASPECT_MODE = StringTools.unqualifiedName(AspectMode.class);
    public static final String BACKGROUND_COLOR = StringTools.unqualifiedName(BackgroundColor.class);
    public static final String BAR_BACK_COLOR = "BackColor";
    public static final String BAR_BORDER_COLOR = "BorderColor";
    public static final String BAR_BORDER_THICKNESS = "BorderThickness";
    public static final String BAR_DRAW_BACK = "DrawBack";
    public static final String BAR_FORE_COLOR = "ForeColor";
    public static final String BAR_ORIENTATION = "Orientation";
    public static final String BINDING = StringTools.unqualifiedName(Binding.class);
    public static final String BLUE = "Blue";
    public static final String BOLD = "Bold";
    public static final String BORDER_COLOR = StringTools.unqualifiedName(BorderColor.class);
    public static final String BORDER_WIDTHS = StringTools.unqualifiedName(BorderWidths.class);
    public static final String BOTTOM = "Bottom";
    public static final String CAP_INSETS = "CapInsets";
    public static final String CAPTURE_BOUNDS = StringTools.unqualifiedName(CaptureBounds.class);
    public static final String CENTER = "Center";
    public static final String CHECKED_COLOR = StringTools.unqualifiedName(CheckedColor.class);
    public static final String CHILDREN = StringTools.unqualifiedName(Children.class);
    public static final String COLOR = StringTools.unqualifiedName(Color.class);
    /**
     * CHART_ keys cover shared settings such as animation, value range and the value label;
     * GaugeChart.make reads all of them by name except CHART_VALUE_PLACEMENT.
     */
    public static final String CHART_ANIMATE = "Animate";
    public static final String CHART_MIN_VALUE = "MinValue";
    public static final String CHART_MAX_VALUE = "MaxValue";
    public static final String CHART_REVERSE = "Reverse";
    public static final String CHART_VALUE_CENTER_X = "ValueCenterX";
    public static final String CHART_VALUE_CENTER_Y = "ValueCenterY";
    public static final String CHART_VALUE_COLOR = "ValueColor";
    public static final String CHART_VALUE_FORMAT = "ValueFormat";
    public static final String CHART_VALUE_TEXT_SIZE = "ValueTextSize";
    public static final String CHART_VALUE_WIDTH = "ValueWidth";
    public static final String CHART_VALUE_PLACEMENT = "ValuePlacement";
    public static final String COLUMN = "Column";
    public static final String DEFAULT = "Default";
    public static final String ENABLED_IN_READ_MODE = "EnabledInReadMode";
    public static final String ENTRY_SEQ = "EntrySeq";
    public static final String FORM = StringTools.unqualifiedName(Form.class);
    /**
     * GAUGE_ keys hold the gauge image, its degree limits and the pointer geometry, style, color
     * and thickness read by GaugeChart.make.
     */
    public static final String GAUGE_IMAGE_MODE = "GaugeImageMode";
    public static final String GAUGE_IMAGE_URL = "GaugeImageURL";
    public static final String GAUGE_MAX_DEGREES = "MaxDegrees";
    public static final String GAUGE_MIN_DEGREES = "MinDegrees";
    public static final String GAUGE_POINTER_PIVOT_X = "PointerPivotX";
    public static final String GAUGE_POINTER_PIVOT_Y = "PointerPivotY";
    public static final String GAUGE_POINTER_STYLE = "PointerStyle";
    public static final String GAUGE_POINTER_HORIZONTAL_LENGTH = "PointerHorizontalLength";
    public static final String GAUGE_POINTER_VERTICAL_LENGTH = "PointerVerticalLength";
    public static final String GAUGE_POINTER_COLOR = "PointerColor";
    public static final String GAUGE_POINTER_THICKNESS = "PointerThickness";
    public static final String GREEN = "Green";
    public static final String HEIGHT = StringTools.unqualifiedName(Height.class);
    /**
     * Both flags are read by Form.make, with fallbacks true and false respectively.
     */
    public static final String HIDE_CONTROL_FRAMING = "HideControlFraming";
    public static final String HIDE_SAVE_CANCEL_BUTTONS = "HideSaveCancelButtons";
    public static final String ID = "Id";
    public static final String ITALIC = "Italic";
    public static final String LAYOUT = StringTools.unqualifiedName(Layout.class);
    public static final String LEFT = "Left";
    public static final String LINE_COLOR = StringTools.unqualifiedName(LineColor.class);
    public static final String LINE_WIDTH = "LineWidth";
    public static final String MAXIMUM = "Maximum";
    public static final String MINIMUM = "Minimum";
    public static final String NUMBER_OF_LINES = "NumberOfLines";
    public static final String ORIGIN = StringTools.unqualifiedName(Origin.class);
    public static final String PADDING = StringTools.unqualifiedName(Padding.class);
    public static final String PLACEHOLDER = "Placeholder";
    public static final String RADIO_GROUP = "RadioGroup";
    public static final String REFRESH_TIMER = "RefreshTimer";
    /**
     * RED, GREEN, BLUE and ALPHA name color components; ForeColor.make checks only for RED before
     * building a color from RGB properties.
     */
    public static final String RED = "Red";
    public static final String RESIZE_MODE = StringTools.unqualifiedName(ResizeMode.class);
    public static final String RIGHT = "Right";
    public static final String ROW = "Row";
    public static final String SETTINGS = StringTools.unqualifiedName(Settings.class);
    public static final String SIZE = StringTools.unqualifiedName(Size.class);
    public static final String TEXT = "Text";
    public static final String TEXT_ALIGNMENT = StringTools.unqualifiedName(TextAlignment.class);
    public static final String TEXT_COLOR = "TextColor";
    public static final String TOP = "Top";
    public static final String UNCHECKED_COLOR = StringTools.unqualifiedName(UncheckedColor.class);
    public static final String UNDERLINE = "Underline";
    public static final String UOM = "UOM";
    public static final String URL = "URL";
    public static final String WIDTH = StringTools.unqualifiedName(Width.class);
 
}
