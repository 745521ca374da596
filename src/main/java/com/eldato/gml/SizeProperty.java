/*
 * Parses size strings such as "12", "12dp" or "30px", or keeps a @const/ key that is resolved
 * later through the top-level GML's constants for the current orientation. It converts the size to
 * pixels, to dp or to a field width. A value with no recognized suffix counts as dp. Static
 * helpers turn arrays of these properties into pixel arrays, for images with one or two values and
 * for margins expanded to four.
 */
package com.eldato.gml;

import android.graphics.Point;

import com.eldato.android.util.DisplayUtil;

public class SizeProperty extends GMLProperty {

	/**
	 * Returned as-is when no margins are given, so the shared array must not be written into.
	 */
	public static final Integer[] EMPTY = new Integer[] {0,0,0,0};

	public enum Type {
		px, dp,
	}

	public String getConstantKey(){
		return fConstantKey;
	}

	/**
	 * Returns (-1, -1) for a null or empty array. Two values give x and y, and any other length
	 * reuses the first value for both, so {40} gives (40, 40).
	 */
	public static Point asPoint(Integer[] pSize){
		Point wAnswer = new Point(-1, -1);

		if(pSize!=null && pSize.length!=0){
			if(pSize.length==2){
				wAnswer.x = pSize[0];
				wAnswer.y = pSize[1];
			} else {
				//just use the first value as x and y
				wAnswer.x = pSize[0];
				wAnswer.y = pSize[0];
			}
		}

		return wAnswer;
	}

	public static Integer[] resolveImageSizeArray(SizeProperty[] pSize){
		Integer[] wAnswer = null;

		if(pSize!=null){

			// Only the first element is checked for a constant. Its resolved text may hold one dp
			// value or several comma-separated ones, of which only the first two are kept, so "10,
			// 20, 30" yields the pixel values of 10 and 20.
			if(pSize[0].getConstantKey()!=null){
				String resolved = pSize[0].resolveConstant();

				if(resolved.indexOf(",")==-1){
					wAnswer = new Integer[] { DisplayUtil.dpToPixels(Integer.parseInt(resolved.trim())) };
				} else {
					wAnswer = new Integer[2];
					int answerIndex = 0;
					String[] parts = resolved.split(",");

					for(String part : parts){
						wAnswer[answerIndex] = DisplayUtil.dpToPixels(Integer.parseInt(part.trim()));
						answerIndex++;

						if(answerIndex >= 2){
							break;
						}
					}
				}
			} else {
				wAnswer = new Integer[pSize.length];
				wAnswer[0] = pSize[0].asPixels();

				if(pSize.length > 1){
					wAnswer[1] = pSize[1].asPixels();
				}
			}

		}

		return wAnswer;
	}

	public static Integer[] resolveMarginsArray(SizeProperty[] pSize){
		Integer[] wAnswer = null;

		if(pSize!=null){

			if(pSize[0].getConstantKey()!=null){
				String resolved = pSize[0].resolveConstant();

				if(resolved.indexOf(",")==-1){
					wAnswer = new Integer[] { DisplayUtil.dpToPixels(Integer.parseInt(resolved.trim())) };
				} else {
					String[] wS = resolved.split(",");
					wAnswer = new Integer[wS.length];
					int i = 0;

					for(String s : wS){
						wAnswer[i++] = DisplayUtil.dpToPixels(Integer.parseInt(s.trim()));
					}
				}
			} else {
				wAnswer = new Integer[pSize.length];
				for(int index = 0; index<pSize.length; index++){
					wAnswer[index] = pSize[index].asPixels();
				}
			}
		}

		// Normalizes to four values. One value repeats four times, two alternate as {a, b, a, b},
		// four pass through, and three or more than four throw.
		Integer[] wNAnswer = null;

		if(wAnswer==null){
			wNAnswer = EMPTY;
		} else if(wAnswer.length==1){
			wNAnswer = new Integer[] {wAnswer[0], wAnswer[0], wAnswer[0], wAnswer[0]};
		} else if(wAnswer.length==2){
			wNAnswer = new Integer[] {wAnswer[0], wAnswer[1], wAnswer[0], wAnswer[1]};
		} else if(wAnswer.length==4){
			wNAnswer = wAnswer;
		} else if(wAnswer.length==3 || wAnswer.length>4){
			throw new RuntimeException("Invalid margin value provided.  Margin must contain exactly 1, 2 or 4 values.");
		}

		wAnswer = wNAnswer;

		return wAnswer;
	}

	private static Type typeFromString(String pTypeString){

		Type wAnswer = null;

		if(pTypeString!=null){
			if(pTypeString.equals(Type.dp.toString())){
				wAnswer = Type.dp;
			} else if(pTypeString.equals(Type.px.toString())){
				wAnswer = Type.px;
			}
		}

		return wAnswer;
	}

	public class ComplexSize {
		public Integer size;
		public Type type;

		public ComplexSize(){

		}

		public ComplexSize(Integer pSize, Type pType){
			this.size = pSize;
			this.type = pType;
		}
	}

	private Integer fSize;
	private Type fType;
	private String fConstantKey;

	public SizeProperty(CascadingGML pGML, String pSizeString){
		super(pGML);

		// The key is kept unresolved so that asPixels and asDP look it up on each call, following
		// the current orientation.
		if(pSizeString.startsWith("@const/")){
			fConstantKey = pSizeString;
		} else {
			ComplexSize wCS = complexSizeFrom(pSizeString);
			fSize = wCS.size;
			fType = wCS.type;
		}
	}

	public SizeProperty(Integer pSize, Type pType){
		super(null);
		fSize = pSize;

		if(pType==null){
			fType = Type.dp;
		} else {
			fType = pType;
		}
	}

	public Integer asPixels(){
		ComplexSize wCS;

		if(fConstantKey!=null){
			wCS = complexSizeFrom(getGML().getTopGML().getConstant(getOrientation(), fConstantKey));
		} else {
			wCS = new ComplexSize(fSize, fType);
		}

		Integer wAnswer = wCS.size;

		// Pixel sizes pass through unchanged, and only dp values are converted.
		if(wCS.type==Type.dp){
			wAnswer = DisplayUtil.dpToPixels(wCS.size);
		}

		return wAnswer;
	}

	public Integer asDP(){
		ComplexSize wCS;

		if(fConstantKey!=null){
			wCS = complexSizeFrom(resolveConstant());
		} else {
			wCS = new ComplexSize(fSize, fType);		
		}

		Integer wAnswer = wCS.size;

		if(wCS.type==Type.px){
			wAnswer = DisplayUtil.pixelsToDP(wCS.size);
		}

		return wAnswer;
	}

	public FieldWidthProperty asFieldWidthProperty(){
		FieldWidthProperty wAnswer;

		// A dp size is used directly as the field width, and a px size goes through asDP first. A
		// constant-keyed property has a null fType, so it also resolves through asDP.
		if(fType==Type.dp){
			wAnswer = new FieldWidthProperty(fSize, FieldWidthProperty.Type.discrete);
		} else {
			wAnswer = new FieldWidthProperty(asDP(), FieldWidthProperty.Type.discrete);
		}

		return wAnswer;
	}


	private ComplexSize complexSizeFrom(String pSizeString){
		ComplexSize wAnswer = new ComplexSize();
		String wTypeString = "";
		String wNumberString = pSizeString;

		// Only strings longer than two characters are checked for a two-letter suffix, compared
		// without case. "30PX" gives 30 px and "30" gives 30 dp, while "px" alone reaches parseInt
		// and throws NumberFormatException.
		if(pSizeString.length() > 2){
			wTypeString = pSizeString.substring(pSizeString.length()-2).toLowerCase();
			wAnswer.type = typeFromString(wTypeString);

			if(wAnswer.type == null){
				wAnswer.type = Type.dp;
			} else {
				wNumberString = pSizeString.substring(0, pSizeString.length()-2);
			}
		} else {
			wAnswer.type = Type.dp;
		}

		wAnswer.size = Integer.parseInt(wNumberString.trim());

		return wAnswer;
	}

	private String resolveConstant(){
		return getGML().getTopGML().getConstant(getOrientation(), fConstantKey);
	}
}
