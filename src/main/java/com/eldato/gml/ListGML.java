/*
 * Represents a list element that answers true to isList and isListType and declares actionID as
 * its only prohibited property.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class ListGML extends CascadingGML {

	public ListGML(TopGML pTopGML) {
		super(pTopGML);
	}

	public boolean isList(){
		return true;
	}
	
	public boolean isListType(){
		return true;
	}
	
	protected ArrayList<String> getProhibitedProperties(){
		ArrayList<String> wAnswer = new ArrayList<String>();
		
		wAnswer.add("actionID");
		
		return wAnswer;
	}
}
