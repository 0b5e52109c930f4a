/*
 * Result with code 2 that carries a fixed string given at construction.
 */
package com.netease.ad.result;

public final class TextResult extends Result {

	private String text;

	public TextResult(String text) {
		super(2);
		this.text = text;
	}

	public final String getText() {
		return text;
	}

}
