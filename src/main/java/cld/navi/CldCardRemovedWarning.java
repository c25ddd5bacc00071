/*
 * Only when AppConfig picks RegisterMediaRemovedPrompt does the constructor register a receiver
 * for four media actions. Each event's path is compared with NaviPath's card path, and the first
 * match sets a static flag and posts MSG_ID_SDCARD_REMOVED. Each constructor resets the flag, and
 * isSDCardRemoved reads it. Call endCardMonitor before freeReference, because freeReference clears
 * the receiver field that endCardMonitor needs in order to unregister.
 */
package cld.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cld.custom.AppConfig;

/**
 * Watches the system's media-removed broadcasts and tells the engine once the root that holds
 * the map data goes away.
 */
public class CldCardRemovedWarning {
	public enum CardRemovePromptMethod {
		RegisterMediaRemovedPrompt
	}

	/**
	 * Static so that isSDCardRemoved needs no instance; volatile because onReceive writes it and
	 * other threads may read it.
	 */
	private static volatile boolean mIsSDCardRemoved = false;
	private Context mContext = null;
	private MainActivity.NaviMsgWrapper mNaviMsgWrapper = null;
	private CardRemovedReceiver mCardRemovedReceiver = null;

	CldCardRemovedWarning(Context context, MainActivity.NaviMsgWrapper naviMsgWrapper) {
		mContext = context;
		mNaviMsgWrapper = naviMsgWrapper;
		mIsSDCardRemoved = false;
		if (AppConfig.mCardRemovedWarning == CardRemovePromptMethod.RegisterMediaRemovedPrompt) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file: URI of the root. An IntentFilter with no data scheme
			// matches only intents without data, so without this line none of these broadcasts
			// would arrive.
			filter.addDataScheme("file");
			mCardRemovedReceiver = new CardRemovedReceiver();
			mContext.registerReceiver(mCardRemovedReceiver, filter);
		} else {
			// Nothing to do.
		}
	}

	static boolean isSDCardRemoved() {
		return mIsSDCardRemoved;
	}

	public void endCardMonitor() {
		if (mCardRemovedReceiver != null) {
			mContext.unregisterReceiver(mCardRemovedReceiver);
			mCardRemovedReceiver = null;
		} else {
			// Nothing to do.
		}
	}

	public void freeReference() {
		mContext = null;
		mNaviMsgWrapper = null;
		mCardRemovedReceiver = null;
	}

	private class CardRemovedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cardPath = NaviPath.getDefaultInstance().getNaviOneCardPath();
			// An intent with no data yields null, which never equals the card path.
			String removedPath = (intent.getData() != null) ? intent.getData().getPath() : null;
			// The several broadcasts of one removal tell the engine once.
			if (!mIsSDCardRemoved && cardPath != null && cardPath.equals(removedPath) && mNaviMsgWrapper != null) {
				mIsSDCardRemoved = true;
				// The body holds only its own length: 4 becomes 04 00 00 00.
				int msgLen = 4;
				byte[] extra = new byte[msgLen];
				NaviUtils.int2byte(msgLen, extra, 0);
				mNaviMsgWrapper.packAndSendMessage(MainActivity.MSG_ID_SDCARD_REMOVED,
						mNaviMsgWrapper.getAppThreadId(), mNaviMsgWrapper.getMainThreadId(), extra);
			} else {
				// Nothing to do.
			}
		}
	}
}
