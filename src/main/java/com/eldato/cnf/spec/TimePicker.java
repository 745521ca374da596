/*
 * Describes a time-picker form element and builds one from a parsed list of key/value properties.
 * make reads each property through ImportTools, giving a fallback value for each key, and then
 * calls the constructor. The constructor passes id, padding, binding, layout and background colour
 * up to Component and keeps the text settings in this class. entrySeq is exposed through the
 * EntryCapable method, and defaultFormatted renders every field, inherited ones included, as one
 * string.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Instances never change: every field declared here is final and is set once in the constructor.
 */
public class TimePicker extends Component
    implements EntryCapable
{
    /**
     * Returned by entrySeq(); make supplies -1 as the fallback when the EntrySeq key is absent.
     */
    public final int                 entrySeq;
    public final boolean             bold;
    public final String              text;
    public final TextAlignment       textAlignment;
    public final Color               textColor;

    /**
     * make may pass null for binding, layout and background colour, because null is the fallback
     * it gives ImportTools for those three keys.
     */
    public TimePicker(String         pId,
                      int            pEntrySeq,
                      String         pText,
                      boolean        pBold,
                      TextAlignment  pTextAlignment,
                      Color          pTextColor,
                      Edges          pPadding,
                      Binding        pBinding,       // Optional
                      Layout         pLayout,        // Optional
                      Color          pBackgroundColor)
    {
        super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
        this.entrySeq      = pEntrySeq;
        this.bold          = pBold;
        this.text          = pText;
        this.textAlignment = pTextAlignment;
        this.textColor     = pTextColor;
    }

    public static TimePicker make(Vector<Assoc<String, Object>> pProperties)
    {
        // The fallbacks chosen here are empty text, not bold, zero padding, left alignment and
        // black text, with null for binding, layout and background colour.
        String         wId            = ImportTools.getId(pProperties);
        int            wEntrySeq      = ImportTools.getInteger("EntrySeq",                pProperties, -1);
        boolean        wBold          = ImportTools.getBoolean("Bold",                    pProperties, false);
        Edges          wPadding       = ImportTools.getEdges(  Globals.PADDING,           pProperties, Padding.ZERO);
        String         wText          = ImportTools.getString( "Text",                    pProperties, "");
        TextAlignment  wTextAlignment = ImportTools.getTextAlignment(                      pProperties, TextAlignment.Left);
        Color          wTextColor     = ImportTools.getColor(  "TextColor",               pProperties, Color.Black);
        Binding        wBinding       = ImportTools.getBinding(Globals.BINDING,           pProperties, null);
        Layout         wLayout        = ImportTools.getLayout( Globals.LAYOUT,            pProperties, null);
        Color          wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR,    pProperties, null);
        
        TimePicker   wTimePicker =
            new TimePicker(wId,
                             wEntrySeq,
                             wText,
                             wBold,
                             wTextAlignment,
                             wTextColor,
                             wPadding,
                             wBinding,
                             wLayout,
                             wBackgroundColor);
        return wTimePicker;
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
        // Fields are joined with string +, so a null binding, layout or background colour shows as
        // the text "null", e.g. a picker with only an id t1 renders as
        // "TimePicker(id=t1,entrySeq=-1,text=,bold=false,...)".
        return "TimePicker(id=" + this.id + 
               ",entrySeq="      + this.entrySeq +
               ",text="          + this.text +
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
