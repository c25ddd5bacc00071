package com.iflytek.speech;

/**
 * Stand-in for one result of the speech SDK: the service's JSON text.
 */
public class RecognizerResult {
	public String text = null;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
