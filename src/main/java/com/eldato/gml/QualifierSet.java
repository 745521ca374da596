/*
 * Holds one to three qualifier strings and tests whether each appears in a candidate array,
 * ignoring order and extra candidates. For example, qualifiers {a, b} match candidates {b, c, a}
 * but not {a, c}.
 */
package com.eldato.gml;

public class QualifierSet {
	
	private String[] qualifiers;
	
	public QualifierSet(String pQualifier1){
		qualifiers = new String[] { pQualifier1 };
	}
	
	public QualifierSet(String pQualifier1, String pQualifier2){
		qualifiers = new String[] { pQualifier1, pQualifier2 };
	}
	
	public QualifierSet(String pQualifier1, String pQualifier2, String pQualifier3){
		qualifiers = new String[] { pQualifier1, pQualifier2, pQualifier3 };
	}
	
	public boolean hasAllQualifiers(String[] pMatchCandidates){
		boolean wAnswer = true;
		
		for(String qualifier : qualifiers){
			
			boolean wFound = false;
			
			for(String candidate : pMatchCandidates){
				if(candidate.equals(qualifier)){
					wFound = true;
					break;
				}
			}
			
			if(wFound==false){
				wAnswer = false;
				break;
			}
		}
		
		return wAnswer;
	}
}
