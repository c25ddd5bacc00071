package com.iflytek.speech;

import java.util.ArrayList;

/**
 * Stand-in for the speech SDK's recognition callbacks: the six that the app implements.
 */
public interface RecognizerListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);

	void onBeginOfSpeech();

	void onBufferReceived(byte[] buffer, int volume);

	void onEndOfSpeech();

	void onCancel();
}
