package cld.navi;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

/**
 * Hands the GPS fixes and the GPS device's status to the engine.
 */
public class NaviLocation {
	public static boolean lIsGpsPlusBD = false;

	private static final long GPS_MIN_TIME = 1000;
	private static final float GPS_MIN_DISTANCE = 0;

	/**
	 * Registers both listeners on the UI thread, then counts the latch down.
	 */
	public interface GPSRegisterCallback {
		void registerGPS(LocationManager locationManager, GpsStatus.Listener gpsStatusListener, String provider,
				long minTime, float minDistance, LocationListener locationListener, CountDownLatch latch);
	}

	private Context mContext = null;
	private MainActivity.NaviMsgWrapper mNaviMsgWrapper = null;
	private GPSRegisterCallback mRegisterCallback = null;
	private LocationManager mLocationManager = null;
	private GpsStatus.Listener mGpsStatusListener = null;
	private LocationListener mLocationListener = null;

	NaviLocation(Context context, MainActivity.NaviMsgWrapper naviMsgWrapper, GPSRegisterCallback registerCallback) {
		mContext = context;
		mNaviMsgWrapper = naviMsgWrapper;
		mRegisterCallback = registerCallback;
	}

	public native int InitFieldAndMethod();

	public native int init3DASysEnv();

	public void startGpsMonitor() {
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		mGpsStatusListener = new NaviGpsStatusListener();
		mLocationListener = new NaviLocationListener();
		CountDownLatch latch = new CountDownLatch(1);
		mRegisterCallback.registerGPS(mLocationManager, mGpsStatusListener, LocationManager.GPS_PROVIDER,
				GPS_MIN_TIME, GPS_MIN_DISTANCE, mLocationListener, latch);
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stopGpsMonitor() {
		if (mLocationManager != null) {
			if (mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			} else {
				// Nothing to do.
			}
			if (mGpsStatusListener != null) {
				mLocationManager.removeGpsStatusListener(mGpsStatusListener);
			} else {
				// Nothing to do.
			}
		} else {
			// Nothing to do.
		}
		mLocationListener = null;
		mGpsStatusListener = null;
	}

	public void freeReference() {
		mContext = null;
		mNaviMsgWrapper = null;
		mRegisterCallback = null;
		mLocationManager = null;
		mGpsStatusListener = null;
		mLocationListener = null;
	}

	private void sendMessage(int msgId, int[] fields) {
		MainActivity.NaviMsgWrapper naviMsgWrapper = mNaviMsgWrapper;
		if (naviMsgWrapper == null) {
			return;
		} else {
			// Nothing to do.
		}
		int msgLen = (fields.length + 1) * 4;
		byte[] extra = new byte[msgLen];
		NaviUtils.int2byte(msgLen, extra, 0);
		for (int i = 0; i < fields.length; i++) {
			NaviUtils.int2byte(fields[i], extra, (i + 1) * 4);
		}
		naviMsgWrapper.packAndSendMessage(msgId, naviMsgWrapper.getAppThreadId(),
				naviMsgWrapper.getMainThreadId(), extra);
	}

	/**
	 * A fix: longitude and latitude in millionths of a degree, altitude in metres, speed in km/h,
	 * bearing in degrees, accuracy in metres and the fix time in seconds since 1970.
	 */
	private class NaviLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			sendMessage(MainActivity.MSG_ID_GPS_LOCATION_EVENT, new int[] {
					(int)Math.round(location.getLongitude() * 1000000),
					(int)Math.round(location.getLatitude() * 1000000),
					(int)Math.round(location.getAltitude()),
					Math.round(location.getSpeed() * 3.6f),
					Math.round(location.getBearing()),
					Math.round(location.getAccuracy()),
					(int)(location.getTime() / 1000) });
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Nothing to do.
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Nothing to do.
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Nothing to do.
		}
	}

	/**
	 * The GPS device's event, with the satellites in view and used in the fix where the status
	 * gives them.
	 */
	private class NaviGpsStatusListener implements GpsStatus.Listener {
		@Override
		public void onGpsStatusChanged(int event) {
			int inView = 0;
			int used = 0;
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && mLocationManager != null) {
				GpsStatus status = mLocationManager.getGpsStatus(null);
				if (status != null) {
					for (GpsSatellite satellite : status.getSatellites()) {
						inView++;
						if (satellite.usedInFix()) {
							used++;
						} else {
							// Nothing to do.
						}
					}
				} else {
					// Nothing to do.
				}
			} else {
				// Nothing to do.
			}
			sendMessage(MainActivity.MSG_ID_GPS_DEVICE_EVENT, new int[] { event, inView, used });
		}
	}
}
