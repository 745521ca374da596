/*
 * Describes a value-picker form element that can span several lines, and builds one from a parsed
 * list of key/value properties. make reads each property through ImportTools with a fallback per
 * key and hands the results to the constructor. The constructor sends id, padding, binding, layout
 * and background colour to Component and keeps the text and line settings here. entrySeq satisfies
 * EntryCapable, and defaultFormatted renders all fields as one string.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Instances never change: every field declared here is final and is assigned once in the
 * constructor.
 */
public class ValuePicker extends Component
    implements EntryCapable
{
    /**
     * Returned by entrySeq(); make uses -1 as the fallback when the EntrySeq key is missing.
     */
    public final int                 entrySeq;
    public final String              text;
    /**
     * make uses 1 as the fallback when NumberOfLines is absent, so a picker with no such property
     * is a single line.
     */
    public final int                 numberOfLines;
    public final boolean             bold;
    public final TextAlignment       textAlignment;
    public final Color               textColor;

    /**
     * The parameters marked optional may be null here; make itself passes null only for binding,
     * layout and background colour, and gives text alignment and text colour non-null fallbacks.
     */
    public ValuePicker(String         pId,
                      int            pEntrySeq,
                      String         pText,
                      int            pNumberOfLines,
                      boolean        pBold,
                      TextAlignment  pTextAlignment,      // Optional
                      Color          pTextColor,          // Optional
                      Edges          pPadding,
                      Binding        pBinding,            // Optional
                      Layout         pLayout,             // Optional
                      Color          pBackgroundColor)  // Optional
    {
        super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
        this.entrySeq      = pEntrySeq;
        this.text          = pText;
        this.numberOfLines = pNumberOfLines;
        this.bold          = pBold;
        this.textAlignment = pTextAlignment;
        this.textColor     = pTextColor;
    }

    public static ValuePicker make(Vector<Assoc<String, Object>> pProperties)
    {
        // The fallbacks chosen here are empty text, one line, not bold, left alignment, black text
        // and zero padding, with null for binding, layout and background colour.
        String         wId            = ImportTools.getId(pProperties);
        int            wEntrySeq      = ImportTools.getInteger("EntrySeq",                pProperties, -1);
        String         wText          = ImportTools.getString( "Text",                    pProperties, "");
        int            wNumberOfLines = ImportTools.getInteger("NumberOfLines",           pProperties, 1);
        boolean        wBold          = ImportTools.getBoolean("Bold",                    pProperties, false);
        TextAlignment  wTextAlignment = ImportTools.getTextAlignment(                      pProperties, TextAlignment.Left);
        Color          wTextColor     = ImportTools.getColor(  "TextColor",               pProperties, Color.Black);
        Edges          wPadding       = ImportTools.getEdges(  Globals.PADDING,           pProperties, Padding.ZERO);
        Binding        wBinding       = ImportTools.getBinding(Globals.BINDING,           pProperties, null);
        Layout         wLayout        = ImportTools.getLayout( Globals.LAYOUT,            pProperties, null);
        Color          wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR,    pProperties, null);
        
        ValuePicker   wValuePicker = new ValuePicker(wId,
                                                     wEntrySeq,
                                                     wText,
                                                     wNumberOfLines,
                                                     wBold,
                                                     wTextAlignment,
                                                     wTextColor,
                                                     wPadding,
                                                     wBinding,
                                                     wLayout,
                                                     wBackgroundColor);
        return wValuePicker;
    }

    /**
     * Satisfies EntryCapable by returning the stored field unchanged.
     */
    public int entrySeq()
    {
        return this.entrySeq;
    }
    
    public String defaultFormatted()
    {
        // Fields are joined with string +, so null members print as "null"; e.g. a picker with id
        // v1 and no other keys renders as
        // "ValuePicker(id=v1,entrySeq=-1,text=,numberOfLines=1,...)".
        return "ValuePicker(id=" + this.id + 
               ",entrySeq="      + this.entrySeq +
               ",text="          + this.text +
               ",numberOfLines=" + this.numberOfLines +
               ",bold="          + this.bold +
               ",textAlignment=" + this.textAlignment +
               ",textColor="     + this.textColor +
               ",padding="       + this.padding +
               ",binding="       + this.binding +
               ",layout="        + this.layout +
               ",backgroundColor=" + this.backgroundColor +
               ")";
    }
}
