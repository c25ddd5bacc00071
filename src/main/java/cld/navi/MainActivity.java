/*
 * Hosts a native navigation engine in a full-screen activity and turns Android input, timers and
 * broadcasts into byte-array messages for it. The UI thread packs touch, key and other events
 * (total length at offset 0, type at offset 4) and sends them through NaviMsgWrapper to
 * NaviMainHandler. That handler runs on the MainViewThread's looper and passes each message to the
 * native mainThreadEventHandler. Per-type counters in mEventFlag track key and touch messages that
 * were sent but not yet handled, and they throttle new input; peekControlEvent lets the engine
 * poll the latest touch directly. onCreate builds everything only when a map card path exists,
 * MainView later starts the main view thread, finish sends EXIT and joins that thread, and
 * onDestroy releases resources and kills the process.
 */
package cld.navi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cld.custom.AppConfig;
import cld.navi.c2883.mainframe.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class MainActivity extends Activity {

	static {
		// Both native libraries load when the class is first used. A load failure is only printed,
		// so the native methods declared below would then fail with UnsatisfiedLinkError at their
		// first call.
		try {
			System.loadLibrary("navione");
			System.loadLibrary("cldnavi");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**********************************************************
	 * 
	 * Constants.
	 *
	 **********************************************************/
	// Activity status.
	private final static String ACTIVITY_STATUS_ACTION_NAME = "android.NaviOne.ActivityStatusBroadcast";
	
	// Native task states.
	private final static int CLD_TASK_NOTRUN          = 0;
	private final static int CLD_TASK_RUN             = 1;
	private final static int CLD_TASK_READY_TO_EXIT   = 2;
	private final static int CLD_TASK_EXIT            = 3;
	private final static int CLD_MAX_STATE_NUM        = 4;
	
	// id of main view.
	public final static int MAIN_VIEW_ID = 10000;
	
	// main screen state.
	private final static int MAIN_SCREEN_STATE_OFF = 0;
	/**
	 * Only these two states are used. While the state is OFF, dispatchTouchEvent and
	 * dispatchKeyEvent drop all input, and finish switches to OFF first so no new input reaches
	 * the engine while it exits.
	 */
	final static int MAIN_SCREEN_STATE_ON = 1;
	
	// timer parameter.
	private final static int TIMER_ID_BASE  = 0;
	/**
	 * startTimer and stopTimer accept timer ids 0 to 149 only. The task array has 151 slots, so
	 * the slot at index TIMER_ID_MAX is never filled.
	 */
	private final static int TIMER_ID_MAX   = 150;
	
	// event code and type.
	protected final static int CTL_NONE                 = 0;
	/**
	 * CTL_TOTAL sizes mEventFlag, so valid control types are 1 to 6. The counter methods reject
	 * CTL_NONE (0) and anything from 7 up with -1.
	 */
	protected final static int CTL_TOTAL                = 7;
	protected final static int CTL_TOUCH_DOWN           = 1;
	protected final static int CTL_TOUCH_UP             = 2;
	protected final static int CTL_TOUCH_MOVE           = 3;
	protected final static int CTL_KEY_DOWN             = 4;
	protected final static int CTL_KEY_UP               = 5;
	protected final static int CTL_MTOUCH_MOVE          = 6;
	
	protected final static int MSG_ID_INIT_NAVI         = 0;
	protected final static int MSG_ID_RESUME_NAVI       = 1;	
	/**
	 * removeMessage clears queued messages for any id from 0 to MSG_ID_MAX by value. Ids above it,
	 * such as MSG_ID_SPEECH_RECOGNITION_RESULT (26), fall outside that range and stay queued.
	 */
	protected final static int MSG_ID_MAX               = 25;
	protected final static int MSG_ID_PAUSE_NAVI        = 2;
	protected final static int MSG_ID_STOP_NAVI         = 3;
	protected final static int MSG_ID_EXIT_NAVI         = 4;
	protected final static int MSG_ID_TOUCH_EVENT       = 5;
	protected final static int MSG_ID_KEY_EVENT         = 6;
	protected final static int MSG_ID_TIMER_EVENT       = 7;
	protected final static int MSG_ID_EMU_NAVI          = 8;
	protected final static int MSG_ID_GPS_LOCATION_EVENT= 9;
	protected final static int MSG_ID_GPS_DEVICE_EVENT  = 10;
	protected final static int MSG_ID_SDCARD_REMOVED    = 11;
	protected final static int MSG_ID_SCREEN_ORIENTATION_EVENT = 12;
	protected final static int MSG_ID_CONTACT_FEEDBACK  = 13;
	protected final static int MSG_ID_USER_CONTROLLER   = 14;
	protected final static int MSG_ID_VOICE_ORDER       = 15;
	protected final static int MSG_ID_TNC_SMS           = 16;
	protected final static int MSG_ID_TNC_XY            = 17;
	protected final static int MSG_ID_TNC_KCODE         = 18;
	protected final static int MSG_ID_CUSTOM_MES_EVENT  = 19;
	protected final static int MSG_ID_USER_PHONESTATUS_CALLTALKING = 20;
	protected final static int MSG_ID_USER_PHONESTATUS_CALLCALLING = 21;
	protected final static int MSG_ID_USER_PHONESTATUS_CALLDISCONNECTED = 22;
	protected final static int MSG_ID_COMMON_MES_EVENT  = 23;
	protected final static int MSG_ID_DR_EVENT          = 24;
	protected final static int MSG_ID_SPEECH_RECOGNITION_RESULT = 26;
	
	private static final int DIALOG_ID_MESSAGE          = 0;
	private static final int DIALOG_ID_PROGRESS         = 1;	
	private static final int DIALOG_TYPE_COMMON         = 0;
	private static final int DIALOG_TYPE_GPS_SETTING    = 1;
	
	/**********************************************************
	 * 
	 * Variables.
	 *
	 **********************************************************/
	protected static boolean mIsInitOK = false;

	/**
	 * Set in onCreate from whether NaviPath reports a card path. When false, onCreate builds
	 * nothing, onResume only shows the missing-card dialog, and onDestroy skips all release work.
	 */
	protected static boolean mIsCardExist = false;
	
	private static int mMainScrWidth = 0;
	private static int mMainScrHeight = 0;
	private static int mHwScrWidth = 0;
	private static int mHwScrHeight = 0;
	/**
	 * appConfigInit always sets this to true, which selects the fittable layout and turns on
	 * coordinate scaling by MainView.msx and MainView.msy in dispatchTouchEvent.
	 */
	private static boolean mIsScreenFittable = false;
	private static boolean mIs3DAEncry = false; 
	
	/**
	 * Created at most once by CreateMainViewThreadCallback. Its run method owns the GL context and
	 * the looper that feeds the native engine.
	 */
	private MainViewThread mMainViewThread = null;

	// Windows & Views.
	private AlertDialog mMessageDialog = null;
	private ProgressDialog mProgressDialog = null;
	// dialog relative parameter
	private int mDialogId = -1;
	private int mDialogType = -1;
	private String mDialogTitle = null;
	private String mDialogContent = null;
	
	// Timers.
	protected NaviTimerTask[] mTimerTasks = null;
	private Timer mTimer = null;

	// Event relative variables.
	private volatile int mPeekControlLock = 0;
	private volatile int mListScrollLock = 0;
	protected volatile static boolean mIsTouchDownMsgProcessing = false;
	/**
	 * Holds per-control-type counts of events sent to the main view thread but not yet handled,
	 * indexed by CTL_* values. takeControlEventDispose raises a count on send and
	 * giveControlEventDispose lowers it after handling. The dispatch methods drop input once a
	 * relevant count reaches 3.
	 */
	private volatile int[] mEventFlag = null;
	
	protected int mTouchEventType = 0;
	protected int mTouchEventCode = 0;
	protected int mTouchEventParam1 = 0;
	protected int mTouchEventParam2 = 0;
	protected int mTouchEventParam3 = 0;
	protected int mTouchEventParam4 = 0;
	protected int mTouchLastEventType = 0;
	protected int mTouchLastEventCode = 0;
	protected int mTouchLastEventParam1 = 0;
	protected int mTouchLastEventParam2 = 0;
	protected int mTouchLastEventParam3 = 0;
	protected int mTouchLastEventParam4 = 0;
	/**
	 * Lock object guarding the six mTouchEvent* fields, so peekControlEvent on another thread
	 * copies a consistent set written by dispatchTouchEvent.
	 */
	private String mTouchEventSyn = "Touch Event Synchronized";

	protected int mKeyEventType = 0;
	protected int mKeyEventCode = 0;
	protected int mKeyEventParam1 = 0;
	protected int mKeyEventParam2 = 0;
	protected int mKeyEventParam3 = 0;
	protected int mKeyEventParam4 = 0;
	
	/**
	 * While true, single-finger move events are dropped; the next touch-up resets it to false.
	 */
	protected boolean mIsNeedFilterMoveMsg = false;

	// Receivers.
	private SmsHandlerReceiver mSmsHandlerReceiver = null;
	private LCTNCHandlerReceiver mLCTNCHandlerReceiver = null;
	private InteractiveStdLightReceiver mInteractiveStdLightReceiver = null;
	private NaviMainExitReceiver mNaviMainExitReceiver = null;
	private VoiceOrderHandlerReceiver mVoiceOrderHandlerReceiver = null;
	private MscHardKeyReceiver mMscHardKeyReceiver = null;

	// Activity status flag.
	private boolean mIsPause = false;
	private ActivityStatusReceiver mActivityStatusReceiver = null;
	
	private int mMainScreenState = MAIN_SCREEN_STATE_ON;
	
	private MainView mView = null;
	
	private HandwriteView mHandwriteView = null;
	
	private NaviPath mNaviPath = null;
	
	private NaviAudio mNaviAudio = null;

	// Thread relative variables.
	private int mAppThreadId = 0;
	protected ThreadGroup mThreadGroup = null;
	protected Thread mMainThread = null;
	/**
	 * packAndSendMessage compares the target thread id against this value. It stays 0 from
	 * onCreate, so callers pass getMainThreadId() to reach mHandler.
	 */
	private int mMainThreadId = 0;

	// Messages relative variables.
	private NaviMainHandler mHandler = null;
	private NaviMsgWrapper mNaviMsgWrapper = null;

	// service objects.
	protected NaviLocation mNaviLocation = null;
	protected NaviPhone mNaviPhone = null;
	protected CldGuidanceInfoMsg mCldGuidanceInfoMsg = null;
	protected CldCardRemovedWarning mCldCardRemovedWarning = null;
	protected NaviUtils mNaviUtils = null;

	/**
	 * Nested type definition.
	 *
	 */
	public class NaviMainHandler extends Handler {
		/**
		 * Cleared when the native handler returns 2 and the looper quits. While it is false,
		 * packAndSendMessage stops queueing and gives back key and touch counters itself.
		 */
		public boolean mActive = false;

		NaviMainHandler() {
			mActive = true;
		}

		// Main thread handle events.
		@Override
		public void handleMessage(Message msg) {
			// A message may carry a Bundle whose "extra" byte array starts with its total length
			// at offset 0. For touch, key and timer messages it holds the control type or timer id
			// at offset 4. The native handler receives the array unchanged.
			byte[] extra = null;
			Bundle bundle = (Bundle)msg.obj;
			if (bundle != null) {
				extra = bundle.getByteArray("extra");
			}
			// The native result drives the lifecycle below: 1 closes the activity and 2 ends this
			// thread's looper. For MSG_ID_INIT_NAVI, a result of 0 marks initialization as done.
			int ret = mainThreadEventHandler(msg.what, msg.arg1, msg.arg2, extra);
			if (msg.what == MSG_ID_KEY_EVENT) {
				int evtType = NaviUtils.byte2int(extra, 4);
				// Balances the takeControlEventDispose done when the key event was sent, so the
				// pending count for its type drops by one once the event is handled.
				giveControlEventDispose(evtType);
			} else if (msg.what == MSG_ID_TOUCH_EVENT) {
				int evtType = NaviUtils.byte2int(extra, 4);
				giveControlEventDispose(evtType);	
                // A touch-up ends the gesture. removeMessage drops any touch messages still queued
                // behind it and zeroes all four touch counters, which also clears the counts those
                // dropped messages would have given back.
                if (evtType == CTL_TOUCH_UP) {
                	removeMessage(MSG_ID_TOUCH_EVENT);
                } else {
                	// Nothing to do.
                }
			} else if (msg.what == MSG_ID_TIMER_EVENT) {
				int timerId = NaviUtils.byte2int(extra, 4);
				// Re-arms the timer. NaviTimerTask.run sends nothing while mExecuted is false, so
				// at most one tick per timer waits in the queue even if the native handler is
				// slow. If stopTimer cleared the slot in the meantime, the tick is ignored.
				if (mTimerTasks[timerId] != null) {
					mTimerTasks[timerId].mExecuted = true;
				} else {
					// Nothing to do.
				}
			} else if (msg.what == MSG_ID_EMU_NAVI) {
				// Removes any MSG_ID_EMU_NAVI messages still queued, so a burst of them collapses
				// into the one just handled.
				removeMessage(MSG_ID_EMU_NAVI);
			} else if (msg.what == MSG_ID_INIT_NAVI && ret == 0) {
				mIsInitOK = true;
			} else {
				// Nothing to do.
			}

			if (ret == 1) {
				// Close main activity.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			} else if (ret == 2) {
				// Quitting the looper lets MainViewThread.run return from Looper.loop and release
				// GL. Clearing mActive first makes later sends return -1 instead of queueing.
				mActive = false;
				Looper.myLooper().quit();
			} else {
				// Nothing to do.
			}
			
			if (bundle != null) {
				// Drops the payload reference from the Bundle once the native call has returned.
				bundle.remove("extra");
			}
		}
	}

	/**
	 * Unify timer in whole navi.
	 * Each time got a specified time tick, will check and executes relative 
	 * timer disposer.
	 * 
	 */
	public class NaviTimerTask extends TimerTask {
		/**
		 * A timer id of -1 means the task was never assigned an id, and run then sends nothing.
		 */
		int mTimerId = -1;
		boolean mActived = false;
		boolean mExecuted = false;
		int mdelay = 0;
		
		/**
		 * mExecuted starts true so the first scheduled run sends a tick at once. After that, the
		 * task waits for the handler to set mExecuted back to true.
		 */
		public NaviTimerTask(int timerId, int delay) {
			mTimerId = timerId;
			mActived = true;
			mExecuted = true;
			mdelay = delay;
		}

		@Override
		public void run() {
			// This runs on the java.util.Timer thread, so each tick is handed to the main view
			// thread as an 8-byte message: length 8 at offset 0 and the timer id at offset 4.
			if (mTimerId != -1 && mActived && mExecuted) {
				int msgLen = 8;
				byte[] extra = new byte[msgLen];
				mExecuted = false;
				NaviUtils.int2byte(msgLen, extra, 0);
				NaviUtils.int2byte(mTimerId, extra, 4);
				mNaviMsgWrapper.packAndSendMessage(MSG_ID_TIMER_EVENT, android.os.Process.myTid(),
						mNaviMsgWrapper.getMainThreadId(), extra);
			} else {
				// Nothing to do.
			}
		}
	}

	/**
	 * Interactive between Activity and Non-Activity thread.
	 * Every time get a message from other thread or a translate from Handler,
	 * will package the message and translate to it.
	 * 
	 */
	public class NaviMsgWrapper {
		public int getAppThreadId() {
			return mAppThreadId;
		}

		public int getMainThreadId() {
			return mMainThreadId;
		}

		/**
		 * Wraps extra in a Bundle under "extra" and queues it on mHandler. Returns 0 when queued,
		 * and -1 when the target is not the main thread id or the handler is missing or inactive.
		 * A null extra sends a message with no Bundle.
		 */
		public int packAndSendMessage(int msgId, int from, int to, byte[] extra) {
			int result = -1;
			Bundle bundle = null;
			if (extra != null) {
				bundle = new Bundle();
				bundle.putByteArray("extra", extra);
			}
			// When a key or touch message cannot be delivered, the counter its sender took is
			// given back here, so dropped input does not block later events.
			if (mHandler == null || !mHandler.mActive) {
				if (msgId == MSG_ID_KEY_EVENT || msgId == MSG_ID_TOUCH_EVENT) {
					int eveType = NaviUtils.byte2int(extra, 4);
					giveControlEventDispose(eveType);	
				} else {
					// Nothing to do.
				}
			} else {
				// Nothing to do.
			}
			if (to == mMainThreadId && mHandler != null && mHandler.mActive) {
				Message msg = mHandler.obtainMessage(msgId, from, to, bundle);
				mHandler.sendMessage(msg);
				result = 0;
			} else {
				// Nothing to do.
			}
			return result;
		}
	}

	/**********************************************************
	 * 
	 * Override functions.
	 *
	 **********************************************************/

	// Normal function.
	public void appConfigInit() {
		// Copies build-time settings from AppConfig into static fields of this and other classes.
		// onCreate runs this before anything reads those fields.
		HandwriteView.hwOffsetx = AppConfig.HandwriteView_hw_offsetx;
		HandwriteView.hwOffsety = AppConfig.HandwriteView_hw_offsety;
		mMainScrWidth = AppConfig.MainActivity_mMainScrWidth;
		mMainScrHeight = AppConfig.MainActivity_mMainScrHeight;
		mHwScrWidth = AppConfig.MainActivity_mHwScrWidth;
		mHwScrHeight = AppConfig.MainActivity_mHwScrHeight;
		mIsScreenFittable = true;
		mIs3DAEncry = false;
		NaviAudio.mUsePlayStreamType = 1;
		NaviLocation.lIsGpsPlusBD = false;
		NaviDebug.mUseCommonLog = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the screen sizes and the fittable flag are set before any
		// view is built.
		appConfigInit();
		
		mNaviPath = NaviPath.getDefaultInstance(this.getBaseContext());
		
		super.onCreate(savedInstanceState);
		
		// Everything below depends on the card path; without it the activity builds no views,
		// threads or receivers.
		if ((mNaviPath != null) && (mNaviPath.getNaviOneCardPath() != null)) {
			mIsCardExist = true;
		} else {
			mIsCardExist = false;
		}
		
		if (mIsCardExist) {
			// Set as fullscreen.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
			if (mIsScreenFittable) {
				setContentView(R.layout.fittable);
				mView = findViewById(R.id.fittableview);
	            mHandwriteView = findViewById(R.id.fittableviewhw);
			} else {
				setContentView(R.layout.nonfittable);
				mView = findViewById(R.id.nonfittableview);
	            mHandwriteView = findViewById(R.id.nonfittableviewhw);
			}
			mView.setKeepScreenOn(true);

			// Set screen orientation.
			changeScreenOrientation(getResources().getConfiguration());

			// Create view pixel increment size;
			mView.createViewPixel();

			// Initialize event attributes.
			mTouchEventType = CTL_NONE;
			mTouchEventCode = 0;
			mKeyEventType = CTL_NONE;
			mKeyEventCode = 0;

			// Create event flag.
			mEventFlag = new int[CTL_TOTAL];
			// All counters start at zero. Index 0 (CTL_NONE) is never touched by the counter
			// methods.
			for (int i = CTL_NONE; i < CTL_TOTAL; i++) {
				mEventFlag[i] = 0;
			}
			mIsNeedFilterMoveMsg = false;
			
			// Create Audio Object
			mNaviAudio = new NaviAudio(this);
			                   
			// Create timer.
			mTimer = new Timer("NaviTimer");  
			mTimerTasks = new NaviTimerTask[TIMER_ID_MAX + 1];

			// Create thread.
			mThreadGroup = new ThreadGroup("NaviThreadGroup");
			// Records the UI thread's id as the sender for messages built here. mMainThreadId
			// stays 0 and is the address packAndSendMessage checks.
			mAppThreadId = android.os.Process.myTid();
			mMainThreadId = 0;

			// Create message.
			mNaviMsgWrapper = new NaviMsgWrapper();
			// MainView calls back through this object to start the main view thread, so the GL
			// thread and mHandler exist only after the view asks for them. Messages sent before
			// then return -1 and are lost.
			CreateMainViewThreadCallback callbackObj = new CreateMainViewThreadCallback();
			mView.setCreateMainViewThreadCallback(callbackObj);

			GPSLocationRegisterCallback registerCallback = new GPSLocationRegisterCallback();
			// The callback passed here registers GPS listeners on the UI thread whenever
			// NaviLocation invokes it.
			mNaviLocation = new NaviLocation(this, mNaviMsgWrapper, registerCallback);
			mNaviLocation.startGpsMonitor();
			mNaviPhone = new NaviPhone(this, mNaviMsgWrapper);
			
			// Register Android Broadcast Receiver
			
			mVoiceOrderHandlerReceiver = new VoiceOrderHandlerReceiver(this, mNaviMsgWrapper);
			mVoiceOrderHandlerReceiver.registerReceiver();
			
			mMscHardKeyReceiver = new MscHardKeyReceiver(this, mNaviMsgWrapper);
			mMscHardKeyReceiver.registerReceiver();
			// Hard-key handling stays paused until onResume clears this flag.
			mIsPause = true;
			
			mSmsHandlerReceiver = new SmsHandlerReceiver(this, mNaviMsgWrapper);
			mSmsHandlerReceiver.registerReceiver();

			mInteractiveStdLightReceiver = new InteractiveStdLightReceiver();
			IntentFilter InteractiveReceiverFeedbackIF = new
				IntentFilter(InteractiveStdLightReceiver.ACTION_NAME);
			registerReceiver(mInteractiveStdLightReceiver, InteractiveReceiverFeedbackIF);
			
			mNaviMainExitReceiver = new NaviMainExitReceiver();
			IntentFilter naviMainExitIF = new
				IntentFilter(NaviMainExitReceiver.ACTION_NAME);
			registerReceiver(mNaviMainExitReceiver, naviMainExitIF);

			
			mCldGuidanceInfoMsg = new CldGuidanceInfoMsg(this);
			mCldCardRemovedWarning = new CldCardRemovedWarning(this, mNaviMsgWrapper);
			mNaviUtils = new NaviUtils((ActivityManager)getSystemService(ACTIVITY_SERVICE));

			// Starts the one-second wall-clock watcher, which reschedules timers after the clock
			// goes back.
			startSystemTimeMonitor();
			
			// Init both Java and C functions and fields.
			initFieldAndMethodOfAllClass();
			
			// appConfigInit sets mIs3DAEncry to false, so this setup is skipped with those
			// settings.
			if (getIs3DAEncry() && mNaviLocation != null) {
				mNaviLocation.init3DASysEnv();
			}
			
		}
	}
	
	public void initFieldAndMethodOfAllClass() {
		// Lets each native-backed class bind its Java fields and methods. The null checks skip
		// objects that were not created.
		InitFieldAndMethod();
		if (mView != null) {
			mView.InitFieldAndMethod();
		}
		if (mHandwriteView != null) {
			mHandwriteView.InitFieldAndMethod();
		}
		if (mNaviAudio != null) {
			mNaviAudio.InitFieldAndMethod();
		}
		if (mNaviLocation != null) {
			mNaviLocation.InitFieldAndMethod();
		}
		if (mNaviPhone != null) {
			mNaviPhone.InitFieldAndMethod();
		}
		if (mCldGuidanceInfoMsg != null) {
			mCldGuidanceInfoMsg.InitFieldAndMethod();
		}
		if (mNaviUtils != null) {
			mNaviUtils.InitFieldAndMethod();
		}
		NaviDebug.InitStaticFieldAndMethod();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pause is cleared for both this activity and NaviPhone before anything else runs.
		mIsPause = false;
		if (mNaviPhone != null) {
			mNaviPhone.setIsPause(mIsPause);
		} else {
			// Nothing to do.
		}
		// Without a card, the warning dialog appears on every resume, and its button finishes the
		// activity.
		if (!mIsCardExist) {
			CardNonexistWarningPopDialog();
		} else {
			// Forgets any half-finished touch or key, so peekControlEvent reports nothing until
			// new input arrives.
			mTouchEventType = CTL_NONE;
			mKeyEventType = CTL_NONE;
   
			if (mView != null) {
				mView.setFocusable(true);
				mView.onResume();
			} else {
				// Nothing to do.
			}
			// Before the main view thread has created its handler, this RESUME returns -1 and is
			// dropped, which is why MainViewThread sends its own RESUME.
			if (mNaviMsgWrapper != null) {
				mNaviMsgWrapper.packAndSendMessage(MSG_ID_RESUME_NAVI,
						mNaviMsgWrapper.getAppThreadId(), mNaviMsgWrapper.getMainThreadId(), null);
			} else {
				// Nothing to do.
			}		
		}
		// Speech recognition is rebuilt on every resume, and MscSpeechInit tears down any previous
		// recognizer first.
		MscSpeechInit();
	}

	@Override
	public void onPause() {
		// The flag is set before super.onPause, so hard-key broadcasts are ignored from this point
		// on.
		mIsPause = true;
		if (mNaviPhone != null) {
			mNaviPhone.setIsPause(mIsPause);
		} else {
			// Nothing to do.
		}
		super.onPause();
		if (mView != null) {
			mView.onPause();
		} else {
			// Nothing to do.
		}
		// MSG_ID_PAUSE_NAVI is queued after the view has been paused.
		if (mNaviMsgWrapper != null) {
			mNaviMsgWrapper.packAndSendMessage(MSG_ID_PAUSE_NAVI,
					mNaviMsgWrapper.getAppThreadId(), mNaviMsgWrapper.getMainThreadId(), null);
		} else {
			// Nothing to do.
		}	
	}

	public void freeAll() {
		// onDestroy calls this only after joining the main view thread, so that thread no longer
		// reads these fields when they are cleared.
		mEventFlag = null;
		if (mView != null) {
			mView.freeReference();
			// The draw bitmap is recycled after freeReference and then released.
			mView.mDrawBitmap.recycle();
			mView.mDrawBitmap = null;               
			mView = null;
        } else {
        	// Nothing to do.
        }
		if (mHandwriteView != null) {
			mHandwriteView.freeReference();
			mHandwriteView = null;
        }
		mMainThread = null;
		mThreadGroup = null;
		mTimerTasks = null;
		if (mTimer != null) {
			// Cancelling the Timer ends its thread and discards every scheduled NaviTimerTask.
			mTimer.cancel();
			mTimer = null;
		}
		if (mNaviAudio != null) {
			mNaviAudio.freeReference();
			mNaviAudio = null;
		}
		if (mNaviLocation != null) {
			mNaviLocation.freeReference();
			mNaviLocation = null;
		}
		if (mNaviPhone != null) {
			mNaviPhone.freeReference();
			mNaviPhone = null;
		}
		if (mCldGuidanceInfoMsg != null) {
			mCldGuidanceInfoMsg.freeReference();
			mCldGuidanceInfoMsg = null;
		}
		if (mCldCardRemovedWarning != null) {
			mCldCardRemovedWarning.freeReference();
			mCldCardRemovedWarning = null;
		}
		if (mNaviUtils != null) {
			mNaviUtils.freeReference();
			mNaviUtils = null;
		}
		mMessageDialog = null;
		mProgressDialog = null;
		mHandler = null;
		mNaviMsgWrapper = null;
		mSmsHandlerReceiver = null;
		mLCTNCHandlerReceiver = null;
		mInteractiveStdLightReceiver = null;
		mNaviMainExitReceiver = null;
		mActivityStatusReceiver = null;
		System.gc();
	}

	@Override
	public void onDestroy() {
		// All release work depends on the card having been found, because only then were the
		// receivers registered and the objects built.
		if (mIsCardExist) {
			if (mCldCardRemovedWarning != null) {
				mCldCardRemovedWarning.endCardMonitor();
			} else {
				// Nothing to do.
			}
			if (mSmsHandlerReceiver != null) {
				mSmsHandlerReceiver.unregisterReceiver();
			}
			if (mVoiceOrderHandlerReceiver != null) {
				mVoiceOrderHandlerReceiver.unregisterReceiver(); 
			}
			if (mMscHardKeyReceiver != null) {
				mMscHardKeyReceiver.unregisterReceiver();
			}
			// These two receivers were registered directly with registerReceiver in onCreate, so
			// they are unregistered here rather than through wrapper methods.
			unregisterReceiver(mInteractiveStdLightReceiver);
			unregisterReceiver(mNaviMainExitReceiver);
			try {
				// Waits for the main view thread to leave its looper and release GL before the
				// audio player is destroyed, and waits again below before the thread group is
				// destroyed.
				if (mMainThread != null && mMainThread.isAlive()) {
					mMainThread.join();
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (mNaviAudio != null) {
				mNaviAudio.destroyAudioTrackPlayer();
			}
			
			try {
				if (mMainThread != null && mMainThread.isAlive()) {
					mMainThread.join();
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (mThreadGroup != null) {
				mThreadGroup.destroy();
			}
			freeAll();
		}
		super.onDestroy();
		// The process is ended after destruction, so static state such as mIsInitOK and
		// mIsCardExist does not carry over to a later launch.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	public void finish()
	{
		// The order matters. Speech and the screen state are shut down first so no new input or
		// recognizer messages reach the engine. Then GPS and the time watcher stop, and only then
		// is MSG_ID_EXIT_NAVI queued.
		MscSpeechUnInit();
		setMainScreenState(MAIN_SCREEN_STATE_OFF);
		
		if (mNaviLocation != null) {
			mNaviLocation.stopGpsMonitor();
		} else {
			// Nothing to do.
		}
		stopSystemTimeMonitor();

		if (mNaviMsgWrapper != null) {
			mNaviMsgWrapper.packAndSendMessage(MSG_ID_EXIT_NAVI, mNaviMsgWrapper.getAppThreadId(),
					mNaviMsgWrapper.getMainThreadId(), null);
		} else {
			// Nothing to do.
		}
		
		try {
			if (mMainThread != null) {
				// Blocks the calling thread until the main view thread ends, which happens once
				// its looper quits on a native result of 2.
				mMainThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		super.finish();
	}

	/**********************************************************
	 * 
	 * Member functions.
	 *
	 **********************************************************/
	public void changeScreenOrientation(Configuration newConfig) {
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay();
		// newConfig and the display are not used here; the view always gets the configured main
		// screen size.
		mView.changeScreenOrientation(mMainScrWidth, mMainScrHeight);
	}

	private native int InitFieldAndMethod();

	private native int CldTaskState();

	private native int mainThreadEventHandler(int msgId, int from, int to, byte[] extra);

	private native int msgFilter();

	public void removeMessage(int iType) {
		// Removing touch or key messages also zeroes their counters, because the removed messages
		// will never reach giveControlEventDispose.
		if (MSG_ID_TOUCH_EVENT == iType) {
			mHandler.removeMessages(MSG_ID_TOUCH_EVENT);
			mEventFlag[CTL_TOUCH_DOWN] = 0;
			mEventFlag[CTL_TOUCH_UP] = 0;
			mEventFlag[CTL_TOUCH_MOVE] = 0;
			mEventFlag[CTL_MTOUCH_MOVE] = 0;
		} else if (MSG_ID_KEY_EVENT == iType) {
			mHandler.removeMessages(MSG_ID_KEY_EVENT);
			mEventFlag[CTL_KEY_DOWN] = 0;
			mEventFlag[CTL_KEY_UP] = 0;
		} else if (iType >= MSG_ID_INIT_NAVI && iType <= MSG_ID_MAX) {
			mHandler.removeMessages(iType);
		} else {
			// Nothing to do.
		}
	}

	public int getMainScreenState() {
		return mMainScreenState;
	}
	
	public void setMainScreenState(int state) {
		mMainScreenState = state;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int mType, mCode;
		int mParam1, mParam2, mParam3, mParam4;
		// The touch payload is six ints: length 24, type, x, y, and the second pointer's x and y.
		// The event code is not serialized.
		int msgLen = 6 * 4;
		byte[] extra = new byte[msgLen];

		// While the screen state is off, the stored types are reset. This lets peekControlEvent
		// see no touch and keeps the tiny-move check below from comparing against a stale down.
		if (getMainScreenState() == MAIN_SCREEN_STATE_OFF) {
			mTouchEventType = CTL_NONE;
			mTouchLastEventType = CTL_NONE;
			
			return true;
		}
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mType = CTL_TOUCH_DOWN;
			mCode = 0;
			mParam1 = (int)event.getX();
			mParam2 = (int)event.getY();
			mParam3 = 0;
			mParam4 = 0;
			break;

		case MotionEvent.ACTION_UP:
			// A touch-up ends any move filtering requested during the gesture.
			if (getIsNeedFilterMoveMsg()) {
				setIsNeedFilterMoveMsg(false);
			} else {
				// Nothing to do.
			}
			mType = CTL_TOUCH_UP;
			mCode = 0;
			mParam1 = (int)event.getX();
			mParam2 = (int)event.getY();
			mParam3 = 0;
			mParam4 = 0;
			break;

		case MotionEvent.ACTION_MOVE:
		{
			// Right after a down, a move of fewer than 3 logical units in both axes from the down
			// point is ignored. The raw position is scaled before the comparison. For example,
			// with a scale of 1.5, a down stored at (200, 100) and a raw move to (303, 151) give
			// (202, 100.7), so the move is dropped.
			if (mTouchEventType == CTL_TOUCH_DOWN &&
				Math.abs(event.getX() / (mIsScreenFittable ? MainView.msx : 1) - mTouchLastEventParam1) < 3 &&
				Math.abs(event.getY() / (mIsScreenFittable ? MainView.msy : 1) - mTouchLastEventParam2) < 3) {
				// Ignore tiny moves right after touch down.
				return true;
			} else {
				// Nothing to do.
			}
			mCode = 0;
			mParam1 = (int)event.getX();
			mParam2 = (int)event.getY();
			// Two or more pointers produce a multi-touch move that carries the second pointer's
			// position. The mIsNeedFilterMoveMsg filter applies to single-finger moves only.
			if (event.getPointerCount() >= 2) {
				mType = CTL_MTOUCH_MOVE;
				mParam3 = (int)event.getX(1);
				mParam4 = (int)event.getY(1);
			} else {	
				mType = CTL_TOUCH_MOVE;
				mParam3 = 0;
				mParam4 = 0;
				if (getIsNeedFilterMoveMsg()) {
					return true;
				}		
			}
		}
		break;

		default:
			// Other actions, such as cancel or secondary pointer down and up, are consumed without
			// being sent.
			return true;
		}

		// The latest event is stored for peekControlEvent before any of the filters below, so a
		// polled position stays current even when no message is sent.
		synchronized (mTouchEventSyn) {
			mTouchEventType = mType;
			mTouchEventCode = mCode;
			mTouchEventParam1 = mParam1;
			mTouchEventParam2 = mParam2;
			mTouchEventParam3 = mParam3;
			mTouchEventParam4 = mParam4;
			
            // For example, with MainView.msx at 1.5, a raw x of 300 becomes 200; the int cast
            // truncates any fraction.
            if (mIsScreenFittable) {
            	// Scale screen coordinates to the logical view size.
            	mTouchEventParam1 = (int)(mTouchEventParam1 / MainView.msx);
                mTouchEventParam2 = (int)(mTouchEventParam2 / MainView.msy);
                mTouchEventParam3 = (int)(mTouchEventParam3 / MainView.msx);
                mTouchEventParam4 = (int)(mTouchEventParam4 / MainView.msy);
            } else {
            	// Nothing to do.
            }
		}

		// In browse mode, a single-finger move closer than AppConfig.MainActivity_dx and
		// MainActivity_dy to the last sent move is dropped. mTouchLast* changes only when a
		// message is sent, so small moves add up until one crosses the threshold.
		if (mTouchLastEventType == CTL_TOUCH_MOVE &&
			mTouchEventType == CTL_TOUCH_MOVE &&
			(Math.abs(mTouchEventParam1 - mTouchLastEventParam1) < AppConfig.MainActivity_dx &&
			Math.abs(mTouchEventParam2 - mTouchLastEventParam2) < AppConfig.MainActivity_dy) &&
			isBrowseMode()) {
			return true;
		} else {
			// Nothing to do.
		}
		
		// Drop touch down/up while too many touch-up events are still pending.
		if ((mType == CTL_TOUCH_UP || mType == CTL_TOUCH_DOWN) && checkControlEventDispose(CTL_TOUCH_UP) >= 3) {
			return true;
		} else {
			// Nothing to do.
		}

		// While the peek lock is held, only a touch-up without visible volume slider passes.
		if (getPeekControlLock() != 0 && !(mType == CTL_TOUCH_UP && !isVolumeSliderVisible())) {
			return true;
		} else {
			// Nothing to do.
		}

		NaviUtils.int2byte(msgLen, extra, 0);
		NaviUtils.int2byte(mTouchEventType, extra, 4);
		NaviUtils.int2byte(mTouchEventParam1, extra, 8);
		NaviUtils.int2byte(mTouchEventParam2, extra, 12);
		NaviUtils.int2byte(mTouchEventParam3, extra, 16);
		NaviUtils.int2byte(mTouchEventParam4, extra, 20);

		// The counter is raised before sending. The handler, or packAndSendMessage on failure,
		// gives it back, so each message counts once until it is processed.
		takeControlEventDispose(mTouchEventType);
		mNaviMsgWrapper.packAndSendMessage(MSG_ID_TOUCH_EVENT, mNaviMsgWrapper.getAppThreadId(),
				mNaviMsgWrapper.getMainThreadId(), extra);

		// Only events actually sent become the reference point for the move filters above.
		mTouchLastEventType = mTouchEventType;
		mTouchLastEventCode = mTouchEventCode;
		mTouchLastEventParam1 = mTouchEventParam1;
		mTouchLastEventParam2 = mTouchEventParam2;
		mTouchLastEventParam3 = mTouchEventParam3;
		mTouchLastEventParam4 = mTouchEventParam4;

		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key payload is 12 bytes: length, type and key code.
		int msgLen = 6 * 2;
		byte[] extra = new byte[msgLen];
	
		if (getMainScreenState() == MAIN_SCREEN_STATE_OFF) {
			mKeyEventType = CTL_NONE;
			
			return true;
		}
		
		// Home and volume keys go through the normal Android dispatch so the system keeps handling
		// them. Every other key is consumed here.
		if (KeyEvent.KEYCODE_HOME == event.getKeyCode() || KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode()
			|| KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode()) {
			return super.dispatchKeyEvent(event);
		} else {
			// Nothing to do.
		}
		
		switch(event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			mKeyEventType = CTL_KEY_DOWN;
			mKeyEventCode = event.getKeyCode();
			mKeyEventParam1 = 0;
			mKeyEventParam2 = 0;

			// Auto-repeated downs are dropped, and so are new downs while three key-down messages
			// are still unhandled.
			if (event.getRepeatCount() > 0 || checkControlEventDispose(mKeyEventType) >= 3) {
				return true;
			} else {
				// Nothing to do.
			}
			break;

		case KeyEvent.ACTION_UP:
			mKeyEventType = CTL_KEY_UP;
			mKeyEventCode = event.getKeyCode();
			mKeyEventParam1 = 0;
			mKeyEventParam2 = 0;

			if (checkControlEventDispose(mKeyEventType) >= 3) {
				return true;
			} else {
				// Nothing to do.
			}
			break;

		default:
			return true;
		}

		NaviUtils.int2byte(msgLen, extra, 0);
		NaviUtils.int2byte(mKeyEventType, extra, 4);
		NaviUtils.int2byte(mKeyEventCode, extra, 8);

		takeControlEventDispose(mKeyEventType);
		mNaviMsgWrapper.packAndSendMessage(MSG_ID_KEY_EVENT, mNaviMsgWrapper.getAppThreadId(),
				mNaviMsgWrapper.getMainThreadId(), extra);

		return true;
	}

	/**
	 * Returns 0 after raising the pending count for a valid type, and -1 for any type outside 1 to
	 * 6.
	 */
	public int takeControlEventDispose(int evtType) {
		int result = 0;
		if (evtType > CTL_NONE && evtType < CTL_TOTAL) {
			mEventFlag[evtType] += 1;
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * The reverse of takeControlEventDispose, called once per key or touch message that is handled
	 * or could not be delivered.
	 */
	public int giveControlEventDispose(int evtType) {
		int result = 0;
		if (evtType > CTL_NONE && evtType < CTL_TOTAL) {
			mEventFlag[evtType] -= 1;
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Returns the current pending count, or -1 for an invalid type; callers compare the result
	 * against 3.
	 */
	public int checkControlEventDispose(int evtType) {
		int result = 0;
		if (evtType > CTL_NONE && evtType < CTL_TOTAL) {
			result = mEventFlag[evtType];
		} else {
			result = -1;
		}
		return result;
	}

	public void setIsNeedFilterMoveMsg(boolean b) {
		mIsNeedFilterMoveMsg = b;
	}

	public boolean getIsNeedFilterMoveMsg() {
		return mIsNeedFilterMoveMsg;
	}

	public void setPeekControlLock(int flag) {
		mPeekControlLock = flag;
	}

	public int getPeekControlLock() {
		return mPeekControlLock;
	}

	public void setListScrollLock(int flag) {
		mListScrollLock = flag;
	}

	public int getListScrollLock() {
		return mListScrollLock;
	}

	/**
	 * Fills a caller's array of at least six ints with type, code, x, y, x2 and y2. Returns 0 when
	 * a touch is stored. Returns -1 when the card is reported removed, the array is shorter than
	 * six, or no touch is pending (type CTL_NONE).
	 */
	public int peekControlEvent(int[] param) {
		int result = -1;
		
		if (CldCardRemovedWarning.isSDCardRemoved()) {
			return result;
		} else {
			// Nothing to do.
		}
		
		if (param.length >= 6 && mTouchEventType != CTL_NONE) {
			synchronized (mTouchEventSyn) {
				param[0] = mTouchEventType;
				param[1] = mTouchEventCode;
				param[2] = mTouchEventParam1;
				param[3] = mTouchEventParam2;
				param[4] = mTouchEventParam3;
				param[5] = mTouchEventParam4;
				result = 0;
			}
		} else {
			// Nothing to do.
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change is passed to the engine as a plain resume message.
		super.onConfigurationChanged(newConfig);
		if (mNaviMsgWrapper != null) {
			mNaviMsgWrapper.packAndSendMessage(MSG_ID_RESUME_NAVI, mNaviMsgWrapper.getAppThreadId(),
					mNaviMsgWrapper.getMainThreadId(), null);
		} else {
			// Nothing to do.
		}		
	}
	
	// system time leap monitoring
	private long lastSystemTime = 0;
	private long currentSystemTime = 0;
	/**
	 * stopSystemTimeMonitor clears this to end the watcher loop; it is volatile so the loop sees
	 * the change.
	 */
	private volatile boolean isSystemTimeMonitorrun = true;
	private Thread mSystemTimeMonitorThread = null;
	
	class SystemTimeMonitorRunnable implements Runnable {
		long interval = 0;

		@Override
		public void run() {
			// Compares the wall clock with the previous reading once a second. The first pass
			// compares against 0 and is always positive. A negative interval, such as a reading of
			// 1000 followed by 400 after the clock is set back, triggers resetTimer.
			while (isSystemTimeMonitorrun) {
				currentSystemTime = System.currentTimeMillis();
				interval = currentSystemTime - lastSystemTime;
				lastSystemTime = currentSystemTime;
				// negative value: going to past
				if (interval < 0) {
					// reset timer
					resetTimer();
				} else {
					// Nothing to do.
				}
				NaviUtils.sleepThread(1000);
			}
		}
	}
	
	public void startSystemTimeMonitor() {
		// Stops any running watcher first, so repeated calls leave only one watcher thread.
		stopSystemTimeMonitor();
		isSystemTimeMonitorrun = true;
		mSystemTimeMonitorThread = new Thread(new SystemTimeMonitorRunnable());
		mSystemTimeMonitorThread.start();
	}

	public void stopSystemTimeMonitor() {
		if (mSystemTimeMonitorThread != null && mSystemTimeMonitorThread.isAlive()) {
			// The watcher may sleep for up to a second before it sees the flag, so this join can
			// block for that long.
			isSystemTimeMonitorrun = false;
			try {
				mSystemTimeMonitorThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// Nothing to do.
		}
		mSystemTimeMonitorThread = null;
	}
	
	public synchronized int startTimer(int timerId, int delay) {
		int result = -1;
		// Valid ids are 0 to 149, and the delay must not be negative; any existing task for the id
		// is cancelled first. A positive delay repeats, using the delay as both the first wait and
		// the period: 500 gives ticks at 500, 1000 and 1500 ms. A delay of 0 runs once,
		// immediately.
		if (timerId >= TIMER_ID_BASE && timerId < TIMER_ID_MAX && delay >= 0) {
			stopTimer(timerId);
			mTimerTasks[timerId] = new NaviTimerTask(timerId, delay);
			if (delay > 0) {
				mTimer.schedule(mTimerTasks[timerId], delay, delay);
			} else if (delay == 0) {
				mTimer.schedule(mTimerTasks[timerId], delay);
			} else {
				// Nothing to do.
			}
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Returns 0 for any id in range even when nothing was running. Only an active task is
	 * cancelled and has its slot cleared.
	 */
	public synchronized int stopTimer(int timerId) {
		int result = 0;
		if (timerId >= TIMER_ID_BASE && timerId < TIMER_ID_MAX) {
			if (mTimerTasks[timerId] == null) {
				// Nothing to do.
			} else if (!mTimerTasks[timerId].mActived) {
				// Nothing to do.
			} else {
				mTimerTasks[timerId].cancel();
				mTimerTasks[timerId] = null;
			}
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}
	
	// Restart all active timers (used when local time goes into the past)
	public synchronized void resetTimer() {
		// java.util.Timer measures its schedule against the wall clock, so after the clock goes
		// back its tasks would wait too long. Each active task is therefore recreated with its
		// stored delay, which restarts its period from now. The nested startTimer call takes the
		// same monitor, which Java locks allow a thread to re-enter.
		for (int timerId = TIMER_ID_BASE; timerId < TIMER_ID_MAX; timerId++) {
			if (mTimerTasks[timerId] != null && mTimerTasks[timerId].mActived) {
				int delay = mTimerTasks[timerId].mdelay;
				mTimerTasks[timerId].cancel();
				mTimerTasks[timerId] = null;
				startTimer(timerId, delay);
			} else {
				// Nothing to do.
			}
		}
	}
    
	/**
	 * Copies the card path into buffer as ASCII, adds no terminator, and returns the byte count.
	 * Returns -3 when length is too small, for example a 20-character path with length 16, and -1
	 * when there is no path.
	 */
	public int getExternalStoragePath(byte[] buffer, int length) {
		int result = -1;
		String path = mNaviPath.getNaviOneCardPath();
		if (null != path) {
			byte[] temp;
			try {
				temp = path.getBytes("ASCII");
				if (length < temp.length) {
					return -3;
				} else {
					// Nothing to do.
				}
				System.arraycopy(temp, 0, buffer, 0, temp.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return result;
			}
			result = temp.length;
		} else {
			// Nothing to do.
		}
		return result;
	}

	// dialog popped and closed by main dialog trigger
	public int popupDialog(int id, int type, String title, String content) {
		// Always returns 0, because the dialog is built and shown later on the UI thread.
		int result = 0;
		// free all dialog before use it
		closeDialog(DIALOG_ID_MESSAGE);
		closeDialog(DIALOG_ID_PROGRESS);
		
		// The parameters pass through fields because the runnable reads them later, so a second
		// call before it runs would overwrite them.
		mDialogId = id;
		mDialogType = type;
		mDialogTitle = title;
		mDialogContent = content;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (mDialogId) {
				// Message dialogs cannot be cancelled. Each type case shows the dialog and
				// returns, so the showDialog at the end is reached only for progress and unknown
				// ids.
				case DIALOG_ID_MESSAGE:
					mMessageDialog = new AlertDialog.Builder(MainActivity.this).create();
					mMessageDialog.setIcon(R.drawable.message_dialog_icon);
					mMessageDialog.setTitle(mDialogTitle);
					mMessageDialog.setMessage(mDialogContent);
					mMessageDialog.setCancelable(false);
					
					// common tips 
					switch (mDialogType) {
					// A common tip reports choice 1 to the native side once its only button
					// dismisses it.
					case DIALOG_TYPE_COMMON:
						mMessageDialog.setButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						mMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								messageDialogCallback(1);
							}
						});
						showDialog(mDialogId);
						return;
						
					// A GPS-setting dialog reports 0 for the positive button and 1 for the
					// negative one.
					case DIALOG_TYPE_GPS_SETTING:
						mMessageDialog.setButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								messageDialogCallback(0);
							}
						});
						mMessageDialog.setButton2("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								messageDialogCallback(1);
							}
						});
						showDialog(mDialogId);
						return;
					
					default:
						showDialog(mDialogId);
						return;
					}
					
				case DIALOG_ID_PROGRESS:
					mProgressDialog = new ProgressDialog(MainActivity.this);
					mProgressDialog.setTitle(mDialogTitle);
					mProgressDialog.setMessage(mDialogContent);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setCancelable(false);
					break;
					
				default:
					break;
				}
				
				// display diaog box
				showDialog(mDialogId);     
			}
		});
		
		return result;
	}

	/**
	 * Accepts only ids 0 and 1, returning 0, and returns -1 for anything else. removeDialog
	 * discards the cached dialog, so the next showDialog calls onCreateDialog again and picks up
	 * the newly built object.
	 */
	public int closeDialog(final int id) {
		int result = 0;
		boolean validflag = false;
		switch (id) {
		case DIALOG_ID_MESSAGE:
			validflag = true;
			break;
		case DIALOG_ID_PROGRESS:
			validflag = true;
			break;
		default:
			break;
		}

		if (validflag) {
			mDialogId = id;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeDialog(id);
				}
			});
			result = 0;
		} else {
			result = -1;
		}

		return result;
	}
	
	private native int messageDialogCallback(int choice);

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns the dialog already built in popupDialog, which Activity then caches per id until
		// closeDialog removes it.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_MESSAGE:
			dialog = mMessageDialog;
			break;
		case DIALOG_ID_PROGRESS:
			dialog = mProgressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}
	
    public void StartHomeIntent() {
    	// Pending touch and key messages are removed, and their counters cleared, before the home
    	// screen is started.
    	removeMessage(MSG_ID_TOUCH_EVENT);
		removeMessage(MSG_ID_KEY_EVENT);
    	Intent mHomeIntent = new Intent();
    	mHomeIntent.setAction("android.intent.action.MAIN");
	    mHomeIntent.addCategory("android.intent.category.HOME");
	    mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(mHomeIntent);
    }

	public static boolean getIsScreenFittable() {
		return mIsScreenFittable;
	}
	
	public static boolean getIs3DAEncry() {
		return mIs3DAEncry;
	}

	public int getCurPackageName(byte[] buffer, int length) {
		int result = -1;
		String packageNames = null;
		try {
			// Reads the package name through PackageManager, and a failed lookup returns -1.
			packageNames = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
			if (null == packageNames) {
				return result;
			} else {
				// Nothing to do.
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return result;
		}
		
		byte[] temp;
		try {
			// Uses the same buffer rule as getExternalStoragePath: -3 if length is too small,
			// otherwise the byte count, with no terminator.
			temp = packageNames.getBytes("ASCII");
			if (length < temp.length) {
				return -3;
			} else {
				// Nothing to do.
			}
			System.arraycopy(temp, 0, buffer, 0, temp.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		}
		result = temp.length;
		return result;
	}
	
	public boolean isAppOnForeground() {
		// Reports the view's surface foreground flag, or false when no view exists.
		return (mView != null) ? mView.surfaceOnForeGround : false;
	}
	
    public void VoiceOrderSentNavistatus(int gpsStatus) {
    	
    	// Broadcasts the given status under the voice-order action, using the
    	// VOICEORDER_RET_NAVISTATUS extra.
    	Intent intent = new Intent("CLD.NAVI.MSG.VOICEORDER");    	
    	System.out.println("["+ "VoiceOrderSentnavistatus" + "]   gpsStatus = " + gpsStatus);
        intent.putExtra("VOICEORDER_RET_NAVISTATUS", gpsStatus);       
        sendBroadcast(intent);
    }

	/**
	 * Copies at most length bytes of the fixed key but returns the key's full length, so a caller
	 * passing length 1 gets one byte copied and 2 returned.
	 */
	public int getDeviceEnvKey(byte[] buffer, int length) {
		int result = -1;
		String id = "KY";
		
		if (id != null) {
			byte[] temp;
			try {
				temp = id.getBytes("ASCII");
				int mixlen;
				if (length < temp.length) {
					mixlen = length;
				} else {
					mixlen = temp.length;
				}
				System.arraycopy(temp, 0, buffer, 0, mixlen);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return result;
			}
			result = temp.length;
		} else {
			// Nothing to do.
		}

		return result;
	 }

	public void CardNonexistWarningPopDialog() {
		   	// The dialog swallows every key, so back cannot dismiss it, and its only button
		   	// finishes the activity.
		   	new AlertDialog.Builder(this).setTitle("注意")
            .setIcon(R.drawable.message_dialog_icon)
            .setMessage("地图文件不存在，请插入地图卡!")
            .setCancelable(false)
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
            	@Override
            	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            		return true;
            	}
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
            	   finish();
               }
            })
       .show();
}
	
	/**
	 * Both status broadcasts use ACTIVITY_STATUS_ACTION_NAME with a "Status" extra of "Exit" or
	 * "Startup".
	 */
	public void sendExitBroadcast() {
		Intent intent = new Intent(ACTIVITY_STATUS_ACTION_NAME);
		intent.putExtra("Status", "Exit");
		sendBroadcast(intent);
	}
	
	public void sendStartupBroadcast() {
		Intent intent = new Intent(ACTIVITY_STATUS_ACTION_NAME);
		intent.putExtra("Status", "Startup");
		sendBroadcast(intent);
	}
	
    public class ActivityStatusReceiver extends BroadcastReceiver {
        public static final String ACTION = "android.NaviOne.ActivityStatus";
        
        public ActivityStatusReceiver() {
        
        }

        /**
         * "APPEAR" broadcasts a start request only while the app is not in the foreground, and
         * "HIDE" sends the user home only while it is. Missing or unknown commands are ignored.
         */
        public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(ACTION)) {
    			String command = intent.getStringExtra("CMD");
    			if (command != null) {
        			if (command.equals("APPEAR")) {
        				if (!isAppOnForeground()) {
        			        Intent in = new Intent("android.NaviOne.AutoStartReceiver");
        			        in.putExtra("CMD", "Start");
        			        sendBroadcast(in);
        				}
        			} else if (command.equals("HIDE")) {
        				if (isAppOnForeground()) {
        					StartHomeIntent();
        				}
        			}
    			}
    		}	
        }

    }

    
 	/**
 	 * Returns the external storage root when it is mounted; otherwise it shows a toast and returns
 	 * null.
 	 */
 	private String getPrimitiveExternalStorage() {
		String mPath = null;
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	} else {
	   		Toast.makeText(getBaseContext(), "ExternalStorage is not mounted", Toast.LENGTH_LONG).show();
    	}

    	return mPath;
    }
	/**
	 * Makes sure a NaviUserInfo directory exists under external storage, replacing a plain file of
	 * that name. Returns its absolute path, or null when storage is not mounted.
	 */
	public String getParameterDirectory() {
		String mPath = null;
    	mPath = getPrimitiveExternalStorage();
    	String subDir = mPath;
    	if (subDir != null) {
    		File pathFile = new File(subDir+"/NaviUserInfo");
	        if (!pathFile .exists()) {
	        	pathFile.mkdir();
	        } else if (pathFile.isFile()) {
	        	pathFile.delete();
	        	pathFile.mkdir();
	        } else {
	        	// Nothing to do.
	        }
	        mPath = pathFile.getAbsolutePath();
		}
		
		return mPath;
	}
	
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
	
    /**
     * True on Android 4.4 (KITKAT, API 19) and later.
     */
    public static boolean needChangeParameterDirectory() {
    	if(getAndroidSDKVersion() >= Build.VERSION_CODES.KITKAT){
        	return true;
        } else {
        	return false;
        }
    }
    
	public class RouteCancelReceiver extends BroadcastReceiver {
        public static final String ACTION = "android.NaviOne.RouteCancel";
        
        public RouteCancelReceiver() {
        
        }

        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(ACTION)) {
        		// Nothing to do.
        	}
        }

    }

    
    private native boolean isBrowseMode();
    private native boolean isVolumeSliderVisible();

	/**
	 * Dispatches a speech control code and always returns 0; unknown codes do nothing.
	 */
	int MscSpeechControl(int type, String param, String param2) {
		int ret = 0;
		switch(type) {
		case MainActivity.MSC_SPEECH_CONTROL_ID_INIT:
			MscSpeechInit();
			break;
		case MainActivity.MSC_SPEECH_CONTROL_ID_UNINIT:
			MscSpeechUnInit();
			break;
		case MainActivity.MSC_SPEECH_CONTROL_ID_START:
			{
				// Starting recognition first broadcasts that navigation speech is starting and
				// silences both file channels and the buffer player. It then waits 800 ms on the
				// calling thread before starting the recognizer and sending an initial volume
				// message.
				MscNaviSendStartBroadcast();
				mNaviAudio.stopPlayFile(0);
				mNaviAudio.stopPlayFile(1);
				mNaviAudio.StopPlayBuf();
		    	try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
				MscSpeechStart(param,param2);
				MscSpeechSendMSG2Jni(SPEECH_RECOGNITION_MSG_TYPE_VOLUME,0);
				  }
			break;
		case MainActivity.MSC_SPEECH_CONTROL_ID_STOP:
			MscSpeechStop();
			break;
		case MainActivity.MSC_SPEECH_CONTROL_ID_CANCEL:
			MscSpeechCancel();
			break;
		default:			
		}
		return ret;
	}
	
	//msc speech variables and defines.
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_success =100;//识别成功
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_NetError =0;//识别系统错误
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_TimeOut =1;//识别超时
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_NetBusy =2;//识别请不要频繁操作
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_NoVoice =3;//识别没有语音
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_InvalidVoice =4;//识别无效语音
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_NetBadSpeed =5;//识别网络慢，请关闭语音引导后重试
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_NoPOIresult =6;//识别目的地错误
	protected static final int SPEECH_RECOGNITION_NAVI_ERROR_CODE=100;//navi内部定义的错误码
	protected static final int SPEECH_RECOGNITION_NAVI_ERROR_SEMASIZENULL=97;//sema返回size为null
	protected static final int SPEECH_RECOGNITION_NAVI_ERROR_TEXTNULL =99;//text返回为空
	protected static final int SPEECH_RECOGNITION_NAVI_ERROR_MISTEXTNULL =98;//misrtext为空
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_VOLUME=3;//识别音量变更消息
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_SPEECHHARDKEY=4;//识别硬按键消息
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_RESULT=1;//识别结果消息
	protected static final int SPEECH_RECOGNITION_MSG_TYPE_OVER=2;//识别结束消息
	
	protected static final int MSC_SPEECH_CONTROL_ID_INIT = 1;//识别模块初始化
	protected static final int MSC_SPEECH_CONTROL_ID_UNINIT = 2;//识别模块反初始化
	protected static final int MSC_SPEECH_CONTROL_ID_START = 3;//开始识别
	protected static final int MSC_SPEECH_CONTROL_ID_STOP = 4;//识别结束
	protected static final int MSC_SPEECH_CONTROL_ID_CANCEL = 5;//识别取消

	/**
	 * Holds the last recognition error. It is reset to the navi error code at each start and set
	 * to 98 when a message is sent without a result object.
	 */
	private int mMscSpeechErrorCode = SPEECH_RECOGNITION_NAVI_ERROR_CODE;//设置识别错误码
	MscSpeechRecognizer mscRecognizer = null;//识别类变量
	MscSpeechResultISRText misrtext = null;//识别结果类变量
	
	public int MscSpeechGetErrorCode(){//获取识别错误码
		return mMscSpeechErrorCode;		
	}
	public void MscSpeechSetErrorCode(int errorcode){//设置识别错误码
		mMscSpeechErrorCode = errorcode;
	}
	
	/**
	 * The payload is length, message type and parameter, followed by the recognizer's result
	 * struct for result messages; a 100-byte struct gives a 112-byte array. Without a result
	 * object, the message becomes a 12-byte end message with parameter 0, and the error code is
	 * set to 98.
	 */
	void MscSpeechSendMSG2Jni(int messagetype, int typeparam){
		int msgLen;
		if(misrtext!=null){
			msgLen = misrtext.GetStructSize()+3*4;
		}else{
			msgLen = 3*4;
			messagetype = SPEECH_RECOGNITION_MSG_TYPE_OVER;//重置为识别结束
			typeparam = 0;
			MscSpeechSetErrorCode(SPEECH_RECOGNITION_NAVI_ERROR_MISTEXTNULL);
		}
		byte[] extra = new byte[msgLen];
		NaviUtils.int2byte(msgLen, extra, 0);
		NaviUtils.int2byte(messagetype, extra, 4);
		NaviUtils.int2byte(typeparam, extra, 8);
		switch(messagetype){
			// Only result messages carry the struct bytes; for every other type the tail stays
			// zero.
			case SPEECH_RECOGNITION_MSG_TYPE_RESULT:{
				System.arraycopy(misrtext.GetISRTextByte(), 0, extra, 12, misrtext.GetStructSize());
			}
		   break;
		}
		mNaviMsgWrapper.packAndSendMessage(MSG_ID_SPEECH_RECOGNITION_RESULT, mNaviMsgWrapper.getAppThreadId(), mNaviMsgWrapper.getMainThreadId(), extra);		
	}
	//创建识别创建识别类以及识别结果类，并创建识别模块
	void MscSpeechInit(){
		// The recognizer of an earlier INIT or onResume is released first.
		MscSpeechUnInit();
		// A new result holder and recognizer are created only after the uninit above, so only one
		// recognizer exists at a time.
		misrtext = new MscSpeechResultISRText();
		mscRecognizer = new MscSpeechRecognizer(this);
		if (mscRecognizer != null) {
			mscRecognizer.Create();	
		}
	}
	//撤销识别模块，并释放识别类以及识别结果类
	void MscSpeechUnInit(){
		if (mscRecognizer != null) {
			// The recognizer is destroyed before both references are dropped; with no recognizer,
			// this only clears the fields.
			mscRecognizer.Destory();
		}
		mscRecognizer = null;	
		misrtext = null;
	}
	//重置识别错误码以及识别结果类，开始识别
	void MscSpeechStart(String area, String mapversion){
		// Each start resets the error code and clears the previous result text.
		MscSpeechSetErrorCode(SPEECH_RECOGNITION_NAVI_ERROR_CODE);
		if (misrtext != null) {
			misrtext.clearISRText();
		}
		if (mscRecognizer != null) {
			mscRecognizer.Start(area,mapversion);
		}
	}
	//停止识别
	void MscSpeechStop(){
		if (mscRecognizer != null) {
			mscRecognizer.Stop();
		}
	}
	//取消识别
	void MscSpeechCancel(){
		if (mscRecognizer != null) {
			mscRecognizer.Cancel();
		}
	}
	//获取设备号
	public int getSpeechEnv(byte[] buffer, int length) {
		int result = -1;
		// Reads the product serial property with an empty default, so an unset property results in
		// 0 bytes copied and 0 returned.
		String id = (SystemProperties.get("ro.product.sn", ""));
		if (id != null) {
			byte[] temp;
			try {
				temp = id.getBytes("ASCII");
				if (length < temp.length) {
					return -3;
				} else {
					// Nothing to do.
				}
				System.arraycopy(temp, 0, buffer, 0, temp.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return result;
			}
			result = temp.length;
		} else {
			// Nothing to do.
		}
		return result;
	}
	//发送导航中广播
	void MscNaviSendStartBroadcast(){
		MscSpeechSendBroadcast.NaviSendStart(this.getBaseContext());
	}
	//发送导航结束广播
	void MscNaviSendEndBroadcast(){
		MscSpeechSendBroadcast.NaviSendEnd(this.getBaseContext());
	}
	//返回当前网络情况,1为正常，0为网络异常
	public int getCurrentNetworkStatus() {
		// Returns 1 when any network reports connected, and 0 otherwise or on any exception.
		int result = 0;
		try {
			if (isNetworkAvailable(this.getApplicationContext())) {
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//判断是否有已连接的网络
	public static boolean isNetworkAvailable(Context c) {
		boolean bNetwork = false;
		ConnectivityManager mConnMgr = (ConnectivityManager)
				c.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Scans the networks and stops at the first connected one. A null array or null entries
		// count as not connected.
		NetworkInfo[] nis = mConnMgr.getAllNetworkInfo();
		if ( nis != null) {
			for( NetworkInfo ni : nis ){
				if ( ni != null ){
					if(ni.isConnected()) {
						bNetwork = true;
						break;
					}
				} else {
					// Nothing to do.
				}
			}
		} else {
			// Nothing to do.
		}
		return bNetwork;
	}

	
	/**********************************************************
	 * 
	 * Inner classes.
	 *
	 **********************************************************/
	private class CreateMainViewThreadCallback implements MainView.CreateThreadCallback {
		@Override
		public void createMainViewThread() {
			// Creates the thread only once. It runs in mThreadGroup with a requested stack size of
			// 50 KB.
			if (mMainViewThread == null) {
				mMainViewThread = new MainViewThread();
				mMainThread = new Thread(mThreadGroup, mMainViewThread, "MainThread", 50 * 1024); 
				mMainThread.start();
			}
		}
	}

	// gps service callback method
	private class GPSLocationRegisterCallback implements NaviLocation.GPSRegisterCallback {
		@Override
		public void registerGPS(final LocationManager locationManager, final GpsStatus.Listener gpsStatusListener,
				final String provider, final long minTime, final float minDistance, 
				final LocationListener locationListener, final CountDownLatch latch) {
			// Registration runs on the UI thread so the location callbacks have a looper. The
			// latch is counted down in finally, so a waiting caller resumes even when registration
			// throws.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (locationManager != null && gpsStatusListener != null && locationListener != null) {
							locationManager.addGpsStatusListener(gpsStatusListener);
							locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
						}
					} catch (Exception e) {
						Log.e("NaviOne", "requestLocationUpdates", e);
					} finally {
						if (latch != null) {
							latch.countDown();
						}
					}
				}
			});
		}
	}

	public class MainViewThread implements Runnable {
		@Override
		public void run() {
			// GL is initialized on this thread first, and mHandler is created after Looper.prepare
			// so its messages are handled here.
			mView.gl = mView.initGL();
			Looper.prepare();
			mHandler = new NaviMainHandler();
			// INIT and then RESUME are the first messages in the new queue, so the engine starts
			// before it handles any later input.
			mNaviMsgWrapper.packAndSendMessage(MSG_ID_INIT_NAVI, mNaviMsgWrapper.getAppThreadId(),
					mNaviMsgWrapper.getMainThreadId(), null);
			mNaviMsgWrapper.packAndSendMessage(MSG_ID_RESUME_NAVI, mNaviMsgWrapper.getAppThreadId(),
					mNaviMsgWrapper.getMainThreadId(), null);
			// Main thread blocked here
            Looper.loop();                   
			// Reached only after the handler has quit the looper.
			mView.deinitGL();
			mView.gl = null;
		}
	}

	
	public class InteractiveStdLightReceiver extends BroadcastReceiver {
		private static final String CLD_LIGHT = "CLDLIGHT";
		private static final String ACTION_NAME = "android.NaviOne.CldStdLightReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int msgLen = 3 * 4;
			// The payload is 12 bytes: length, message type eCLD_BIGLIGHT_MESTYPE, and day (0) or
			// night (1). The string length first written at offset 4 is overwritten by the message
			// type before sending.
			int mMes = eCLD_BIGLIGHT_MESTYPE;
			int mParam;
			byte[] extra = new byte[msgLen];
			NaviUtils.int2byte(msgLen, extra, 0);

			if (intent.getAction().equals(ACTION_NAME)) {
				String bufferStr = intent.getStringExtra(CLD_LIGHT);
				if ("MODE_DAY".equals(bufferStr)) {
					NaviUtils.int2byte(bufferStr.length(), extra, 4);
					mParam = eCLD_BIGLIGHT_DAY;
					NaviUtils.int2byte(msgLen, extra, 0);
					NaviUtils.int2byte(mMes, extra, 4);
					NaviUtils.int2byte(mParam, extra, 8);
					mNaviMsgWrapper.packAndSendMessage(MSG_ID_COMMON_MES_EVENT, android.os.Process.myTid(),
							mNaviMsgWrapper.getMainThreadId(), extra);
				} else if ("MODE_NIGHT".equals(bufferStr)) {
					NaviUtils.int2byte(bufferStr.length(), extra, 4);
					mParam = eCLD_BIGLIGHT_NIGHT;
					NaviUtils.int2byte(msgLen, extra, 0);
					NaviUtils.int2byte(mMes, extra, 4);
					NaviUtils.int2byte(mParam, extra, 8);
					mNaviMsgWrapper.packAndSendMessage(MSG_ID_COMMON_MES_EVENT, android.os.Process.myTid(),
							mNaviMsgWrapper.getMainThreadId(), extra);
				} else {
					// Nothing to do.
				}
			} else {
				// Nothing to do.
			}
		} 
	}

	public class NaviMainExitReceiver extends BroadcastReceiver {
		private static final String ACTION_NAME = "android.NaviOne.AutoExitReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast runs finish, which tells the engine to exit and waits for the
			// main view thread.
			if (intent.getAction().equals(ACTION_NAME)) {
				finish();
			}
		}
	}
	
	private final static int eCLD_BIGLIGHT_DAY		= 0;
	private final static int eCLD_BIGLIGHT_NIGHT		= 1;
	private final static int eCLD_SW_SUSPEND			= 1;
	private final static int eCLD_SW_WAKEUP			= 2;
	private final static int eCLD_SW_MESTYPE			= 3;
	private final static int eCLD_BIGLIGHT_MESTYPE	= 2;
	private final static int eCLD_KEY_MESTYPE			= 1;
	private final static int eCLD_KEY_DEST			= 1;
	private final static int eCLD_KEY_LOCAL			= 2;
	private final static int eCLD_KEY_ZOOM_IN			= 3;
	private final static int eCLD_KEY_ZOOM_OUT		= 4;
	private final static int eCLD_KEY_MUTE_ON			= 5;
	private final static int eCLD_KEY_MUTE_OFF		= 6;
	
	public class MscHardKeyReceiver extends BroadcastReceiver {
		public static final String ACTION = "CLD.NAVI.MSG.VOICEORDER";
		private static final String TYPE_FUNCTION = "SpeechRecognition";
		private static final String speech_start = "NAVI_SPEECH_START";
		public static final String ACTION_CLD = "handle msc hardkey";

		public static final String ACTION_TYPE = "VOICEORDER_ACTION_TYPE";
		private static final String speech_end = "NAVI_SPEECH_END";

		public static final String ACTION_RET_NAVISTATUS = "VOICEORDER_RET_NAVISTATUS";
		public static final String VOICEORDER_ARRAY_PARAM = "VOICEORDER_ARRAY_PARAM";

		/**
		 * This field shadows the activity's own field; MscSpeechSendMSG2Jni still uses the
		 * activity's wrapper.
		 */
		private NaviMsgWrapper mNaviMsgWrapper = null;
		private Context mContext = null;

		public MscHardKeyReceiver(Context context, NaviMsgWrapper naviMsgWrapper) {
			mContext = context;
			mNaviMsgWrapper = naviMsgWrapper;
		}

		public Intent registerReceiver() {
			IntentFilter MscHardKeyFeedbackIF = new IntentFilter(ACTION_CLD);
			return mContext.registerReceiver(this, MscHardKeyFeedbackIF);
		}

		public void unregisterReceiver() {
			// Unregistering also clears this receiver's references, so it cannot be registered
			// again afterwards.
			mContext.unregisterReceiver(this);
			freeReference();
		}
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	String TypeFunctionStr = intent.getStringExtra(TYPE_FUNCTION);
        	System.out.println( "MscHardKeyReceiver   TypeFunctionStr ="+TypeFunctionStr);
    		// A speech hard-key press is forwarded only while the activity is resumed, the action
    		// matches, and the extra equals NAVI_SPEECH_START.
    		if( !mIsPause && intent.getAction().equals( ACTION_CLD )  &&  TypeFunctionStr !=null  && TypeFunctionStr.equals(speech_start)){	    			
    			MscSpeechSendMSG2Jni(SPEECH_RECOGNITION_MSG_TYPE_SPEECHHARDKEY,0);	    			
    		}	
        }

		public void freeReference() {
			mContext = null;
			mNaviMsgWrapper = null;
		}

	}
}
