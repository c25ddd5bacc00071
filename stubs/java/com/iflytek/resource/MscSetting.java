package com.iflytek.resource;

/**
 * Stand-in for the speech SDK's settings, which no registry serves here. It only keeps the log
 * switch that the app sets.
 */
public class MscSetting {
	private static boolean mShowLog = false;

	public static void setShowLog(boolean showLog) {
		mShowLog = showLog;
	}
}
