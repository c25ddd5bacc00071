/*
 * Debug output helpers, gated by the static mUseCommonLog switch. LOG_OUT writes a line either to
 * logcat or, by appending, to a timestamped file under the params path, and WAVE_OUT copies a
 * sound file into that path; both get the path from NaviPath on first use and cache it. The log
 * file name is chosen once and reused until setCommonLogFlag turns logging off and clears it.
 */
package cld.navi;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NaviDebug {

	private NaviDebug() {
	}


	private static final String COMMON_LOG_TAG = "CldNavi";
	public static volatile boolean mUseCommonLog = false;
	private static String mCommonLogFile = null;
	private static String mLogPath = null; 

	/**
	 * Flags 0 and 1 both disable logging and forget the file name, 2 enables logging, and any
	 * other value changes nothing.
	 */
	public static void setCommonLogFlag(int flag){		
		switch(flag)
		{
		case 0:
			mUseCommonLog = false;
			cleanCommonLogFile();
			break;
		case 1:
			mUseCommonLog = false;
			cleanCommonLogFile();
			break;
		case 2:
			mUseCommonLog = true;
			break;
		default:					
			break;
		}
	}	

	public static void cleanCommonLogFile(){
		mCommonLogFile = null;
	}
	/**
	 * Returns -1 only when the params path is missing or the file cannot be created; a failed
	 * write is printed and still returns 0, as does any call while logging is off.
	 */
	public static int  LOG_OUT(String str,boolean bLogToFile){
		if (mUseCommonLog) {
			if(bLogToFile){
				if(mCommonLogFile==null){
					if (mLogPath == null)
						mLogPath = NaviPath.getDefaultInstance().getParamsPath();

					if ((mLogPath == null) || (mLogPath.equals("")) ){
						return -1;
					}

					// Builds the name from entries 0, 1, 3, 4, 5 and 6 of the array filled by
					// NaviUtils.getCurrentTime, giving log_out_ followed by 8 digits, an
					// underscore and 6 digits when each value fits its width.
					int[] data = new int[8];
					NaviUtils.getCurrentTime(data);
					String timestr = String.format("%04d%02d%02d_%02d%02d%02d",
							data[0],data[1],data[3],data[4],data[5],data[6]);

					mCommonLogFile = mLogPath + "/LOG" + "/log_out_" + timestr + ".txt";

					File filePath = new File(mCommonLogFile);
					try {
						NaviUtils.createFile(filePath);
					} catch (IOException e1) {
						e1.printStackTrace();
						return -1;
					}
				}

				try (FileOutputStream fout = new FileOutputStream(mCommonLogFile, true)) {
					Calendar calendar = new GregorianCalendar();

					String outPut = String.format("[%02d:%02d:%02d]    %s\r\n",
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND),
							str
							);
					if (mUseCommonLog)
					System.out.println(outPut);
					fout.write(outPut.getBytes());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				Calendar calendar = new GregorianCalendar();

				// %3d pads the milliseconds with spaces, not zeros, so 7 ms prints as "  7".
				String outPut = String.format("[%02d:%02d:%02d:%3d]    %s\r\n",
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND),
						calendar.get(Calendar.MILLISECOND),
						str
						);
				Log.d(COMMON_LOG_TAG, outPut);
			}
		}

		return 0;
	}

	public static int  WAVE_OUT(String str){
		if(mUseCommonLog){
			if (mLogPath == null)
				mLogPath = NaviPath.getDefaultInstance().getParamsPath();

			if ((mLogPath == null) || (mLogPath.equals(""))){
				return 0;
			}
			
			try {
				Calendar calendar = new GregorianCalendar();
				
				// The name has one-second resolution, so two calls in the same second append to
				// the same file.
				String outPut = String.format("sound_%02d_%02d_%02d.wav",
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND)
						);
				
				try (FileOutputStream fout = new FileOutputStream( mLogPath + "/" + outPut, true);
						FileInputStream fin = new FileInputStream(str)) {
					byte[] buffer = new byte[4096];
					int ret = -1;
					boolean mContinue = true;
					while(mContinue){
						ret = fin.read(buffer);
						if(ret > 0){
							fout.write(buffer, 0, ret);
						}else{
							mContinue = false;
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}					
		}
		
		return 0;
	}
	
	
	/**
	 * Index 1 of a fresh stack trace is the method that called this helper, so Line, MethodName
	 * and ClassName report the caller's position.
	 */
	static int Line() {
		return new Exception().getStackTrace()[1].getLineNumber();
	}

	static String MethodName() {
		return new Exception().getStackTrace()[1].getMethodName();
	}

	static String ClassName() {
		return new Exception().getStackTrace()[1].getClassName();
	}

	public static native int InitStaticFieldAndMethod();
}
