/*
 * Registered on its context for ACTION, the receiver reads the TNC extra, encodes it as UTF-8 and
 * posts MSG_ID_TNC_SMS. The body is a 4-byte little-endian total length followed by the text.
 * unregisterReceiver also drops the context and wrapper, so registerReceiver cannot be called
 * again on the same object.
 */
package cld.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.nio.charset.StandardCharsets;

/**
 * Takes the TNC text that InteractiveReceiverSMSTNC hands on and sends it to the engine.
 */
public class SmsHandlerReceiver extends BroadcastReceiver {
	public static final String ACTION = "android.NaviOne.SmsHandlerReceiver";
	public static final String TNC_TEXT = "TNC";

	private MainActivity.NaviMsgWrapper mNaviMsgWrapper = null;
	private Context mContext = null;

	public SmsHandlerReceiver(Context context, MainActivity.NaviMsgWrapper naviMsgWrapper) {
		mContext = context;
		mNaviMsgWrapper = naviMsgWrapper;
	}

	public Intent registerReceiver() {
		IntentFilter smsHandlerIF = new IntentFilter(ACTION);
		return mContext.registerReceiver(this, smsHandlerIF);
	}

	public void unregisterReceiver() {
		mContext.unregisterReceiver(this);
		freeReference();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String tnc = intent.getStringExtra(TNC_TEXT);
		// A missing extra, or a broadcast arriving after freeReference, sends nothing.
		if (tnc != null && mNaviMsgWrapper != null) {
			byte[] text = tnc.getBytes(StandardCharsets.UTF_8);
			// For the 27-byte text "(TNC1,D116.397,39.908,Home)", msgLen is 31.
			int msgLen = 4 + text.length;
			byte[] extra = new byte[msgLen];
			NaviUtils.int2byte(msgLen, extra, 0);
			System.arraycopy(text, 0, extra, 4, text.length);
			mNaviMsgWrapper.packAndSendMessage(MainActivity.MSG_ID_TNC_SMS, mNaviMsgWrapper.getAppThreadId(),
					mNaviMsgWrapper.getMainThreadId(), extra);
		} else {
			// Nothing to do.
		}
	}

	public void freeReference() {
		mContext = null;
		mNaviMsgWrapper = null;
	}
}
