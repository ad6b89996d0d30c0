/*
 * Mutable holder for one ad entry: priority, publisher ID, places, platform and ratio, each with a
 * plain getter and setter. Nothing is validated, so until set the ints are 0 and the strings null.
 */
package com.norsara.sdk.ads.model;

/**
 * 广告项目
 */
public final class AdItem {
	private int priority;

	private String publisherId;
	
	private String places;
	
	private int platform;
	
	private int ratio;
	

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final String getPublisherId() {
		return publisherId;
	}

	public final void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public final String getPlaces() {
		return places;
	}

	public final void setPlaces(String places) {
		this.places = places;
	}

	public final int getPlatform() {
		return platform;
	}

	public final void setPlatform(int platform) {
		this.platform = platform;
	}

	public final int getRatio() {
		return ratio;
	}

	public final void setRatio(int ratio) {
		this.ratio = ratio;
	}
	
	
}
