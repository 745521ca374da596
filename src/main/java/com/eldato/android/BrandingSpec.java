/*
 * Holds fixed login branding values that BrandingLoginCache uses in place of tenant JSON whenever
 * a spec is set. Every field starts null, and a null field makes the matching cache getter return
 * null. The image fields hold Android drawable resource ids, and the color fields hold strings
 * that are converted with DataAnnotation.toColorNumber.
 */
package com.eldato.android;

public class BrandingSpec {
	
	private String fBackgroundColor;
	/**
	 * The cache passes this value to Resources.getDrawable, so it must be a valid drawable
	 * resource id.
	 */
	private Integer fBackgroundImage;
	private String fBackgroundPlacement;
	/**
	 * A drawable resource id, used the same way as fBackgroundImage.
	 */
	private Integer fBottomLogo;
	private Integer fBottomLogoMaxUpScale;
	private String fBottomLogoPlacement;
	private Integer fBottomLogoSize;
	private String fFontColor;
	/**
	 * A drawable resource id; hasTopLogo treats a non-null value as a present logo.
	 */
	private Integer fTopLogo;
	private Integer fTopLogoMaxUpScale;
	private Integer fTopLogoSize;
	
	public String getBackgroundColor() {
		return fBackgroundColor;
	}

	public void setBackgroundColor(String pBackgroundColor) {
		fBackgroundColor = pBackgroundColor;
	}

	public Integer getBackgroundImage() {
		return fBackgroundImage;
	}

	public void setBackgroundImage(Integer pBackgroundImage) {
		fBackgroundImage = pBackgroundImage;
	}

	public String getBackgroundPlacement() {
		return fBackgroundPlacement;
	}

	public void setBackgroundPlacement(String pBackgroundPlacement) {
		fBackgroundPlacement = pBackgroundPlacement;
	}

	public Integer getBottomLogo() {
		return fBottomLogo;
	}

	public void setBottomLogo(Integer pBottomLogo) {
		fBottomLogo = pBottomLogo;
	}

	public Integer getBottomLogoMaxUpScale() {
		return fBottomLogoMaxUpScale;
	}
	
	public void setBottomLogoMaxUpScale(Integer pSize) {
		fBottomLogoMaxUpScale = pSize;
	}

	public String getBottomLogoPlacement() {
		return fBottomLogoPlacement;
	}

	public void setBottomLogoPlacement(String pBottomLogoPlacement) {
		fBottomLogoPlacement = pBottomLogoPlacement;
	}

	public Integer getBottomLogoSize() {
		return fBottomLogoSize;
	}

	public void setBottomLogoSize(Integer pBottomLogoSize) {
		fBottomLogoSize = pBottomLogoSize;
	}

	public String getFontColor() {
		return fFontColor;
	}

	public void setFontColor(String pFontColor) {
		fFontColor = pFontColor;
	}

	public Integer getTopLogo() {
		return fTopLogo;
	}

	public void setTopLogo(Integer pTopLogo) {
		fTopLogo = pTopLogo;
	}

	public Integer getTopLogoSize() {
		return fTopLogoSize;
	}

	public void setTopLogoSize(Integer pTopLogoSize) {
		fTopLogoSize = pTopLogoSize;
	}

	public Integer getTopLogoMaxUpScale() {
		return fTopLogoMaxUpScale;
	}
	
	public void setTopLogoMaxUpScale(Integer pSize) {
		fTopLogoMaxUpScale = pSize;
	}
}
