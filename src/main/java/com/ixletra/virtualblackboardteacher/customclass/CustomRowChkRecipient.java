package com.ixletra.virtualblackboardteacher.customclass;

/**
 * One recipient row with a check box: name, e-mail, photo name (inside recimageFolder, without
 * extension) and whether it is selected.
 */
public class CustomRowChkRecipient {
	private String name, email, img;
	private boolean selection;

	public CustomRowChkRecipient(String name, String email, String img, boolean selection) {
		this.name = name;
		this.email = email;
		this.img = img;
		this.selection = selection;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getImg() {
		return img;
	}

	public boolean isSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
	}
}
