package cld.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/*
 * the interface to get guidance information
 */
class CldGuidanceInfoMsg {
	private static final int MSG_ID_GUIDANCEINFO_DIRECTION				= 0;	// (long)	the direction of next intersection to enlarge
	private static final int MSG_ID_GUIDANCEINFO_DISTANCE				= 1;	// (long)	the distance between the next intersection enlarge and current GPS point
	private static final int MSG_ID_GUIDANCEINFO_REMAINDISTANCE			= 2;	// (long)	the distance between destination and current GPS point
	private static final int MSG_ID_GUIDANCEINFO_TOTALDISTANCE			= 3;	// (long)	the distance between start point and destination
	private static final int MSG_ID_GUIDANCEINFO_REMAINTIME				= 4;	// (long)	the estimated time between destination and current GPS point
	private static final int MSG_ID_GUIDANCEINFO_TOTALTIME				= 5;	// (long)	the estimated time between start point and destination
	private static final int MSG_ID_GUIDANCEINFO_CURRENTROADNAME		= 6;	// (String)	the current road name (used to display only)
	private static final int MSG_ID_GUIDANCEINFO_NEXTROADNAME			= 7;	// (String)	the next road name (used to display only)
	private static final int MSG_ID_GUIDANCEINFO_CURRENTROADTYPE		= 8;	// (long)	the current road's type
	
	private static final int MSG_ID_GUIDANCEINFO_CURRENTSPEED			= 9;	// (long)	the current GPS speed
	private static final int MSG_ID_GUIDANCEINFO_CUREENTLIMITEDSPEED	= 10;	// (long)	the current road's limited speed
	private static final int MSG_ID_GUIDANCEINFO_CURRENTGPSANGLE		= 11;	// (long)	current gps's angle(it leads the car to the right direction)
	private static final int MSG_ID_GUIDANCEINFO_EXITINDEXROADS			= 12;	// (long)	the diff with the crossing
	private static final int MSG_ID_GUIDANCEINFO_NUMOFOUTROADS			= 13; 	// (long)	the number of out roads of the out point
	private static final int MSG_ID_GUIDANCEINFO_CURRENTAREA			= 14; 	// (long)	the area of current gps point
	
	private static final int MSG_ID_GUIDANCEINFO						= 15;	// (long)	all the guidance information

	private static final String ACTION					=	"CLD.NAVI.MSG.GUIDANCEINFO";
	private static final String ACTION_TYPE				=	"GUIDANCE_ACTION_TYPE";
	private static final String GUIDANCE_ARRAY_PARAM	=	"GUIDANCE_ARRAY_PARAM";

	private Context mContext = null;
	
	CldGuidanceInfoMsg(Context c) {
		mContext = c;
	}
	
	public native int InitFieldAndMethod();
	
	static void NaviSendGuidanceInfoMsg(Context context, String[] sb) {
		Bundle b = new Bundle();
		b.putInt(ACTION_TYPE, MSG_ID_GUIDANCEINFO);
		if (sb != null) {
			b.putStringArray(GUIDANCE_ARRAY_PARAM, sb);
		}
		Intent i = new Intent(ACTION);
		i.putExtras(b);		
		context.sendBroadcast(i);
	}

	
	public int sendGuidanceMessage(long lDirection, long lDistance,
			long lRemainDistance, long lTotalDistance, long lRemainTime,
			long lTotalTime, String szCurrentRoadName, String szNextRoadName,
			long lCurrentRoadType, long lCurrentSpeed, long lCurrentLimitedSpeed, 
			long lCurrentGPSAngle, long lExitIndexRoads, long lNumOfOutRoads, long lReserve) {
		String[] arr = new String[MSG_ID_GUIDANCEINFO+1];
		arr[MSG_ID_GUIDANCEINFO_DIRECTION] = Long.toString(lDirection);
		arr[MSG_ID_GUIDANCEINFO_DISTANCE] = Long.toString(lDistance);
		arr[MSG_ID_GUIDANCEINFO_REMAINDISTANCE] = Long.toString(lRemainDistance);
		arr[MSG_ID_GUIDANCEINFO_TOTALDISTANCE] = Long.toString(lTotalDistance);
		arr[MSG_ID_GUIDANCEINFO_REMAINTIME] = Long.toString(lRemainTime);
		arr[MSG_ID_GUIDANCEINFO_TOTALTIME] = Long.toString(lTotalTime);
		arr[MSG_ID_GUIDANCEINFO_CURRENTROADNAME] = szCurrentRoadName;
		arr[MSG_ID_GUIDANCEINFO_NEXTROADNAME] = szNextRoadName;
		arr[MSG_ID_GUIDANCEINFO_CURRENTROADTYPE] = Long.toString(lCurrentRoadType);
		arr[MSG_ID_GUIDANCEINFO_CURRENTSPEED] = Long.toString(lCurrentSpeed);
		arr[MSG_ID_GUIDANCEINFO_CUREENTLIMITEDSPEED] = Long.toString(lCurrentLimitedSpeed);
		arr[MSG_ID_GUIDANCEINFO_CURRENTGPSANGLE] = Long.toString(lCurrentGPSAngle);
		arr[MSG_ID_GUIDANCEINFO_EXITINDEXROADS] = Long.toString(lExitIndexRoads);
		arr[MSG_ID_GUIDANCEINFO_NUMOFOUTROADS] = Long.toString(lNumOfOutRoads);
		arr[MSG_ID_GUIDANCEINFO_CURRENTAREA] = Long.toString(lReserve);
		
		NaviSendGuidanceInfoMsg(mContext, arr);
		return 0;
	}

	public void freeReference() {
		mContext = null;
	}

}
