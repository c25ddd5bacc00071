/*
 * Wraps the speech library's single shared recognizer for a MainActivity and turns its callbacks
 * into messages for the activity. Create builds the recognizer, Start opens a "poi" listening
 * session, Stop and Cancel end it, and Destory releases it. Callbacks forward throttled volume,
 * end of speech, errors and results; results are parsed from JSON into text plus semantic entries
 * (txt, flag, kcode) stored on the activity's misrtext, and plain string scanning is used when
 * JSON parsing finds nothing. After end of speech a timer reports slow network at 8 s and timeout
 * 12 s later, unless a result, end or cancel stops it first.
 */
package cld.navi;

import android.util.Log;
import android.widget.Toast;

import com.iflytek.resource.MscSetting;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MscSpeechRecognizer { 

	private final String APP_ID="YOUR_APP_ID"; //appid
	public  Toast mToast = null;
	public  MainActivity mActivity = null;
    private boolean mLogFlag = false;
    /**
     * Set by Start and read-and-cleared by NeedSendSpeakEnd, so whichever of Stop, Cancel,
     * onResults, onEnd, onEndOfSpeech or onCancel runs first sends the end broadcast once per
     * session and the rest send nothing.
     */
    private boolean mNeedSendSpeakEnd = false;
    
	MscSpeechRecognizer(MainActivity activity)
	{
		mActivity = activity;
        // Destory cancels this timer, and a cancelled java.util.Timer cannot schedule again, so an
        // instance is not reused after Destory cancels it.
        mNetSpeedTimer = new Timer("NetSpeedTimer");
        LOG("MscSpeechRecognizer");
		MscSetting.setShowLog(false); 
	}
    
    /**
     * Starts at 0, so the first volume update always passes the 150 ms check.
     */
    private long mLastVolumeMsgTimer = 0;
    private long mCurrVolumeMsgTimer = 0;
	/**
	 * Drops volume updates less than 150 ms after the last one sent, so calls every 100 ms send
	 * every other one.
	 */
	boolean NeedSendSpeechVolume()
	{
		boolean ret = true;	
		mCurrVolumeMsgTimer = System.currentTimeMillis();
		long interval = mCurrVolumeMsgTimer - mLastVolumeMsgTimer;
		if (interval < 150)
		{
            ret = false;
		}	
		else
		{
			// The mark moves only when an update is sent, so the gap is measured from the last
			// sent update: calls at 1000, 1100 and 1200 ms send, drop, send (1100 is 100 ms after
			// 1000; 1200 is 200 ms after it).
			mLastVolumeMsgTimer = mCurrVolumeMsgTimer;
		}
        return ret;
	}
    
    void NeedSendSpeakEnd()
    {
        // The flag is cleared before the broadcast, so a nested call made during the broadcast
        // does not send it again.
        boolean ret = mNeedSendSpeakEnd;
        mNeedSendSpeakEnd = false;
        if (ret)
        {
            mActivity.MscNaviSendEndBroadcast();
        }
    }
	
	void LOG(String str)
	{
		// Nothing in this class sets mLogFlag true, so LOG prints only if that field is changed.
		if(mLogFlag == true) 
		{
			Log.d("MscSpeechRecognizer", "speech  " + str);
		}
	}

	public void Create()
	{
		LOG("Create");
		// Comma-separated key=value pairs handed to the library.
		String params = "appid=" + APP_ID + "," + "server_url=http://demo.voicecloud.cn/index.htm" + "," + "search_best_url=0";
		// The created recognizer is not kept; every other method fetches it through
		// SpeechRecognizer.getRecognizer(), so Create must run first or they only log "not
		// initialize".
		SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(mActivity.getBaseContext(),params);
		if( null != recognizer )
		{
			LOG("Create success");
		}
		else 
		{
			LOG("Create error");
		}
	}

	public void Destory()
	{
		SpeechRecognizer recognizer =  SpeechRecognizer.getRecognizer();
		if( null != recognizer )
		{
			// destory returns false while the recognizer is busy; the timer is left running in
			// that case so a session in progress can still time out.
			if( recognizer.destory() )
			{
				LOG("Destory success");
				mNetSpeedTimer.cancel();
			}
			else
			{
				LOG("Destory error recognizer in use");
			}
		}
		else
		{
			LOG("Destory error not initialize");
			mNetSpeedTimer.cancel();
		}

	}

	public void Start(String area,String mapversion){
		String param = ""; 
        String areaparam = "";  
		String mapversionparam  = ""; 
		// Set even when no recognizer exists, so a later Stop or Cancel still sends the end
		// broadcast.
		mNeedSendSpeakEnd = true;
		SpeechRecognizer recognizer =  SpeechRecognizer.getRecognizer();

		if( null != recognizer )
		{
			LOG("Start success ");
			// Optional parts are appended only when non-empty: area "a1" and mapversion "v2" give
			// "jsorec=0,area=a1,cdv=v2"; both null give "jsorec=0".
			param = param+ "jsorec=" + "0";		
			if(area != null && area.length() > 0)
			{
				areaparam = ",area="+area;
				param = param + areaparam;
			}
			if(mapversion != null && mapversion.length() > 0)
			{
				mapversionparam = ",cdv="+mapversion;	
				param = param + mapversionparam;	
			}
			
            System.out.println("speechtest param= "+ param);

			recognizer.startListening(mRecoListener, "poi", param, null);
		}
		else
		{
			LOG("Start not initialize");
		}
	}

	public void Stop(){
		// The end broadcast goes out before the recognizer is told to stop.
		NeedSendSpeakEnd();
		SpeechRecognizer recognizer =  SpeechRecognizer.getRecognizer();
		if( null != recognizer )
		{
			LOG("Stop success");
			recognizer.stopListening();
		}
		else
		{
			LOG("Stop not initialize");
		}
	}

	public void Cancel(){
		NeedSendSpeakEnd();
		SpeechRecognizer recognizer =  SpeechRecognizer.getRecognizer();
		if( null != recognizer )
		{
			LOG("Cancel success");
			recognizer.cancel();
		}
		else
		{
			LOG("Cancel not initialize");
		}
	}

	/**
	 * The recognizer reports through these callbacks; each one that ends a session calls
	 * NeedSendSpeakEnd, and each except onEndOfSpeech stops the network timer.
	 */
	private RecognizerListener mRecoListener = new RecognizerListener(){
 		// Examines the results in order and stops at the first one that yields at least one
 		// semantic entry; semantemesize is reset for every result, so after the loop it holds the
 		// count from the last result examined, and that count decides the single message sent at
 		// the end.
 		public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
		{ 
			int semantemesize = 0;
			MscSpeechResultSEMA   sema = new MscSpeechResultSEMA();
			NeedSendSpeakEnd();
			stopNetSpeedtimer();
			for (RecognizerResult recognizerResult : results) 
			{  
				semantemesize = 0;
				int numflag = 0;
				if(mActivity.misrtext == null)
				{ 
					mActivity.MscSpeechSetErrorCode(MainActivity.SPEECH_RECOGNITION_NAVI_ERROR_MISTEXTNULL);//识别文本对象不存在
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NetBusy); 
					// These early returns send their own OVER message and skip the summary message
					// after the loop.
					return;
				}
				
				if(recognizerResult == null || recognizerResult.text == null) 
				{
					mActivity.MscSpeechSetErrorCode(MainActivity.SPEECH_RECOGNITION_NAVI_ERROR_TEXTNULL);//回调数据不存在
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NetBusy);  
					return;
				}
				
				if(recognizerResult.text.length() == 0)
				{
					continue;
				}

				System.out.println(recognizerResult.text);            
				//识别正常
 
				//json序列化 
				String jsonStr = recognizerResult.text;  	
				String SpeechText = null;
                
				// Trims anything before the first '{' and after the last '}'; null means no
				// braces, and the result is skipped.
				jsonStr = JSON_getJSONStructStr(jsonStr); 
				if(jsonStr == null)
				{
					continue;
				} 
				// JSON path first: the first "w" under ws[].cw[]; the string scan below is used
				// only when this finds nothing.
				SpeechText = JSON_GetSpeechText(jsonStr); 
				if(SpeechText != null && SpeechText.length() > 0)
				{
					mActivity.misrtext.SetText(SpeechText);
					mActivity.misrtext.SetConfidence(100);  
					// Each sr element counts only when txt, flag and a kcode value are all
					// present; numflag is both the slot index passed to SetSemanteme and the
					// running count.
					ArrayList<String> tempStrArr_number = JSON_GetFirstLevel_sr_Str(jsonStr); 
					if(tempStrArr_number!=null && tempStrArr_number.size()!=0)
					{
						for(int i = 0;i < tempStrArr_number.size();i++)
						{ 
							String PoiImfStr = null;
							String txtStr =null;
							String flagStr = null;  
							String kcodeStr = null;
							
							PoiImfStr = tempStrArr_number.get(i);  
							
							txtStr = JSON_GetSendCondLevel_sr_txt_Str(PoiImfStr);
							flagStr = JSON_GetSendCondLevel_sr_flag_Str(PoiImfStr);
							kcodeStr = JSON_GetSendCondLevel_sr_kcode_Str(PoiImfStr);
							// Some results carry the key as ",kcode" with a leading comma, so that
							// literal key is tried next.
							if(kcodeStr == null)//,"kcode"修正
							{ 
								kcodeStr = JSON_GetSendCondLevel_sr_doukcode_Str(PoiImfStr);
							} 
							
							if(txtStr != null && flagStr != null && kcodeStr != null) 
							{
								sema.setPOI(txtStr);
								sema.setPOIflag(flagStr);
								sema.setPOIkcode(kcodeStr);
								mActivity.misrtext.SetSemanteme(sema,numflag); 
								numflag ++;
								semantemesize = numflag;
								mActivity.misrtext.SetNumSema(semantemesize); 
							
							}//value != null
						}//tempStrArr_number
						// The sr array gave no complete entry, so the raw string is scanned for
						// the same keys instead.
						if(semantemesize == 0)
						{ 
							System.out.println("GetSpeechText_ByBeginStr number 0");
							JSON_GetSEMAByStrBegin(jsonStr,mActivity.misrtext);
							semantemesize = mActivity.misrtext.GetNumSema(); 
							if(semantemesize == 0)
							{
								continue;
							}
							else
							{
								break;
							}
						}
						else 
						{
							break;
						}
					} 
					else 
					{
						continue;
					}					
				}//SpeechText != null
				else 
				{ 
					System.out.println("GetSpeechText_ByBeginStr text null");
					// JSON parsing gave no text, so the first "w":" value is cut out of the raw
					// string.
					SpeechText = JSON_GetSpeechText_ByBeginStr(jsonStr);
					if(SpeechText != null && SpeechText.length() > 0)
					{
						mActivity.misrtext.SetText(SpeechText);
						mActivity.misrtext.SetConfidence(100);
						
						JSON_GetSEMAByStrBegin(jsonStr,mActivity.misrtext);
						semantemesize = mActivity.misrtext.GetNumSema(); 
						if(semantemesize == 0)
						{
							continue;
						}
						else
						{
							break;
						}
					}	
					else
					{	
						continue;
					}
				}	
			} 

			//识别回调结果
			if(semantemesize == 0)
			{
				mActivity.MscSpeechSetErrorCode(MainActivity.SPEECH_RECOGNITION_NAVI_ERROR_SEMASIZENULL);//识别回调无数据	
                if(mActivity.misrtext != null && mActivity.misrtext.GetText() != null )
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NoPOIresult);//识别文本存在
				}
				else
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NetBusy);//识别文本不存在
				}	
			} 
			else
			{ 
				mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_RESULT,semantemesize);
			}

		}

		public void onEnd(SpeechError error)
		{
			NeedSendSpeakEnd();
			stopNetSpeedtimer();
			if( null != error)
			{
				LOG( "callback onEnd  error："+error.getErrorCode()+","+ error.getErrorDesc() );
				// The error code is recorded before the message so the activity can read it with
				// the message.
				mActivity.MscSpeechSetErrorCode(error.getErrorCode());
				
				//按错误码发送对应消息
				if(error.getErrorCode() == 10118)
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NoVoice);
				}
				else if(error.getErrorCode() == 10706)
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_InvalidVoice);
				}
				else if(error.getErrorCode() == 10114)
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_TimeOut);
				}
				else if(error.getErrorCode() >= 10200 && error.getErrorCode() <= 10214)
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NetBusy);
				}
				else
				{
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NetError);
				}
			}
			else
			{
				LOG( "callback onEnd  recognize over" );
			}
		}

		public void onBeginOfSpeech()
		{
			LOG( "callback  onBeginOfSpeech record begin" );
		}

		public void onBufferReceived(byte[] arg0, int volume)
		{		
			LOG("callback onBufferReceived volume value:" + volume);
			if(NeedSendSpeechVolume())
			{
				LOG("callback onBufferReceived volume send");
				mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_VOLUME,volume);
			}
			else
			{
				LOG("callback onBufferReceived volume del");				
			}			
		}
		

		public void onEndOfSpeech()
		{
			NeedSendSpeakEnd();
			LOG("callback onEndOfSpeech record stoped");
			// Recording is over, so OVER/success is sent now and the wait for the server result
			// begins.
			mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_success);
			//检测等待超时设置
			mtimerflag = 0;
			// The wait for a result starts at 8000 ms.
			startNetSpeedtimer(BADSPEED_TIME);            
		}

		public void onCancel()
		{
			NeedSendSpeakEnd();
			stopNetSpeedtimer();
			LOG("callback onCancel recognizer canceled by user");
		}		
	};

	private Timer mNetSpeedTimer = null;
	private static final int BADSPEED_TIME = 8000;
    private static final int TIMEOUT_TIME = 12000;
	private NetSpeedTimerTask mNetSpeedTimerTask = null;
	/**
	 * Phase 0 is the first wait after end of speech; phase 1 is the second wait that ends in
	 * cancel and timeout.
	 */
	private int mtimerflag = 0; //定时器启动标志  ： 0-EndOfSpeech转end之间；1-超时处理跑12秒
	private class NetSpeedTimerTask extends TimerTask {

		public void run(){
			// Locks the same monitor as the synchronized start and stop methods, so the field
			// check below sees their latest write.
			synchronized (MscSpeechRecognizer.this)
			{
				LOG("callback NetSpeedTimerTask run  flag = "+mtimerflag);
				// A task that was stopped while it waited for the lock does nothing.
				if (mNetSpeedTimerTask != this)
				{
					return;
				}
				// The task is scheduled to repeat, so it cancels itself here and the next phase,
				// if any, gets a new task.
				stopNetSpeedtimer();
				mActivity.MscSpeechSetErrorCode(MainActivity.SPEECH_RECOGNITION_NAVI_ERROR_CODE);//网速定时器错误
				// From end of speech: at 8 s phase 0 sends NetBadSpeed and rearms for 12 s; if
				// nothing stops it, at 20 s phase 1 cancels the recognizer and sends TimeOut.
				if(mtimerflag == 0)
				{
					mtimerflag = 1;
					startNetSpeedtimer(TIMEOUT_TIME);
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_NetBadSpeed);//发送超时 
				}
				else
				{
					// Cancel sends the end broadcast if still pending and cancels the recognizer
					// session.
					Cancel();
					mActivity.MscSpeechSendMSG2Jni(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_OVER,MainActivity.SPEECH_RECOGNITION_MSG_TYPE_TimeOut);//发送超时
				}
			}
		}
	};
    
	private synchronized void startNetSpeedtimer(int SpeedTime){
		// Overwriting the field makes any earlier task return without effect when it fires,
		// because of the identity check in run.
		mNetSpeedTimerTask = new NetSpeedTimerTask(); 

		// Delay and period are equal, so the first firing comes after SpeedTime ms.
		mNetSpeedTimer.schedule(mNetSpeedTimerTask, SpeedTime,SpeedTime);
	}

	/*
	定时器停止
	*/
	private synchronized void stopNetSpeedtimer(){
		// Safe to call with no timer running; the field is cleared so a queued task sees it was
		// stopped.
		if(mNetSpeedTimerTask != null)	
		{	
			mNetSpeedTimerTask.cancel();
			mNetSpeedTimerTask = null;
		}
	}
 
	/*
	去掉JSON字符串外面字符
	*/
	String JSON_getJSONStructStr(String str) 
	{
			String strrs = null;
			int indexpos = -1; 
			///////////////接收到怪异字符，消除影响
			if(str!=null)
			{		
					////最前面 
					if(str.startsWith("{") == false)
					{
							// Example: "xx{\"a\":1}yy" is cut to "{\"a\":1}yy" here and to
							// "{\"a\":1}" by the next step.
							indexpos = str.indexOf("{");
							if(indexpos < 0 || indexpos > str.length())
							{
								return strrs;
							}
							else
							{
								str = str.substring(indexpos,str.length());
							}
					}
					
					///最后边
					if(str.startsWith("}") == false)
					{
						indexpos = str.lastIndexOf("}");
						if(indexpos < 0 || indexpos + 1 > str.length())
						{
							
							return strrs;
						}
						else
						{
							str = str.substring(0,indexpos+1);
						}
					}
					strrs = str;
			}
			return strrs;
	}

	
	/*
	通用的json下一级数组（单级到部分二级）反序列化
	返回的Strarr的原始字符串等同于原字符串去掉最外边一个"[","]"以及最里边一个"{","}"
	*/
	public ArrayList<String> JSON_GetNextLevel_StrArr(String ParamStr, String key)
	{
	
		ArrayList<String> tempStrArr = new  ArrayList<String>();
		JSONObject jsonbject = null;
		JSONArray jsonarray = null;
		int jsonarray_len = 0;
		if(tempStrArr==null)
		{
			return null;
		}
		try
		{
			// Any JSONException (bad text, missing key, non-object element) makes the method
			// return null; an empty array gives an empty list.
			jsonbject = new JSONObject(ParamStr); 
			String temp = jsonbject.getString(key);
			if(temp == null)
			{
				return null;
			}
			else
			{				
				jsonarray = new JSONArray(temp);
				if( jsonarray==null )
				{
					return null;
				}
				else
				{
					jsonarray_len = jsonarray.length();
					for(int i = 0 ; i <jsonarray_len; i++)
					{
						// Each element is returned as its own JSON text so the caller can parse it
						// again with a key.
						jsonbject = jsonarray.getJSONObject(i);
						if(jsonbject != null)
						{
								temp = jsonbject.toString();
								tempStrArr.add(temp);
						}
					} 
					return tempStrArr;
				}
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace(); 
			return null;
		}

	}
	
	/*
	通用的非数组的json单层反序列化
	*/
	public String JSON_GetNextLevel_Str(String ParamStr, String key)
	{
		JSONObject jsonbject = null;
		String resultStr = null;
		String temp = null;
		try
		{
			jsonbject = new JSONObject(ParamStr); 
			// A missing key throws, which is caught below and turns into a null result.
			temp = jsonbject.getString(key);
			if(temp == null)
			{
				return null;
			}
			else
			{
				return temp;
			}		
		} 
		catch (JSONException e)
		{
			e.printStackTrace();			
		}
		return resultStr;
	}
	
	/*
	第零级反序列化\ws
	*/		
	public ArrayList<String> JSON_GetFirstLevel_ws_Str(String ZeroStr)
	{
		return JSON_GetNextLevel_StrArr(ZeroStr,"ws");
	}
	
	/*
	第一级反序列化\ws\cw
	*/	
	public ArrayList<String> JSON_GetSecondLevel_ws_cw_Str(String FirstStr)
	{
		return JSON_GetNextLevel_StrArr(FirstStr,"cw");
	}
	
	/*
	第二级反序列化\ws\cw\w
	*/	
	public String JSON_GetThirdLevel_ws_cw_w_Str(String SecondStr)
	{
		return JSON_GetNextLevel_Str(SecondStr,"w");
	}
	
	/*
	第0级反序列化\sr
	*/	
	public ArrayList<String> JSON_GetFirstLevel_sr_Str(String ZeroStr)
	{
		return JSON_GetNextLevel_StrArr(ZeroStr,"sr");
	}
	
	/*
	发送条件第0级反序列化\sr\txt
	*/	
	public String JSON_GetSendCondLevel_sr_txt_Str(String SecondStr)
	{
		return JSON_GetNextLevel_Str(SecondStr,"txt");
	}
	
	/*
	发送条件第0级反序列化\sr\flag
	*/	
	public String JSON_GetSendCondLevel_sr_flag_Str(String SecondStr)
	{
		return JSON_GetNextLevel_Str(SecondStr,"flag");
	}	
	
	/*
	发送条件第0级反序列化\sr\kcode
	*/	
	public String JSON_GetSendCondLevel_sr_kcode_Str(String SecondStr)
	{
		return JSON_GetNextLevel_Str(SecondStr,"kcode");
	}	

	/*
	发送条件第0级反序列化\sr\,kcode
	*/	
	public String JSON_GetSendCondLevel_sr_doukcode_Str(String SecondStr)
	{
		// The key literally starts with a comma; JSON_GetSpeechText-style parsing treats it as a
		// separate key from "kcode".
		return JSON_GetNextLevel_Str(SecondStr,",kcode");
	}
	
	/*
	专用的从JSON序列化的字符串获取语音识别的文本
	*/
	public String JSON_GetSpeechText(String ZeroStr)
	{
		ArrayList<String> tempFirstStrArr = null;
		ArrayList<String> tempSecondStrArr = null;
		String tempFirstStr = null;
		String tempSecondStr = null;		
		String tempThirdStr = null;
		String resultText = null;
		// Walks ws[] then each cw[] and returns the first "w" found: {"ws":[{"cw":[{"w":"abc"}]}]}
		// gives "abc"; null if no w exists or a level fails to parse.
		tempFirstStrArr = JSON_GetFirstLevel_ws_Str( ZeroStr ); 
		if(tempFirstStrArr == null)
		{
			return null;
		}
		else
		{
			for(int i = 0; i<tempFirstStrArr.size(); i++)
			{
				tempFirstStr = tempFirstStrArr.get(i);
				tempSecondStrArr = JSON_GetSecondLevel_ws_cw_Str(tempFirstStr);
				if(tempSecondStrArr!=null)
				{
					for(int j = 0; j <tempSecondStrArr.size(); j++)
					{
						tempSecondStr = tempSecondStrArr.get(j);
						tempThirdStr = JSON_GetThirdLevel_ws_cw_w_Str(tempSecondStr);
						if(tempThirdStr != null)
						{
							resultText = tempThirdStr;
							return resultText;
						}
					}
				}					
			}					
		}
		return resultText;
	}
	
	/*
	通用字符串获取方法，从指定标志后提取非加工字符，截止到下一个"
	*/	
	public String JSON_GetValueByStrBegin(String jsonStr, String beginStr)
	{
		int indexpos = -1;
		int indexpos_bak = 0;
		int indexpos_special = -1;
		String resultStr = null;
		if(jsonStr == null || beginStr == null)
		{
			return null;
		}
		// Only the first occurrence of beginStr is used; null if it is absent.
		indexpos = jsonStr.indexOf(beginStr);
		if(indexpos != -1)
		{
			if(indexpos + beginStr.length() <= jsonStr.length())
			{
				resultStr = jsonStr.substring(indexpos + beginStr.length());
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		
		if(resultStr!=null)
		{
			while(true)
			{
				// Each pass moves the start past the quote just found. The loop ends at the first
				// quote that is not escaped, which closes this value.
				indexpos = resultStr.indexOf("\"", indexpos_bak);
				indexpos_special = resultStr.indexOf("\\\"", indexpos_bak);
				indexpos_bak = indexpos + 1;		
				// Trace for the rest `a\"b","x":1}`: the first quote is at 2 and `\"` is at 1, so
				// the search resumes at 3; the next quote is at 4 with no `\"` after 3, so the
				// loop stops.
				if(indexpos_special == -1 || indexpos_special + 1 != indexpos)//找到不带\的引号时结束，仅支持内部的带\，外面不带\
				{break;}
			}
			// No closing quote leaves indexpos at -1, giving null.
			if(indexpos < 0 || indexpos > resultStr.length())
			{
				return null;
			}
			else
			{
				resultStr = resultStr.substring(0,indexpos);
			}
			if(resultStr != null)
			{ 
				// Escaped quotes become plain ones, so the trace above returns a"b.
				resultStr = resultStr.replaceAll("\\\\\"","\"");//提取怪异字符\\\"；
			}
			return resultStr;
		}
		else
		{
			return null;
		}
	
	}		 

	/*
	专用的从JSON序列化的字符串获取语音识别的文本,只支持\、语义，但是是非json字符串,分割次数过多，使用"w"判断
	*/
	public String JSON_GetSpeechText_ByBeginStr(String ZeroStr)
	{

		String beginStr = "\"w\":\"";
		return JSON_GetValueByStrBegin(ZeroStr,beginStr);
	}

	/*
	专用的从JSON序列化的字符串获取段条件语义成员,根据标识分段，中间间隔少
	*/
	public int JSON_GetSEMAByStrBegin(String jsonStr, MscSpeechResultISRText isrtext)
	{
		MscSpeechResultSEMA sema = new MscSpeechResultSEMA();
		int namesema = 0;
		String tempStr = null;
		int pos_txt = 0;
		int pos_kcode = 0;
		int pos_flag = 0;
		int pos_total = 0;
		String txt_beginStr = "\"txt\":\"";
		String kcode_beginStr = "\"kcode\":\"";
		String doukcode_beginStr = "\",kcode\":\"";
		String flag_beginStr = "\"flag\":\"";
		
		// Returns how many entries were stored; entries go into isrtext at slots 0, 1, 2 and so
		// on, and its count is updated after each.
		if(jsonStr == null || isrtext == null || sema == null){return 0;}
		do
		{
			sema.clearSEMA();
			pos_txt = jsonStr.indexOf(txt_beginStr);
			pos_kcode= jsonStr.indexOf(kcode_beginStr);
			if(pos_kcode == -1)
			{
				pos_kcode= jsonStr.indexOf(doukcode_beginStr);
			}
			pos_flag = jsonStr.indexOf(flag_beginStr);
			// The loop ends here once any one of the three keys is missing from the remaining
			// text; the while condition is never false because substring does not return null.
			if(pos_txt == -1 || pos_kcode == -1 || pos_flag == -1)
			{
				return namesema;
			}
			// Each value is taken from the first occurrence of its key in the remaining text, so
			// entries are paired correctly only when every entry lists all three keys.
			tempStr = JSON_GetValueByStrBegin(jsonStr,txt_beginStr);
			sema.setPOI(tempStr);
			tempStr = JSON_GetValueByStrBegin(jsonStr,kcode_beginStr);
			if(tempStr == null)
			{
				tempStr = JSON_GetValueByStrBegin(jsonStr,doukcode_beginStr); 
			}
			sema.setPOIkcode(tempStr); 
			tempStr = JSON_GetValueByStrBegin(jsonStr,flag_beginStr);
			sema.setPOIflag(tempStr);
			
			isrtext.SetSemanteme(sema,namesema); 
			namesema ++; 
			isrtext.SetNumSema(namesema);

			// Cuts just past the start of the furthest of the three keys, so the next pass finds
			// the following entry's keys first.
			pos_total = (pos_txt > pos_kcode)?pos_txt : pos_kcode;
			pos_total = (pos_total > pos_flag)?pos_total : pos_flag;
			pos_total = pos_total + 1;
			jsonStr = jsonStr.substring(pos_total);			
		}while(jsonStr!=null);
		return namesema;
	}
	
}
