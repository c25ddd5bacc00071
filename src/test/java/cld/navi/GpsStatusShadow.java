package cld.navi;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for one refusal of the host: Robolectric's LocationManager at SDK 35 refuses the
 * GpsStatus listener and GpsStatus itself whatever the app targets, while a device grants both
 * to an app that targets SDK 29, as this one does. getGpsStatus answers as the framework does,
 * from the last GnssStatus given with simulateGnssStatus (no time to first fix is kept here).
 * Registered for every test class in robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	private final List<GpsStatus.Listener> mGpsStatusListeners = new ArrayList<GpsStatus.Listener>();
	private GnssStatus mGnssStatus = null;

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		mGpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		mGpsStatusListeners.remove(listener);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return new ArrayList<GpsStatus.Listener>(mGpsStatusListeners);
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		mGnssStatus = status;
		super.simulateGnssStatus(status);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		if (mGnssStatus == null) {
			return status != null ? status : ReflectionHelpers.<GpsStatus>callStaticMethod(GpsStatus.class, "createEmpty");
		} else if (status == null) {
			return GpsStatus.create(mGnssStatus, 0);
		} else {
			ReflectionHelpers.callInstanceMethod(status, "setStatus", ClassParameter.from(GnssStatus.class, mGnssStatus),
					ClassParameter.from(int.class, 0));
			return status;
		}
	}
}
