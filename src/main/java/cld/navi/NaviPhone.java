/*
 * Gathers device, SIM, cell and network facts, either as return values or copied into caller byte
 * buffers, and reports when a call that it placed ends. The constructor caches the telephony,
 * connectivity and Wi-Fi services, the device id and the upper-cased Android id, and registers a
 * call-state listener. onCallPhone marks a call as navi's own. The listener sends a disconnected
 * message through the message wrapper when that call goes idle, or holds it back while paused
 * until setIsPause(false). freeReference unregisters the listener and drops the services.
 */
package cld.navi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NaviPhone
{
	/**
	 * These are the codes that getNetworkType returns; isWap treats only NT_GPRS_WAP and
	 * NT_TD_3G_WAP as WAP.
	 */
	public	static final int  NT_UNKNOWN 	= 0;
	public	static final int  NT_ETHERNET 	= 1;
	public	static final int  NT_WIFI 		= 2;
	public	static final int  NT_CT_WAP 	= 3;
	public	static final int  NT_CT_NET 	= 4;
	public	static final int  NT_UNI_WAP 	= 5;
	public	static final int  NT_UNI_NET 	= 6;
	public	static final int  NT_UNI_3G_WAP = 7;
	public	static final int  NT_UNI_3G_NET = 8;
	public	static final int  NT_TD_3G_WAP	= 9;
	public	static final int  NT_TD_3G_NET 	= 10;
	public	static final int  NT_GPRS_NET	= 11;
	public	static final int  NT_GPRS_WAP	= 12;
	public	static final int  NT_OTHER		= 15;
	
	/**
	 * Controller message codes; of these, this class only sends the disconnected code, from
	 * sendCallDisconnected.
	 */
	protected	static final int  WM_USER_PHONESTATUS_CALLCALLING		  =19;
	protected	static final int  WM_USER_PHONESTATUS_CALLTALKING	   	  =18;
	protected	static final int  WM_USER_PHONESTATUS_CALLDISCONNECTED   =20;
	private		boolean			  isWap = false;
	private	 	ConnectivityManager mConnectivityManager = null;
	private		WifiManager         mWifiManager =null;
	private		int 			 	mSignalStrength=0;
	private		MyPhoneStateListener mPhoneStateListener = null;
	private   	boolean 			 mHasSuccessCall = false;
	private		boolean 			 mIsNaviTNCCall = false;
	private		boolean              mCallisDisconnected = false;
	private 	boolean				 mIsPause = false;
	private		String				 number = "12580";
	private 	TelephonyManager	 mTelephonyManager = null;
	private		String				 mImeiNum = null;   
	private		String				 mDevSerial = null;
	private 	Context				 mContext = null;
	private     MainActivity.NaviMsgWrapper mNaviMsgWrapper = null;
	private		static int			 mCallPhonetatus = 0;
	
	NaviPhone(Context context, MainActivity.NaviMsgWrapper naviMsgWrapper)
	{
		mContext 	     = context;
		mNaviMsgWrapper  = naviMsgWrapper;
		mHasSuccessCall  = false;
		mIsNaviTNCCall   = false;
		// The object starts paused, so a call that ends before the first setIsPause(false) is held
		// back rather than sent.
		mIsPause		 = true;
		mCallPhonetatus  = 0;
		mPhoneStateListener  = new MyPhoneStateListener();

		mTelephonyManager  = (TelephonyManager)mContext
			.getSystemService( Context.TELEPHONY_SERVICE);
		// The ids are read once here; the byte[] getters copy these cached values.
		if(mTelephonyManager != null) mImeiNum = mTelephonyManager.getDeviceId();

		mDevSerial 		= Settings.System.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager         = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available; no network or
	 * any exception gives false.
	 */
	public boolean getNetworkStatus()
	{
		boolean result = false;
		try
		{
			if (mConnectivityManager != null)
			{
				NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (networkInfo == null)
				{
				 result= false;
				}
				else
				{
				if (networkInfo.isAvailable())
					result = true;
				else
					Log.i("network","network is bad");
				}
			}
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		return result;
	}	
	/**
	 * Returns the Wi-Fi MAC only while associated with an access point (BSSID known); otherwise,
	 * or on any exception, it returns the zero placeholder.
	 */
	public String getMacAddress()
	{
		String MacAddress = "00:00:00:00:00:00";

		try
		{
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();	
			if(mWifiInfo.getBSSID() !=null)
			{
				return mWifiInfo.getMacAddress();
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MacAddress = "00:00:00:00:00:00";
		}			
		return MacAddress;
	}
	/**
	 * Writes the MAC as ASCII text into mac with no terminator; the colon form is 17 bytes, so mac
	 * must be at least that long. Returns 1 when associated, and 0 when the placeholder was
	 * written or an exception occurred.
	 */
	public int getMacAddress(byte[] mac)
	{
		int  result = 0;
		String MacAddress = "00:00:00:00:00:00";
		try
		{
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();	
			if(mWifiInfo.getBSSID() !=null)
			{
				MacAddress = mWifiInfo.getMacAddress();
				byte[] mMacAddress   = MacAddress.getBytes("ASCII");
				System.arraycopy(mMacAddress, 0, mac, 0, mMacAddress.length);
				result = 1;
			}
			else
			{
				MacAddress = "00:00:00:00:00:00";
				byte[] mMacAddress   = MacAddress.getBytes("ASCII");
				System.arraycopy(mMacAddress, 0, mac, 0, mMacAddress.length);
				result = 0;
			}				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
		return result;
	}
	
	public String getProxy()
	{
		// Joins the system default proxy as host:port, e.g. host proxy.example and port 8080 give
		// "proxy.example:8080". Returns null when no host is set or the port is -1.
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if(host != null && !host.equals("") && port != -1)
		 	return host+':'+port;
		else
			return null;
	}

	/**
	 * A connected Wi-Fi network always gives NT_WIFI. Otherwise a connected mobile network is
	 * classed by its APN name, trimmed and compared case-insensitively, e.g. " CTNET" becomes
	 * NT_CT_NET. An unknown name gives NT_OTHER, an empty or single-space APN gives NT_WIFI, and
	 * no connected network or an exception leaves NT_UNKNOWN.
	 */
	public int getNetworkType()
	{
		int mNetworkType =NT_UNKNOWN;

		try
		{
			if (mConnectivityManager != null)
			{
				NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED)
				{
					NetworkInfo mobNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if(mobNetInfo != null && mobNetInfo.getState() ==NetworkInfo.State.CONNECTED)
					{
							String apnInfo = mobNetInfo.getExtraInfo();
							if(apnInfo != null && ! apnInfo.equals("") && !apnInfo.equals(" "))
							{
								mNetworkType = (apnInfo.trim().equalsIgnoreCase("internet"))    ?NT_ETHERNET: (
									       (apnInfo.trim().equalsIgnoreCase("cmnet"))       ?NT_GPRS_NET: (
									       (apnInfo.trim().equalsIgnoreCase("cmwap"))       ?NT_GPRS_WAP: (
									       (apnInfo.trim().equalsIgnoreCase("cmnet"))       ?NT_TD_3G_NET: (
									       (apnInfo.trim().equalsIgnoreCase("cmwap"))       ?NT_TD_3G_WAP: (
									       (apnInfo.trim().equalsIgnoreCase("uninet"))      ?NT_UNI_NET: (
								   	       (apnInfo.trim().equalsIgnoreCase("uniwap"))      ?NT_UNI_WAP: (
								   		   (apnInfo.trim().equalsIgnoreCase("3gnet"))       ?NT_UNI_3G_NET: (
								   		   (apnInfo.trim().equalsIgnoreCase("3gwap"))       ?NT_UNI_3G_WAP: (
						   		           (apnInfo.trim().equalsIgnoreCase("ctnet") ||apnInfo.trim().equalsIgnoreCase("ctc"))?NT_CT_NET: (
						   		           (apnInfo.trim().equalsIgnoreCase("ctwap"))       ?NT_CT_WAP:NT_OTHER))))))))));
							}
							else
							{
								mNetworkType = NT_WIFI;
							}

					}
				}
				else
		     	{
		     		mNetworkType = NT_WIFI;
		     	}
		 	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return mNetworkType;
	}

	/**
	 * Copies the cached device id, with spaces removed, as ASCII bytes into imei with no
	 * terminator. The buffer must hold the whole id, or arraycopy throws an exception that is not
	 * caught here. A missing id copies nothing and still returns 0; the method returns -1 only on
	 * an encoding failure.
	 */
	public int getImeiNum(byte[] imei)
	{
		int  result = 0;
		try
		{
			String imeiNum = null;
			if(mImeiNum != null)
			{
				imeiNum = mImeiNum.replace(" ", "");
			}
			else
			{
				imeiNum = "";
			}
			byte[] mImeiNumStr = imeiNum.getBytes("ASCII");
			System.arraycopy(mImeiNumStr, 0, imei, 0, mImeiNumStr.length);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	
	/**
	 * Same contract as getImeiNum, using the upper-cased Android id read in the constructor.
	 */
	public int getDevSerial(byte[] devSerial)
	{
		int  result = 0;
		try
		{
			String devSerialNum = null;
			if(mDevSerial != null)
			{
				devSerialNum = mDevSerial.replace(" ", "");
			}
			else
			{
				devSerialNum = "";
			}
			byte[] mDevSerialStr = devSerialNum.getBytes("ASCII");
			System.arraycopy(mDevSerialStr, 0, devSerial, 0, mDevSerialStr.length);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Same contract as getImeiNum, using Build.SERIAL.
	 */
	public int getAndroidOsBuildSerial(byte[] serial)
	{
		int  result = 0;
		try
		{
			String mAndroidOsBuildSerial = null;
			if(Build.SERIAL != null)
			{
				mAndroidOsBuildSerial = Build.SERIAL.replace(" ", "");
			}
			else
			{
				mAndroidOsBuildSerial = "";
			}
			byte[] mAndroidOsBuildSerialStr = mAndroidOsBuildSerial.getBytes("ASCII");
			System.arraycopy(mAndroidOsBuildSerialStr, 0, serial, 0, mAndroidOsBuildSerialStr.length);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Marks the next call as navi's before dialing, even when number is empty and no call starts;
	 * the listener uses this flag to report that call's end. FLAG_ACTIVITY_NEW_TASK is needed when
	 * mContext is not an Activity.
	 */
	public void onCallPhone(String number)
	{
		mIsNaviTNCCall = true;
		if(number != null && number.length() > 0)
		{
			Intent phoneIntent = new Intent();
			phoneIntent.setAction(Intent.ACTION_CALL);
			phoneIntent.setData(Uri.parse(String.format("tel:%s", number)));
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(phoneIntent);
		}
	}
	
	public String getSimOperator()
	{
		String sim_operator = "unknown";
		if (mTelephonyManager != null) {
			sim_operator = mTelephonyManager.getSimOperator();
		}
		return sim_operator;
	}
	
	/**
	 * A null subscriber id becomes "unknown", as does a released telephony manager.
	 */
	public String getImsi()
	{
		String imsi = "unknown";
		if (mTelephonyManager != null) {
			imsi = mTelephonyManager.getSubscriberId();
			if (imsi == null) imsi = "unknown";
		}
		return imsi;
	}

	private static final int SIM_STATE_UNKNOWN = 0;
	/**
	 * Returns -1 only once freeReference has cleared the telephony manager; an encoding failure
	 * still returns 0.
	 */
	public int getSimSerialNumber(byte[] simSerialNo) {
		int result = 0;
		if (mTelephonyManager != null) {
			String SerialNumber = mTelephonyManager.getSimSerialNumber();
			// Without a SIM there is no serial: nothing is copied.
			SerialNumber = (SerialNumber != null) ? SerialNumber.replace(" ", "") : "";
			try {
				byte[] mSerialNumber = SerialNumber.getBytes("ASCII");
				System.arraycopy(mSerialNumber, 0, simSerialNo, 0, mSerialNumber.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else
		{
			result = -1;
		}
		return result;
	}
	
	/**
	 * Falls back to 0, the local SIM_STATE_UNKNOWN, once the telephony manager has been released.
	 */
	public int getSimState() {
		int simState = SIM_STATE_UNKNOWN;
		if (mTelephonyManager != null) {
			simState = mTelephonyManager.getSimState();
		}
		return simState;
	}

	public String getPhoneModel()
	{
		String model = Build.MODEL;
		if (model == null) {
			model = "unknown";
		}
		return model;
	}
	
	public String getOsVer()
	{
		String osVer = Build.VERSION.RELEASE;
		if (osVer == null) {
			osVer = "unknown";
		}
		return osVer;
	}

	public int getSignalStrength() {
		return mSignalStrength;
	}

	public native int InitFieldAndMethod();
	/**
	 * On a phone whose cell location is not a GsmCellLocation, the cast throws; that exception is
	 * caught and 0 is returned. The same 0 comes back when there is no location or no telephony
	 * manager.
	 */
	public int getGsmCid() {
		int value = 0;
		if (mTelephonyManager != null) {
			try {
				GsmCellLocation gcl = (GsmCellLocation)mTelephonyManager.getCellLocation();
				if (gcl != null) {
					value = gcl.getCid();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * Same fallbacks as getGsmCid, returning the location area code.
	 */
	public int getGsmLac() {
		int value = 0;
		if (mTelephonyManager != null) {
			try {
				GsmCellLocation gcl = (GsmCellLocation)mTelephonyManager.getCellLocation();
				if (gcl != null) {
					value = gcl.getLac();
				}
				else{
					value=0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public int getGsmNBCid() {
		int value = 0;
		try {
			NeighboringCellInfo nbinfo = new NeighboringCellInfo();
			if (nbinfo != null) {
				value = nbinfo.getCid();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public int getGsmNBRssi() {
		int rssi = 0;
		try {
			NeighboringCellInfo nbinfo = new NeighboringCellInfo();	
			if (nbinfo != null) {
				rssi = nbinfo.getRssi();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rssi;
	}
	
	public int getServiceState() {
		int roam = 0;
		ServiceState ss = new ServiceState();
		if(ss != null){
			String mnc = ss.getOperatorAlphaLong();
			String mcc = ss.getOperatorNumeric();
		}
		return roam;
	}

	public String getOSVersion() {
		String osVer = Build.VERSION.RELEASE;
		if(osVer == null){
			osVer = "unknow";
		}
		return osVer;
	}
	
	public String getWifiSsid()
	{
		String Ssid="UNKNOWN";

		try
		{
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();	
			if(mWifiInfo.getBSSID() !=null)
			{
				return mWifiInfo.getSSID();
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Ssid="UNKNOWN";
		}	
		
		return Ssid;
	}
	
	public int getWifiRssi()
	{
		int wifiRssi=0;
		int dbRssi;
		
		try
		{
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();	
			// Returns 0 when Wi-Fi is off, not associated, at or below -100 dBm, or on an
			// exception; -45 dBm and stronger give 100.
			if(true == mWifiManager.isWifiEnabled())
			{				
				if(mWifiInfo.getBSSID() !=null)
				{
					dbRssi = mWifiInfo.getRssi();
					if(dbRssi > -100)
					{
						// E.g. -72 dBm takes the else branch: (100-72)*100/55 = 2800/55 = 50 with
						// integer division.
						if(dbRssi >= -45) 
						{
							wifiRssi = 100;
						}
						else 
						{
							// maps -100..-45 dBm linearly onto 0..100
							wifiRssi = ((100 + dbRssi) * 100) / (100 - 45);
						}
					}
				}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			wifiRssi=0;
		}	
		
		return wifiRssi;
	}

	/**
	 * Opens the wireless settings screen only when neither mobile nor Wi-Fi is connected or
	 * connecting.
	 */
	private void checkNetworkInfo(){
		NetworkInfo.State mobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(mobile==NetworkInfo.State.CONNECTED || mobile==NetworkInfo.State.CONNECTING){
		}
		else if(wifi==NetworkInfo.State.CONNECTED || wifi==NetworkInfo.State.CONNECTING){
		}
		else{
			mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}		
	} 
	
	/**
	 * Returns true only when a request to the fixed URL answers 200. Only the connect phase is
	 * bounded by 3000 ms, and the call blocks on the network while it waits.
	 */
	public boolean isConnByHttp(){
		
		boolean isConn=false;
		
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://www.baidu.com");
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(3000);
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
				isConn = true;
			else
				isConn = false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			conn.disconnect();
		}
		
		return isConn;
	}
	
    /**
     * Returns 1 or 0 rather than a boolean; NT_CT_WAP, NT_UNI_WAP and NT_UNI_3G_WAP give 0.
     */
    public static int isWap(int ntType){
		int nWap = 0;
		if(NT_GPRS_WAP == ntType || NT_TD_3G_WAP == ntType ){
			nWap = 1;
		}
    	return nWap;
    }
    
    /**
     * Stops listening to call states and drops the held Context and system services so they can be
     * collected. The null-checked query methods then fall back to their defaults.
     */
    public void freeReference()
    {
		// Unregisters first, while the listener reference is still held, because LISTEN_NONE must
		// be given the same listener object that was registered.
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
    	mContext 	     		 = null;
    	mPhoneStateListener  	 = null;
		mNaviMsgWrapper  		 = null;
		mPhoneStateListener  	 = null; 
		mTelephonyManager        = null;
		mImeiNum 				 = null; 
		mDevSerial               = null;
		mConnectivityManager	 = null;
		mWifiManager         	 = null;
    }
	/**
	 * The activity's pause state. A call of navi's that ended while paused is reported on resume.
	 */
	public void setIsPause(boolean isPause)
	{
		mIsPause = isPause;
		// Sends a disconnect that the listener stored while paused; sendCallDisconnected clears
		// the flag, so it is sent only once.
		if(!mIsPause && mCallisDisconnected)
		{
			sendCallDisconnected();
		}
	}

	private void sendCallDisconnected()
	{
		// Builds an 8-byte payload of two ints via NaviUtils.int2byte: 8 at offset 0 and the
		// disconnected code 20 at offset 4. It is then posted from the app thread id to the main
		// thread id, so the wrapper must still be set, that is, before freeReference.
		byte[] mIntToByteData = new byte[8];
		Log.i("phone","send WM_USER_PHONESTATUS_CALLDISCONNECTED  in callstatechaed");
		NaviUtils.int2byte(8, mIntToByteData, 0);
		NaviUtils.int2byte(WM_USER_PHONESTATUS_CALLDISCONNECTED, mIntToByteData, 4);
		mNaviMsgWrapper.packAndSendMessage(MainActivity.MSG_ID_USER_CONTROLLER, mNaviMsgWrapper.getAppThreadId(), mNaviMsgWrapper.getMainThreadId(), mIntToByteData);
		mCallisDisconnected = false;
	}

	private class MyPhoneStateListener extends PhoneStateListener {  
        
        @Override  
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only calls marked by onCallPhone are reported. Idle ends the call: the flag is
            // cleared first so a later idle state does not send again, then the disconnect is sent
            // now or held back while paused.
            if(state == TelephonyManager.CALL_STATE_IDLE){
                if(true == mIsNaviTNCCall){
                    mIsNaviTNCCall = false;
                    if(!mIsPause){
                        sendCallDisconnected();
                    }else{
                        Log.i("phone","[onCallStateChanged]  mIsPause==true ");
                        mCallisDisconnected = true;
                    }
                }
            }else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
                // Off-hook while the flag is set records that navi's call connected.
                if(true == mIsNaviTNCCall){
                    mHasSuccessCall = true;
                }
            }
        }
    }

}
