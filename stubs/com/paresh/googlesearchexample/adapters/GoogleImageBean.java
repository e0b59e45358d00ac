// Stand-in for the image-search sample's GoogleImageBean: the thumbnail and full image URLs of one result.
package com.paresh.googlesearchexample.adapters;

public class GoogleImageBean {

	private String thumbUrl;
	private String imageUrl;

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
