package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's error: the service's code and description.
 */
public class SpeechError {
	private int mErrorCode = 0;
	private String mErrorDesc = null;

	public SpeechError(int errorCode, String errorDesc) {
		mErrorCode = errorCode;
		mErrorDesc = errorDesc;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDesc() {
		return mErrorDesc;
	}
}
