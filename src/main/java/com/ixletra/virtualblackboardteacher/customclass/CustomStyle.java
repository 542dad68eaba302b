package com.ixletra.virtualblackboardteacher.customclass;

/**
 * The stroke style of one recorded path: width, "#RRGGBB" colour and opacity, as text.
 */
public class CustomStyle {
	private String szWidth, szColor, opacity;

	public CustomStyle(String szWidth, String szColor, String opacity) {
		this.szWidth = szWidth;
		this.szColor = szColor;
		this.opacity = opacity;
	}

	public String getSzWidth() {
		return szWidth;
	}

	public String getSzColor() {
		return szColor;
	}

	public String getOpacity() {
		return opacity;
	}
}
