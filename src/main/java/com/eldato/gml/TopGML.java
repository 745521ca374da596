/*
 * Acts as the root of a GML tree. It accepts only constant, style, detail, list-type, Android and
 * iOS children, keeps named styles, and resolves constants separately for landscape and portrait.
 * finalizeGML runs the work in a fixed order: a child-type check, a qualifier coverage check,
 * qualifier expansion, constant resolution, lint, a check that each collected constant resolves in
 * both orientations, and, when an orientation is given, property expansion on the best-matching
 * child. getBestForQualifiers ranks children by how closely their qualifiers match a requested
 * orientation and form factor, and validateQualifiers uses it to require all six combinations.
 * Static helpers also turn "res:" strings into asset locations.
 */
package com.eldato.gml;

import com.selnero.java.client.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopGML extends CascadingGML 
{
	private static final String RES_ID = "res:";
	
	/**
	 * Requires at least two characters after the prefix: "res:ab" (length 6 > 4 + 1) passes, while
	 * "res:a" fails.
	 */
	public static boolean isAssetURL(String pInput)
	{
		return pInput != null && pInput.startsWith(RES_ID) && pInput.length() > RES_ID.length() + 1;
	}
	
	/**
	 * Returns null for any input isAssetURL rejects; otherwise it appends the text after the
	 * prefix to the application's asset location, so "res:logo.png" yields that location followed
	 * by "logo.png".
	 */
	public static String resolveAssetURL(String pInput)
	{
		String wAnswer = null;
		if (isAssetURL(pInput))
		{
			String wNamePortion = pInput.substring(RES_ID.length());
			wAnswer = Application.getInstance().getTPGMLAssetLocation() + wNamePortion; 
		}
		return wAnswer;
	}
	
	
	/**
	 * Collects every uncovered orientation/form-factor combination before throwing, so a single
	 * GMLException lists all the gaps at once.
	 */
	public static void validateQualifiers(CascadingGML[] pGMLArray) throws GMLException
	{
		boolean wCanBeValidated = false;
		for(CascadingGML wG : pGMLArray)				// need at least one DetailGML or ListTypeGML to be able to validate
		{
			if (wG.isDetail() || wG.isListType())
			{
				wCanBeValidated = true;
				break;
			}
		}
		if (wCanBeValidated)
		{
			StringBuffer wSB = new StringBuffer();
			
			// getBestForQualifiers reports a missing match only by throwing RuntimeException, so
			// its result is discarded here.
			try { CascadingGML wG = getBestForQualifiers(pGMLArray, "portrait", "small", null);  } catch (RuntimeException pe) { wSB.append("\n  Portrait/Small not accounted for"); }
			try { CascadingGML wG = getBestForQualifiers(pGMLArray, "portrait", "medium", null); } catch (RuntimeException pe) { wSB.append("\n  Portrait/Medium not accounted for"); }
			try { CascadingGML wG = getBestForQualifiers(pGMLArray, "portrait", "large", null);  } catch (RuntimeException pe) { wSB.append("\n  Portrait/Large not accounted for"); }
			try { CascadingGML wG = getBestForQualifiers(pGMLArray, "landscape", "small", null); } catch (RuntimeException pe) { wSB.append("\n  Landscape/Small not accounted for"); }
			try { CascadingGML wG = getBestForQualifiers(pGMLArray, "landscape", "medium", null); } catch (RuntimeException pe) { wSB.append("\n  Landscape/Medium not accounted for"); }
			try { CascadingGML wG = getBestForQualifiers(pGMLArray, "landscape", "large", null); } catch (RuntimeException pe) { wSB.append("\n  Landscape/Large not accounted for"); }

			if (wSB.length() > 0)
			{
				throw new GMLException("Qualifier error: " + wSB.toString());
			}
		}

	}
	
	/**
	 * Elements qualified "ignore" and elements that are not detail, list-type or div are never
	 * chosen. An element carrying both requested qualifiers is returned at once. Otherwise matches
	 * fall into three tiers, and each tier keeps its last match: naming the requested orientation
	 * (wCandO), naming only the requested form factor (wCandFF), or naming neither kind (wCand).
	 * For portrait/small, an element qualified {portrait} beats {small}, which beats an
	 * unqualified one. Throws RuntimeException when nothing fits.
	 */
	public static CascadingGML getBestForQualifiers(CascadingGML[] pGMLArray, String pOrientation, String pFormFactor, Integer pZoom)
	{
		CascadingGML wAnswer = null;
		CascadingGML wCand = null;
		CascadingGML wCandO = null;
		CascadingGML wCandFF = null;
		
		for(CascadingGML wGML : pGMLArray )
		{
			if (wGML.hasQualifier("ignore")) continue;
			
			boolean wOrientationValid = false;
			boolean wFormFactorValid = false;
			boolean wSoftFF = false;
			boolean wSoftO = false;
			if (wGML.isDetail() || wGML.isListType() || wGML.isDiv())
			{
				if (wGML.hasQualifier(pOrientation) && wGML.hasQualifier(pFormFactor))
				{
					wAnswer = wGML;
					break;
				}
				
				if (pOrientation.equals("landscape") && wGML.hasQualifier("landscape")) wOrientationValid = true;
				if (pOrientation.equals("portrait") && wGML.hasQualifier("portrait")) wOrientationValid = true;
				// An element with no orientation qualifier fits either orientation, and wSoftO
				// records that this match comes only by default.
				if (!wGML.hasQualifier("landscape") && !wGML.hasQualifier("portrait")) 
				{
					wSoftO = true;
					wOrientationValid = true;
				}
				if (pFormFactor.equals("small") && wGML.hasQualifier("small")) wFormFactorValid = true;
				if (pFormFactor.equals("medium") && wGML.hasQualifier("medium")) wFormFactorValid = true;
				if (pFormFactor.equals("large") && wGML.hasQualifier("large")) wFormFactorValid = true;
				if (!wGML.hasQualifier("small") && !wGML.hasQualifier("medium") && !wGML.hasQualifier("large"))
				{
					wSoftFF = true;
					wFormFactorValid = true;
				}
			}
		
			// An element that names the requested orientation lands in the top tier even when its
			// form factor match is only by default.
			if (!wSoftO && wOrientationValid && wFormFactorValid) wCandO = wGML;
			else if (!wSoftFF && wOrientationValid && wFormFactorValid) wCandFF = wGML;
			else if (wOrientationValid && wFormFactorValid) wCand = wGML;
		}
		
		if (wAnswer == null)
		{
			if (wCandO != null) wAnswer = wCandO;
			else if (wCandFF != null) wAnswer = wCandFF;
			else if (wCand != null) wAnswer = wCand;
			else throw new RuntimeException("Qualified GML not found.  Should have been caught in TopGML.validateQualifiers");
		}
		return wAnswer;
	}
	
	private Map<String,StyleGML> fStyles = new HashMap<String,StyleGML>();
	/**
	 * Constant values for each orientation, filled by finalizeConstants and read by getConstant.
	 */
	private HashMap<String,String> fResolvedConstantsLandscape = new HashMap<String,String>();
	private HashMap<String,String> fResolvedConstantsPortrait = new HashMap<String,String>();
	/**
	 * finalizeConstants uses this construction-time value, not the form factor passed to
	 * finalizeGML, to keep form-factor-specific constants.
	 */
	private String fFormFactor;
	
	public TopGML(String pFormFactor) 
	{
		super(null);
		fFormFactor = pFormFactor;
	}

	
	public Map<String,StyleGML> getStyles()
	{
		return fStyles;
	}
	
	
	@Override
	public TopGML getTopGML()
	{
		return this;
	}
	
	@Override
	public boolean isTop()
	{
		return true;
	}
	
	/**
	 * Rejects any other kind of child with GMLException before it reaches the parent class.
	 */
	@Override
	public void addElement(CascadingGML pElement, String pStyleNames ) throws GMLException 
	{
		if (pElement.isConstant() || pElement.isStyle() || pElement.isDetail() || pElement.isListType() || pElement.isAndroid() || pElement.isIOS())
		{
			super.addElement(pElement, pStyleNames);
		}
		else throw new GMLException("Invalid heirarchy.  " + pElement.getClass().getName() + " cannot be a direct child of a top level GML");
	}


	/**
	 * A repeated name replaces the earlier style.
	 */
	public void addStyle(String pName, StyleGML pStyle)
	{
		fStyles.put(pName, pStyle);
	}
	

	public void addStyles(Map<String,StyleGML> pStyles)
	{
		fStyles.putAll(pStyles);
	}
	
	/**
	 * Accepts only "landscape" or "portrait". It returns null for a key that finalizeConstants did
	 * not resolve, so the maps are empty until finalization.
	 */
	public String getConstant(String pOrientation, String pKey)
	{
		String wAnswer;
		
		if 		(pOrientation.equals("landscape")) 	wAnswer = fResolvedConstantsLandscape.get(pKey);
		else if (pOrientation.equals("portrait")) 	wAnswer = fResolvedConstantsPortrait.get(pKey);
		else
		{
			throw new RuntimeException("Unknown orientation: " + pOrientation);
		}
		return wAnswer;
	}

	/**
	 * A null orientation skips the final property expansion, and a null maintenance mode leaves
	 * constants unfiltered by mode.
	 */
	public void finalizeGML(String pFormFactor) throws GMLException
	{
        int wZoom = 0;
		finalizeGML(null,null, pFormFactor, null, wZoom);
	}

	public void finalizeGML(ArrayList<String> pAllPropertyNames, String pOrientation, String pFormFactor, Boolean pMaintenanceMode, int pZoom) throws GMLException
	{
		for(CascadingGML wGML : getElements())
		{
			if (wGML.isConstant() || wGML.isStyle() || wGML.isDetail() || wGML.isListType() || wGML.isAndroid() || wGML.isIOS()) continue;
			throw new GMLException("Unexpected GML child: " + wGML.getClass().getName());
		}
			
		
		if (getElements().length > 0) validateQualifiers(getElements());
		
		// Runs before finalizeConstants, which ranks constants by their unexpanded qualifiers and
		// places them by hasQualifier.
		expandQualifiers();
		
		finalizeConstants(pMaintenanceMode);
		
		lintValidation(0, false, false, false);
		
		ArrayList<String> wAllConstants = new ArrayList<String>();
		collectConstants(wAllConstants);
		
		// Every constant found in the tree must resolve in both orientations, whatever orientation
		// is requested afterwards.
		for(String wConst : wAllConstants)
		{
			if (getConstant("landscape", wConst) == null) throw new GMLException(String.format("Constant %s is not satisified in Landscape mode",wConst)); 
			if (getConstant("portrait", wConst) == null) throw new GMLException(String.format("Constant %s is not satisified in Portrait mode",wConst)); 
		}
		
		if (pOrientation != null)
		{
			CascadingGML wGML = getBestForQualifiers(getElements(), pOrientation, pFormFactor, pZoom);

			boolean wReplaceAllowed = true;
			ArrayList<String> wUsedPropertyNames = new ArrayList<String>();
			wGML.collectUsedPropertyNames(wUsedPropertyNames);
			wGML.expandPropertyNames(pAllPropertyNames, wUsedPropertyNames, pOrientation, pFormFactor, pMaintenanceMode, pZoom, wReplaceAllowed);
		}
	}

	
	/**
	 * Constants are tiered. One with a form-factor qualifier is hard and kept only when it matches
	 * fFormFactor, so a "large" constant in a "small" tree is dropped rather than treated as soft.
	 * Otherwise one with an orientation qualifier is hard, and anything else is soft for both
	 * orientations. Hard values overwrite soft ones with the same key: soft x=10 plus portrait
	 * x=12 gives portrait 12 and landscape 10.
	 */
	protected void finalizeConstants(Boolean pMaintenanceMode) throws GMLException
	{
		HashMap<String,String> wHardLandscape = new HashMap<String,String>();
		HashMap<String,String> wHardPortrait = new HashMap<String,String>();
		HashMap<String,String> wSoftLandscape = new HashMap<String,String>();
		HashMap<String,String> wSoftPortrait = new HashMap<String,String>();
		
 		String wMode = null;
		// True keeps only constants qualified "maintenance", false keeps only "readOnly", and null
		// applies no filter.
		if (pMaintenanceMode != null) 
		{
			if (pMaintenanceMode) wMode = "maintenance";
			else wMode = "readOnly";
		}
	
		for(CascadingGML wG : getElements())
		{
			if (!wG.isConstant()) continue;
			if (wG.hasQualifier("ignore")) continue;
			if (wMode != null && !wG.hasQualifier(wMode)) continue;
			
			ConstGML wC = (ConstGML)wG;

			boolean wHard = false;
			if (wC.hasUnexpandedQualifier("small")) 
			{
				wHard = true;
				if (fFormFactor.equals("small")) addHardConstants(wC,wHardLandscape,wHardPortrait);
			}
			if (wC.hasUnexpandedQualifier("medium")) 
			{
				wHard = true;
				if (fFormFactor.equals("medium")) addHardConstants(wC,wHardLandscape,wHardPortrait);
			}
			if (wC.hasUnexpandedQualifier("large")) 
			{
				wHard = true;
				if (fFormFactor.equals("large")) addHardConstants(wC,wHardLandscape,wHardPortrait);
			}
			
			if (!wHard)
			{
				if (wC.hasUnexpandedQualifier("portrait")) 
				{
					wHard = true;
					addHardConstants(wC,wHardLandscape,wHardPortrait);
				}
				if (wC.hasUnexpandedQualifier("landscape")) 
				{
					wHard = true;
					addHardConstants(wC,wHardLandscape,wHardPortrait);
				}
				if (!wHard)
				{
					wSoftLandscape.putAll(wC.getAllConstants());
					wSoftPortrait.putAll(wC.getAllConstants());
				}
			}
			
			// This merge repeats on each pass, but the hard maps are applied after the soft maps
			// every time, so hard values still win for a shared key.
			fResolvedConstantsLandscape.putAll(wSoftLandscape);
			fResolvedConstantsLandscape.putAll(wHardLandscape);
			
			fResolvedConstantsPortrait.putAll(wSoftPortrait);
			fResolvedConstantsPortrait.putAll(wHardPortrait);
		}
	}

	/**
	 * An orientation qualifier limits the constants to that orientation's map; with neither
	 * qualifier they go to both maps.
	 */
	private void addHardConstants(ConstGML pC, HashMap<String,String> pHardLandscape, HashMap<String,String> pHardPortrait)
	{
		boolean wFound = false;
		if (pC.hasQualifier("landscape"))
		{
			wFound = true;
			pHardLandscape.putAll(pC.getAllConstants());
		} 
		if (pC.hasQualifier("portrait"))
		{
			wFound = true;
			pHardPortrait.putAll(pC.getAllConstants());
		}
		if (!wFound)
		{
			pHardLandscape.putAll(pC.getAllConstants());
			pHardPortrait.putAll(pC.getAllConstants());
		}
	}

}
