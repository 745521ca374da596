/*
 * Static helpers that pull typed values out of a property list of string keys paired with objects,
 * as the make factories of Label, Layout, Origin and Padding do. Most getters look up one key
 * through AssocList and return the caller's default when it is absent. A present value is either
 * cast to the wanted type or, for text-valued settings, parsed or converted from a String, so a
 * value of the wrong runtime type surfaces as a ClassCastException. The class keeps no state, so
 * calls can come in any order.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

public class ImportTools {

	private ImportTools() {}
	
	/**
	 * A String value is turned into an AspectMode by name through valueOf; any other value is
	 * cast, so an already built AspectMode passes through unchanged. The BarOrientation,
	 * ResizeMode, TextAlignment and ValuePlacement getters follow the same two-way pattern.
	 */
	public static final AspectMode getAspectMode(Vector<Assoc<String,Object>> pProperties, AspectMode pDefault) {
		AspectMode wAnswer = pDefault;
		Option<Object> wAspectModeOpt = AssocList.get(Globals.ASPECT_MODE, pProperties);
		if (wAspectModeOpt.isSome()) {
			if (wAspectModeOpt.value() instanceof String) {
				wAnswer = AspectMode.valueOf((String) wAspectModeOpt.value());
			} else {
				wAnswer = (AspectMode)wAspectModeOpt.value();	
			}		
		}
		return wAnswer;
	}
	
	public static final BarOrientation getBarOrientation(Vector<Assoc<String,Object>> pProperties, BarOrientation pDefault) {
		BarOrientation wAnswer = pDefault;
		Option<Object> wBarOrientationOpt = AssocList.get("Orientation", pProperties);
		if (wBarOrientationOpt.isSome()) {
			if (wBarOrientationOpt.value() instanceof String) {
				wAnswer = BarOrientation.valueOf((String) wBarOrientationOpt.value());
			} else {
				wAnswer = (BarOrientation)wBarOrientationOpt.value();	
			}		
		}
		return wAnswer;
	}

	
	/**
	 * A bare String becomes new Binding(text, BindingType.Data), so "price" gives new
	 * Binding("price", BindingType.Data); any other value must already be a Binding.
	 */
	public static final Binding getBinding(String pKey, Vector<Assoc<String, Object>> pProperties, Binding pDefault) {
		Binding wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			if (wOpt.value() instanceof String) {
				wAnswer = new Binding((String) wOpt.value(), BindingType.Data);
			} else {
				wAnswer = (Binding)wOpt.value();	
			}		
		}
		return wAnswer;
	}
	
	/**
	 * The value must be a String: only a case-insensitive "true" yields true, so "TRUE" gives true
	 * while "yes" or "1" give false.
	 */
	public static final Boolean getBoolean(String pKey, Vector<Assoc<String, Object>> pProperties, Boolean pDefault) {
		Boolean wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			wAnswer = ((String)wOpt.value()).equalsIgnoreCase("true");
		}
		return wAnswer;
	}

	/**
	 * No text conversion here or in getColor, getCaptureBounds, getLayout and getSettings: the
	 * stored value must already be of the returned type.
	 */
	public static final Edges getEdges(String pKey, Vector<Assoc<String, Object>> pProperties, Edges pDefault) {
		Edges wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			wAnswer = (Edges)wOpt.value();
		}
		return wAnswer;
	}
	
	public static final Color getColor(String pKey, Vector<Assoc<String, Object>> pProperties, Color pDefault) {
		Color wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			wAnswer = (Color)wOpt.value();
		} 
		return wAnswer;
	}
	
	/**
	 * Strict form: delegates with a null default and throws NativeFormsException when there is no
	 * Red key.
	 */
	public static final Color getColorFromRGB(Vector<Assoc<String, Object>> pProperties) {  
		Color wAnswer = getColorFromRGB(pProperties, null);
		if (wAnswer == null) throw new NativeFormsException("Color value not found at: Red");
		return wAnswer;
	}

	/**
	 * The Red key alone decides whether a color is built. Once it is present, Green, Blue and
	 * Alpha are read too, and a missing one comes back as a null Double whose unboxing into double
	 * throws NullPointerException.
	 */
	public static final Color getColorFromRGB(Vector<Assoc<String, Object>> pProperties, Color pDefault) {
		Color wAnswer = pDefault;
		if (AssocList.containsKey("Red", pProperties)) {
			double red = getDouble("Red", pProperties);
			double green = getDouble("Green", pProperties);
			double blue = getDouble("Blue", pProperties);
			double alpha = getDouble("Alpha", pProperties);
			wAnswer = new Color(red, green, blue, alpha);
		} 
		return wAnswer;
	}
	
	/**
	 * Returns null when the key is absent, so a caller assigning the result to a primitive double
	 * needs the key present.
	 */
	public static final Double getDouble(String pKey, Vector<Assoc<String, Object>> pProperties) {
		return getDouble(pKey, pProperties, null);
	}
	
	/**
	 * The value must be a String holding a number: "0.5" gives 0.5, while "abc" throws
	 * NumberFormatException.
	 */
	public static final Double getDouble(String pKey, Vector<Assoc<String, Object>> pProperties, Double pDefault) {
		Double wAnswer = pDefault;
		if (AssocList.containsKey(pKey, pProperties)) {
			wAnswer = Double.parseDouble((String) AssocList.get(pKey, pProperties).value());
		}
		return wAnswer;
	}

	/**
	 * Walks RichNumUsage constants in declaration order, looking only at names beginning with
	 * "Horizontal", and returns the value under the first one found as a key. If several are
	 * present, the earlier-declared constant wins; if none is present, the result is null.
	 */
	public static final RichNum getHorizontalOrigin(Vector<Assoc<String,Object>> pProperties) {
		RichNum wAnswer = null;
		for (RichNumUsage wUsage : RichNumUsage.class.getEnumConstants()) {
			if (wUsage.name().startsWith("Horizontal")) {
				Option<Object> wOpt = AssocList.get(wUsage.name(), pProperties);
				if (wOpt.isSome()) {
					wAnswer = (RichNum)wOpt.value();
					break;
				}
			}
		}
		return wAnswer;
	}

	/**
	 * An absent Id is replaced by "id-" followed by the next GenId value.
	 */
	public static final String getId(Vector<Assoc<String,Object>> pProperties) {
		String wId = getString("Id", pProperties, null);
		if (wId == null) {
			wId = "id-" + GenId.next();
		}
		return wId;
	}
	
	public static final CaptureBounds getCaptureBounds(String pKey, Vector<Assoc<String, Object>> pProperties, CaptureBounds pDefault) {
		CaptureBounds wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			wAnswer = (CaptureBounds)wOpt.value();
		}
		return wAnswer;
	}

	/**
	 * Parsed with Integer.parseInt, so "3" gives 3 while "1.5" throws NumberFormatException.
	 */
	public static final Integer getInteger(String pKey, Vector<Assoc<String, Object>> pProperties, Integer pDefault) {
		Integer wAnswer = pDefault;
		if (AssocList.containsKey(pKey, pProperties)) {
			wAnswer = Integer.parseInt((String) AssocList.get(pKey, pProperties).value());
		}
		return wAnswer;
	}

	public static final Layout getLayout(String pKey, Vector<Assoc<String, Object>> pProperties, Layout pDefault) {
		Layout wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			wAnswer = (Layout) wOpt.value();
		}
		return wAnswer;
	}

	/**
	 * The cast to Vector<T> is unchecked: element types are not verified here, so a mismatch shows
	 * up only when an element is later used as T.
	 */
	@SuppressWarnings("unchecked")
	public static final <T> Vector<T> getVector(String pKey, Vector<Assoc<String, Object>> pProperties, Vector<T> pDefault) {
		Vector<T> wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(pKey, pProperties);
		if (wOpt.isSome()) {
			wAnswer = (Vector<T>)wOpt.value();
		}
		return wAnswer;
	}

	/**
	 * First tries every RichNumUsage name as a key, in declaration order. Only when none matches
	 * does it fall back to the "(STRING_LITERAL)" key, reading its text as a plain number, so
	 * "2.5" gives new RichNum(2.5). Returns null when neither kind of key exists.
	 */
	public static final RichNum getRichNum(Vector<Assoc<String,Object>> pProperties) {
		RichNum wAnswer = null;
		for (RichNumUsage wUsage : RichNumUsage.class.getEnumConstants()) {
			Option<Object> wOpt = AssocList.get(wUsage.name(), pProperties);
			if (wOpt.isSome()) {
				wAnswer = (RichNum)wOpt.value();
				break;
			}
		}
		if (wAnswer == null) {
			Option<Object> wOpt = AssocList.get("(STRING_LITERAL)", pProperties);
			if (wOpt.isSome()) {
				// A failed cast or parse is rethrown as NativeFormsException, with the original
				// exception kept as the cause.
				try {
					wAnswer = new RichNum(Double.parseDouble((String)wOpt.value()));	
				} catch(Exception wExc) {
					throw new NativeFormsException("Cannot create RichNum from value: " + wOpt, wExc);
				}
				
			}
		}		
		return wAnswer;
	}
	
	public static final ResizeMode getResizeMode(Vector<Assoc<String,Object>> pProperties, ResizeMode pDefault) {
		ResizeMode wAnswer = pDefault;
		Option<Object> wResizeModeOpt = AssocList.get(Globals.RESIZE_MODE, pProperties);
		if (wResizeModeOpt.isSome()) {
			if (wResizeModeOpt.value() instanceof String) {
				wAnswer = ResizeMode.valueOf((String) wResizeModeOpt.value());
			} else {
				wAnswer = (ResizeMode)wResizeModeOpt.value();	
			}		
		}
		return wAnswer;
	}

	public static final Settings getSettings(Vector<Assoc<String, Object>> pProperties,	Settings pDefault) {
		Settings wAnswer = pDefault;
		Option<Object> wOpt = AssocList.get(Globals.SETTINGS, pProperties);
		if (wOpt.isSome()) {
			wAnswer = (Settings)wOpt.value();
		}
		return wAnswer;
	}

	public static final String getString(String pKey, Vector<Assoc<String, Object>> pProperties, String pDefault) {
		String wAnswer = pDefault;
		Option<Object> wStringOpt = AssocList.get(pKey, pProperties);
		if (wStringOpt.isSome()) {
			wAnswer = (String) wStringOpt.value();
		}
		return wAnswer;
	}

	public static final TextAlignment getTextAlignment(Vector<Assoc<String,Object>> pProperties, TextAlignment pDefault) {
		TextAlignment wAnswer = pDefault;
		Option<Object> wTextAlignmentOpt = AssocList.get(Globals.TEXT_ALIGNMENT, pProperties);
		if (wTextAlignmentOpt.isSome()) {
			if (wTextAlignmentOpt.value() instanceof String) {
				wAnswer = TextAlignment.valueOf((String) wTextAlignmentOpt.value());
			} else {
				wAnswer = (TextAlignment)wTextAlignmentOpt.value();	
			}		
		}
		return wAnswer;
	}
	
	public static final ValuePlacement getValuePlacement(Vector<Assoc<String,Object>> pProperties, ValuePlacement pDefault) {
		ValuePlacement wAnswer = pDefault;
		Option<Object> wValuePlacementOpt = AssocList.get("ValuePlacement", pProperties);
		if (wValuePlacementOpt.isSome()) {
			if (wValuePlacementOpt.value() instanceof String) {
				wAnswer = ValuePlacement.valueOf((String) wValuePlacementOpt.value());
			} else {
				wAnswer = (ValuePlacement)wValuePlacementOpt.value();	
			}		
		}
		return wAnswer;
	}
	
	/**
	 * Mirror of getHorizontalOrigin for names beginning with "Vertical".
	 */
	public static final RichNum getVerticalOrigin(Vector<Assoc<String,Object>> pProperties) {
		RichNum wAnswer = null;
		for (RichNumUsage wUsage : RichNumUsage.class.getEnumConstants()) {
			if (wUsage.name().startsWith("Vertical")) {
				Option<Object> wOpt = AssocList.get(wUsage.name(), pProperties);
				if (wOpt.isSome()) {
					wAnswer = (RichNum)wOpt.value();
					break;
				}
			}
		}
		return wAnswer;
	}
}
