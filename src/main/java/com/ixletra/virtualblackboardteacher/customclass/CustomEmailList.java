package com.ixletra.virtualblackboardteacher.customclass;

/**
 * One mail attachment row: file name, size text, title, download status and the name of its
 * thumbnail inside dwnpath.
 */
public class CustomEmailList {
	private String filename, size, title, status, imageName;

	public CustomEmailList(String filename, String size, String title, String status,
			String imageName) {
		this.filename = filename;
		this.size = size;
		this.title = title;
		this.status = status;
		this.imageName = imageName;
	}

	public String getFilename() {
		return filename;
	}

	public String getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getImageName() {
		return imageName;
	}
}
