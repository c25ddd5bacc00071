package cld.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hands a TNC text from another app to the running navi. When the engine is not up yet, it
 * starts the app and tries again each second until the engine is up.
 */
public abstract class InteractiveReceiverSMSTNC extends BroadcastReceiver {
	private static final long RETRY_PERIOD = 1000;

	protected Timer mTimer = null;

	protected void locsms(final Context context, final String tnc) {
		if (MainActivity.mIsInitOK) {
			sendTnc(context, tnc);
			mTimer.cancel();
		} else {
			Intent startIntent = new Intent(context, MainActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startIntent);
			final Timer timer = mTimer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (MainActivity.mIsInitOK) {
						sendTnc(context, tnc);
						timer.cancel();
					} else {
						// Nothing to do.
					}
				}
			}, RETRY_PERIOD, RETRY_PERIOD);
		}
	}

	private void sendTnc(Context context, String tnc) {
		Intent intent = new Intent(SmsHandlerReceiver.ACTION);
		intent.putExtra(SmsHandlerReceiver.TNC_TEXT, tnc);
		context.sendBroadcast(intent);
	}
}
