package com.ixletra.virtualblackboardteacher.customclass;

/**
 * One list row: a lesson (image path, numbered title, duration, subject, chapter, description,
 * author, author photo, e-mail, type label), a date with its count, or a background entry.
 * The int argument is not kept; no screen reads it.
 */
public class CustomRowItem {
	private String img, title, duration, category, subcategory, desc, author, authorPhoto,
			emailId, szType;

	public CustomRowItem(String img, String title, String duration, String category,
			String subcategory, String desc, String author, String authorPhoto, String emailId,
			int position, String szType) {
		this.img = img;
		this.title = title;
		this.duration = duration;
		this.category = category;
		this.subcategory = subcategory;
		this.desc = desc;
		this.author = author;
		this.authorPhoto = authorPhoto;
		this.emailId = emailId;
		this.szType = szType;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getDuration() {
		return duration;
	}

	public String getCategory() {
		return category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public String getDesc() {
		return desc;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorPhoto() {
		return authorPhoto;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getSzType() {
		return szType;
	}
}
