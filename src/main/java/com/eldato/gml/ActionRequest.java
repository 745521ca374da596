/*
 * Parses one action request string at construction and later carries it out against a view source.
 * The leading marker picks the mode. #perform names one action ID, while #update and #append carry
 * one property:value pair or a bracketed, comma-separated list of them. Any other text is taken
 * whole as an action ID. Parsing sets at most one of the perform ID, update parts or append parts
 * and records problems in errorText. The isX methods test which field is non-null, and resolve
 * dispatches on them.
 */
package com.eldato.gml;

import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;

import java.util.ArrayList;

public class ActionRequest  {
	
	static public class Part {
		
		public String left;
		public String right;
		
		public Part(String pContent) {
			
			int wI = pContent.indexOf(":");
			
			left = pContent.substring(0, wI).trim();
			right = pContent.substring(wI + 1).trim();
		}
		
		public boolean hasConstant() {
			
			return right.startsWith("@const/");
		}
		
		public String resolvedConstant(String pOrientation, TopGML pTopGML) {
			
			return pTopGML.getConstant(pOrientation, this.right);
		}
	}

	static private final String APPEND_MARKER = "#append";
	static private final String PERFORM_MARKER = "#perform";
	static private final String UPDATE_MARKER = "#update";
	
	private Part[] appendActions;
	private String actionIdForPerform;
	private String errorText;
	private String originalActionRequest;
	private Part[] updateActions;
	
	public ActionRequest(String pActionRequest, GMLViewSource pViewSource) {
		
		this.originalActionRequest = pActionRequest;
		parse(pViewSource);
	}
	
	public String getErrorText() {
		
		return errorText;
	}
	
	public boolean hasError() {
		
		return errorText != null;
	}
	
	public boolean isAppend() {
		
		return appendActions != null;
	}

	public boolean isPerform() {
		
		return actionIdForPerform != null;
	}
	
	public boolean isUpdate() {
		
		return updateActions != null;
	}
	
	/**
	 * Perform looks the action up again among the view source's actions and runs it. Append and
	 * update apply each part in order, passing the resolved constant when the part has one and the
	 * raw right side otherwise; the orientation matters only for that constant lookup.
	 */
	public void resolve(GMLViewSource pViewSource, String pOrientation, TopGML pTopGML) {
		
		if(isPerform()) {
			
			MenuAction wMA = DefMenuAction.find(actionIdForPerform, pViewSource.getActions());
			pViewSource.performAction(wMA);
		} else
		if(isAppend()) {
			
			for(Part wP : appendActions) {
				
				if(wP.hasConstant()) {
					pViewSource.appendConstant(wP.left, wP.resolvedConstant(pOrientation, pTopGML));
				} else {
					pViewSource.appendProperty(wP.left, wP.right);
				}
			}			
		} else 
		if(isUpdate()) {
			for(Part wP : updateActions) {
				
				if(wP.hasConstant()) {
					pViewSource.updateConstant(wP.left, wP.resolvedConstant(pOrientation, pTopGML));
				} else {
					pViewSource.updateProperty(wP.left, wP.right);
				}
			}	
		}
	}

	/**
	 * Positional variant: only perform requests act here; update and append requests do nothing.
	 */
	public void resolve(GMLViewSource pViewSource, int pPos) {
		
		if(isPerform()) {
			
			MenuAction wMA = DefMenuAction.find(actionIdForPerform, pViewSource.getActions());
			pViewSource.performAction(wMA, pPos);
		} 		
	}
	
	/**
	 * Parses the text after the marker, which must begin with '/'. "#update/[a:1, b:2]" has its
	 * brackets stripped and splits into parts a→1 and b→2, while "#update/a:1" yields one part.
	 * Returns null only when no part was collected and no earlier error was recorded.
	 */
	private Part[] assemble(String pMarker) {
		
		Part[] wAnswer = null;
		ArrayList<Part> wAnswerList = new ArrayList<Part>();
		
		String wNext = originalActionRequest.substring(pMarker.length());
		
		if(!wNext.startsWith("/")) {
			errorText = "Malformed action ID request.  (expecting '/' after " + pMarker + "): "
						+ originalActionRequest;
		} else {
			
			wNext = wNext.substring(1);
			if(wNext.startsWith("[")) {
				if(!wNext.endsWith("]")) {
					errorText = 
							"Malformed action ID request.  (unmatched brackets): " + originalActionRequest;
				} else {
					wNext = wNext.substring(1, wNext.length() - 1);
					// A piece without a colon records an error but the loop goes on collecting the
					// rest; the parse methods then discard the result because hasError is true.
					for(String w : wNext.split(",")) {
						// Look for missing property value separator
						if(validatePartContent(w)) {
							wAnswerList.add(new Part(w));
						}
					}
				}				
			} else {
				if(validatePartContent(wNext)) {
					wAnswerList.add(new Part(wNext));
				}
			}
		}
		
		// An empty list with no error arises only when split produced no pieces, as for
		// "#append/[,]", so a generic malformed message is set.
		if(wAnswerList.size() ==0 && errorText == null) {
			
			errorText = buildMalformedActionErrorText();
		} else {
			wAnswer = new Part[wAnswerList.size()];
			wAnswerList.toArray(wAnswer);
		}
		
		return wAnswer;
	}
	
	private String buildMalformedActionErrorText() {
		
		return "Malformed action ID request: " + this.originalActionRequest; 
	}
	
	/**
	 * Markers are matched by prefix, so "#performX/..." still takes the perform path and then
	 * fails the '/' check in assemble.
	 */
	private void parse(GMLViewSource pViewSource) {
		
		if(originalActionRequest.startsWith(PERFORM_MARKER)) {
			parsePerform(pViewSource);
		} else 
		if(originalActionRequest.startsWith(UPDATE_MARKER)) {
			parseUpdate(pViewSource);
		} else
		if(originalActionRequest.startsWith(APPEND_MARKER)) {
			parseAppend(pViewSource);
		} else {
			//backward compatibility.  not recommended, but if tag is missing
			//then assume #perform/
			parseLegacyPerform(pViewSource);
		}			
	}
	
	private void parseAppend(GMLViewSource pViewSource) {
		
		Part[] wParts = assemble(APPEND_MARKER);
		if(!hasError()) {
			appendActions = wParts;
		}
	}

	private void parsePerform(GMLViewSource pViewSource) {
		
		Part[] wParts = assemble(PERFORM_MARKER);
		// A perform accepts exactly one part, and only its left side becomes the action ID, so
		// "#perform/save:x" names "save". The ID is checked against the view source's actions now,
		// so an unknown action is reported at parse time.
		if(!hasError() && wParts.length > 1) {
			
			 errorText = "Only one action ID may be specified on a #perform: " +  originalActionRequest;
			 
		} else if(!hasError()) {
			
			actionIdForPerform = wParts[0].left;
			MenuAction wMA = DefMenuAction.find(actionIdForPerform, pViewSource.getActions());
			if (wMA == null) {
				errorText = "Action ID not found: " + actionIdForPerform;
			}
		}
	}

	private void parseLegacyPerform(GMLViewSource pViewSource) {
		
		// The whole request string is the action ID; it stays set even when the lookup fails and
		// an error is recorded.
		actionIdForPerform = originalActionRequest;
		MenuAction wMA = DefMenuAction.find(actionIdForPerform, pViewSource.getActions());
		if (wMA == null) {
			errorText = "Action ID not found: " + actionIdForPerform;
		}
	}
			
	private void parseUpdate(GMLViewSource pViewSource) {
		
		Part[] wParts = assemble(UPDATE_MARKER);
		if(!hasError()) {
			updateActions = wParts;
		}
	}

	/**
	 * Records the error as a side effect as well as returning false, which is what makes hasError
	 * true for the callers of assemble.
	 */
	private boolean validatePartContent(String pContent) {
		
		if(pContent.indexOf(":") == -1) {
			
			 errorText = "Malformed action ID request.  (missing property/value separator of ':'):"
					 		+ originalActionRequest;
			 return false;
		}
		return true;
	}
	
}
