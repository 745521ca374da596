/*
 * A leaf GML element that refuses children and holds a list of action IDs parsed from a
 * comma-separated string.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class AlistGML extends CascadingGML {

	public String[] actionIDs;
	
	public AlistGML(TopGML pTopGML) {
		
		super(pTopGML);
	}

	public boolean isAlist() {return true;}
	
	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		
		throw new GMLException("Invalid heirarchy.  alist may not have children.");
	}
	
	public void importActionNames(String pActionIDs) {
		
		try {
			
			// A null or empty string leads only to a printed stack trace, and actionIDs keeps its
			// previous value.
			actionIDs = decodeActionNamesArray(pActionIDs);
		} catch(GMLException wExc) {
			
			wExc.printStackTrace();
		}
	}

	@Override
	protected ArrayList<String> getProhibitedProperties() {
		
		// Adds to the parent's prohibited list so an alist cannot set actionID as a property.
		ArrayList<String> wAnswer = super.getProhibitedProperties();
		
		wAnswer.add("actionID");
		
		return wAnswer;
	}

	private String[] decodeActionNamesArray(String pActionIDs) throws GMLException {
		
		String[] wAnswer = null;
		
		if(pActionIDs == null || pActionIDs.isEmpty()) {
			throw new GMLException("Empty action list ignored");
		} else {
			
			//split on "," and trim each value
			wAnswer = pActionIDs.split(",");
			for(int w = 0; w < wAnswer.length; w++) {
				wAnswer[w] = wAnswer[w].trim();
			}
		}
		
		return wAnswer;
	}
}
