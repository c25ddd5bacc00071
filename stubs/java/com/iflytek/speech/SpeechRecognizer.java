package com.iflytek.speech;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the speech SDK's recognizer. The real one records the microphone and asks a cloud
 * service; neither is here. It keeps the one recognizer and the recognition under way, and lets
 * its caller play the service's part: deliverResults, deliverError and deliverVolume hand what
 * they are given to the listener of that recognition.
 */
public class SpeechRecognizer {
	private static SpeechRecognizer mRecognizer = null;
	private RecognizerListener mListener = null;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, String params) {
		if (mRecognizer == null) {
			mRecognizer = new SpeechRecognizer();
		} else {
			// Nothing to do.
		}
		return mRecognizer;
	}

	public static SpeechRecognizer getRecognizer() {
		return mRecognizer;
	}

	/**
	 * False while a recognition is under way: the recognizer stays.
	 */
	public boolean destory() {
		if (mListener != null) {
			return false;
		}
		if (mRecognizer == this) {
			mRecognizer = null;
		}
		return true;
	}

	public void startListening(RecognizerListener listener, String grammar, String params, String extra) {
		mListener = listener;
		listener.onBeginOfSpeech();
	}

	public void stopListening() {
		if (mListener != null) {
			mListener.onEndOfSpeech();
		}
	}

	public void cancel() {
		RecognizerListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.onCancel();
		}
	}

	/**
	 * The service's answer: each text becomes one result; the recognition ends.
	 */
	public void deliverResults(String... texts) {
		RecognizerListener listener = mListener;
		mListener = null;
		if (listener != null) {
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			for (String text : texts) {
				results.add(new RecognizerResult(text));
			}
			listener.onResults(results, true);
		}
	}

	/**
	 * The service's error; the recognition ends.
	 */
	public void deliverError(int errorCode, String errorDesc) {
		RecognizerListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.onEnd(new SpeechError(errorCode, errorDesc));
		}
	}

	public void deliverVolume(byte[] buffer, int volume) {
		if (mListener != null) {
			mListener.onBufferReceived(buffer, volume);
		}
	}
}
