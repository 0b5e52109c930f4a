/*
 * Result with code 6 carrying a URL and a title, both null until their setters run.
 */
package com.netease.ad.result;

public final class TitledUrlResult extends Result {

	private String url;

	private String title;

	public TitledUrlResult() {
		super(6);
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final String getTitle() {
		return title;
	}

}
