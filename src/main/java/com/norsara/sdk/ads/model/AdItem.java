package com.norsara.sdk.ads.model;

/**
 * 广告项目
 */
public final class AdItem {
	/**
	 * Mutable holder with no checks: fields start as 0 or null, and setters store any value,
	 * negative or null included.
	 */
	private int id;

	private String title;
	
	private String imageUrl;
	
	private int width;
	
	private int height;
	

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}
	
	
}
