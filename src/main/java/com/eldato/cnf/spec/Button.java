/*
 * Describes a button component that may show an image from a URL, with aspect, resize and
 * cap-inset settings and a flag for staying enabled in read mode. make reads each setting from a
 * parsed property list with defaults, and the constructor stores them in public final fields.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Button extends Component
{
	public final String			URLString;
	public final AspectMode		aspectMode;
	public final ResizeMode		resizeMode;
	public final Edges	        capInsets;
	/**
	 * False unless EnabledInReadMode is set in the property list.
	 */
	public final boolean		enabledInReadMode;
	
	public Button(String pId,
			String pURLString,
			AspectMode pAspectMode,
			ResizeMode pResizeMode,
			Edges pCapInsets,
			Edges pPadding,
			Binding pBinding,
			Layout pLayout,
			Color pBackgroundColor,
			boolean pEnabledInReadMode)
	{
		super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
		
		// The literal text "null" becomes a real null URL; any other value, including the empty
		// default, is kept as given.
		if(pURLString != null && pURLString.equals("null"))
		{
			URLString = null;
		}
		else
		{
			URLString = pURLString;
		}
		
		aspectMode			= pAspectMode;
		resizeMode			= pResizeMode;
		capInsets			= pCapInsets;
		enabledInReadMode	= pEnabledInReadMode;
	}
	
	public static Button make(Vector<Assoc<String, Object>> pProperties)
	{		
		String			wId							= ImportTools.getId(pProperties);
		// Defaults when absent: URL is an empty string, aspect Fit, resize Stretch, cap insets and
		// padding Padding.ZERO, binding, layout and background null, and EnabledInReadMode false.
		String			wURLString					= ImportTools.getString("URL", pProperties, "");
		AspectMode		wAspectMode					= ImportTools.getAspectMode(pProperties, AspectMode.Fit);
		ResizeMode		wResizeMode					= ImportTools.getResizeMode(pProperties, ResizeMode.Stretch);
		Edges	        wCapInsets			        = ImportTools.getEdges("CapInsets", pProperties, Padding.ZERO);
		Edges			wPadding					= ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
		Binding			wBinding					= ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout			wLayout						= ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		Color			wBackgroundColor			= ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
		boolean			wEnabledInReadMode			= ImportTools.getBoolean("EnabledInReadMode", pProperties, false);
		
		return(new Button(wId, wURLString, wAspectMode, wResizeMode, wCapInsets, wPadding, wBinding, wLayout, wBackgroundColor, wEnabledInReadMode));
	}
	
	@Override
	public String defaultFormatted()
	{
		return("Image(id=" + id  + ",URLString=" + URLString + ",aspectMode=" + aspectMode + ",resizeMode=" + resizeMode + ",capInsets=" + capInsets + ",padding=" + padding + ",binding=" + binding + ",layout=" + layout + ",backgroundColor="  + backgroundColor + ",enabledInReadMode=" + enabledInReadMode + ")");
	}
}
