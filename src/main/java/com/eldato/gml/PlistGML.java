/*
 * Holds the property names of a plist element, which may not have children. importPropertyNames
 * splits the comma-separated text, trims each name, checks it with validateName and stores the
 * result in propertyNames, which starts as an empty array. Any format error surfaces as a
 * RuntimeException wrapping the GMLException. hasFiller then scans the stored names for the
 * *filler marker.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class PlistGML extends CascadingGML {

	public String[] propertyNames =  new String[0];

	public PlistGML(TopGML pTopGML) {
		super(pTopGML);
	}

	public boolean hasFiller(){

		boolean wAnswer = false;

		for(String name : propertyNames){
			if(name.equals("*filler")){
				wAnswer = true;
				break;
			}
		}

		return wAnswer;
	}

	public boolean isPlist(){
		return true;
	}

	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		throw new GMLException("Invalid heirarchy.  plist may not have children.");
	}

	public void importPropertyNames(String pPropertyNames){
		try {
			// A null or empty string also throws, so propertyNames is replaced only on success and
			// otherwise keeps its previous value.
			propertyNames = decodePropertyNamesArray(pPropertyNames);
		} catch (GMLException wExc) {
			wExc.printStackTrace();
			throw new RuntimeException(wExc);
		}
	}

	protected ArrayList<String> getProhibitedProperties(){
		ArrayList<String> wAnswer = super.getProhibitedProperties();

		return wAnswer;
	}

	private String[] decodePropertyNamesArray(String pNamesArray) throws GMLException {
		if(pNamesArray==null || pNamesArray.isEmpty()){
			throw new GMLException("Empty property list ignored");
		}

		String[] wAnswer = pNamesArray.split(",");

		for(int index = 0; index < wAnswer.length; index++){
			String wName = wAnswer[index].trim();

			validateName(wName);

			wAnswer[index] = wName;
		}

		return wAnswer;
	}

	private void validateName(String pPropertyName) throws GMLException {
		boolean wInError = false;

		if(pPropertyName.startsWith("*")){

			if(pPropertyName.equals("*filler") || pPropertyName.equals("*all") || pPropertyName.equals("*remaining") || pPropertyName.equals("*repeatOption")){
				//OK
			} else if(pPropertyName.startsWith("*const")){
				// A *const name needs a bracketed value of at least one character. For example,
				// *const[x] passes, *const[] is too short and *constx lacks brackets. Names
				// without a leading *, including @const/ references, are all accepted.
				if(pPropertyName.length() < "*const".length()+3){
					wInError = true;
				} else {
					String wWork = pPropertyName.substring("*const".length());

					if(wWork.charAt(0)!='[' || wWork.charAt(wWork.length()-1)!=']'){
						wInError = true;
					}
				}
			} else {
				wInError = true;
			}

		} else {
			if(pPropertyName.startsWith("@const/")){
				//OK, need to resolve at run time
			} else {
				//OK
			}
		}

		if(wInError){
			throw new GMLException("Property: " + pPropertyName + " is an unknown or ill formatted special type");
		}
	}
}
