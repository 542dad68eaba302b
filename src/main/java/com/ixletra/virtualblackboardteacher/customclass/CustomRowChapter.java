package com.ixletra.virtualblackboardteacher.customclass;

import java.io.Serializable;

/**
 * One slide of a chapter: the image path, its title and, as desc, the thumbnail path. It is
 * Serializable because the slide list crosses to ImagePreviewActivity in an intent. The other
 * arguments (subject, chapter, latitude, longitude and the unused texts) are accepted as the
 * callers pass them; no screen reads them back.
 */
public class CustomRowChapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img, title, desc;

	public CustomRowChapter(String img, String title, String duration, String category,
			String subcategory, String desc, String latitude, String longitude, String text1,
			String text2, String text3, int position, String text4, String text5) {
		this.img = img;
		this.title = title;
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
