package com.ixletra.virtualblackboardteacher.customclass;

/**
 * A subject or chapter of the category file: its number (cno or sno) and its name.
 */
public class CustomClass {
	private String no, category;

	public CustomClass(String no, String category) {
		this.no = no;
		this.category = category;
	}

	public String getNo() {
		return no;
	}

	public String getCategory() {
		return category;
	}
}
