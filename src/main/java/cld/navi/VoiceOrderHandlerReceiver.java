package cld.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Takes a voice order from another app and sends it to the engine: its type, then each
 * parameter after its length.
 */
public class VoiceOrderHandlerReceiver extends BroadcastReceiver {
	private MainActivity.NaviMsgWrapper mNaviMsgWrapper = null;
	private Context mContext = null;

	public VoiceOrderHandlerReceiver(Context context, MainActivity.NaviMsgWrapper naviMsgWrapper) {
		mContext = context;
		mNaviMsgWrapper = naviMsgWrapper;
	}

	public Intent registerReceiver() {
		IntentFilter voiceOrderIF = new IntentFilter(MainActivity.MscHardKeyReceiver.ACTION);
		return mContext.registerReceiver(this, voiceOrderIF);
	}

	public void unregisterReceiver() {
		mContext.unregisterReceiver(this);
		freeReference();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The app's own status reply goes out on the same action without a type: it is no order.
		if (!intent.hasExtra(MainActivity.MscHardKeyReceiver.ACTION_TYPE) || mNaviMsgWrapper == null) {
			return;
		} else {
			// Nothing to do.
		}
		int type = intent.getIntExtra(MainActivity.MscHardKeyReceiver.ACTION_TYPE, 0);
		String[] params = intent.getStringArrayExtra(MainActivity.MscHardKeyReceiver.VOICEORDER_ARRAY_PARAM);
		// Room for the total length first, then the type, then each parameter after its length.
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		byte[] value = new byte[4];
		fields.write(value, 0, 4);
		NaviUtils.int2byte(type, value, 0);
		fields.write(value, 0, 4);
		if (params != null) {
			for (String param : params) {
				byte[] text = (param != null) ? param.getBytes(StandardCharsets.UTF_8) : new byte[0];
				NaviUtils.int2byte(text.length, value, 0);
				fields.write(value, 0, 4);
				fields.write(text, 0, text.length);
			}
		} else {
			// Nothing to do.
		}
		byte[] extra = fields.toByteArray();
		NaviUtils.int2byte(extra.length, extra, 0);
		mNaviMsgWrapper.packAndSendMessage(MainActivity.MSG_ID_VOICE_ORDER, mNaviMsgWrapper.getAppThreadId(),
				mNaviMsgWrapper.getMainThreadId(), extra);
	}

	public void freeReference() {
		mContext = null;
		mNaviMsgWrapper = null;
	}
}
