/*
 * A value object holding a page URL and the params string it was opened with, both fixed at
 * construction.
 */
package bingo.touch.core;

/**
 * One page of the navigation history: its URL and the params it was opened with.
 */
public class AccessHistory {
	private String url;
	private String params;

	public AccessHistory(String url, String params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public String getParams() {
		return params;
	}
}
