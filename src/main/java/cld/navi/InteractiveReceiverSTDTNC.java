/*
 * Receives two broadcast actions and passes a string extra to locsms. The first action's extra is
 * passed as it is. The second action's extra is first rewritten by formatKaiYue91Tnc and is
 * dropped when that returns null.
 */
package cld.navi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Timer;

public class InteractiveReceiverSTDTNC extends InteractiveReceiverSMSTNC {

	private static final String ACTION = "android.NaviOne.CldStdTncReceiver";
	private static final String ACTION_CLDTNCEX_NAME = "CLDTNC";
	
	private static final String ACTION_KY91 = "com.spd.navigation.destination";
	private static final String ACTION_KY91_NAME = "destination";
		
	public String formatKaiYue91Tnc(String inTncString)
	{
		String Head = "[UTS-CMD][POI]";
		String outTncString = null;
						
		// Parsing skips the first Head.length() characters without checking what they are. It then
		// reads latitude, longitude and route type between commas, and a name that ends at the
		// next '['. For "[UTS-CMD][POI]22.5,113.9,0,abShop[x]" the two characters "ab" after the
		// third comma are skipped and the result is "(TNC10,D113.9,22.5,Shop)". Any missing
		// separator leaves null.
		int iIndex = inTncString.indexOf(",");
		if (iIndex != -1 && iIndex >= Head.length())
		{
			String Lititude = inTncString.substring(Head.length(),iIndex);
			
			int iIndex2 = inTncString.indexOf(",", iIndex + 1);
			if (iIndex2 != -1)
			{
				String Longitude = inTncString.substring(Head.length() + Lititude.length() + 1,iIndex2);
				
				int iIndex3 = inTncString.indexOf(",", iIndex2 + 1);
				if (iIndex3 != -1)
				{
					String RouteType = inTncString.substring(Head.length() + Lititude.length() + 1 + Longitude.length() + 1,iIndex3);
					
					int iIndex4 = inTncString.indexOf("[", iIndex3 + 1);
					// Requiring the '[' at least two characters past the third comma keeps the
					// name's start index no greater than its end, so substring cannot throw.
					if (iIndex4 != -1 && iIndex4 >= iIndex3 + 1 + 2)
					{
						String DestName = inTncString.substring(Head.length() + Lititude.length() + 1 + Longitude.length() + 1 + 2,iIndex4);
						outTncString = "(TNC1"+RouteType+",D"+Longitude+","+Lititude+","+DestName+")";
					}
				}	
			}
		}
		return outTncString;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast replaces the inherited mTimer with a new named Timer, whose worker
		// thread starts when it is constructed.
		mTimer = new Timer("navi_tnc");
		String tempsms = "";

		
		Log.i("InteractiveReceiver(navi)", "tnc intent.getAction() = " + intent.getAction());
		if (intent.getAction().equals(ACTION)) 
		{
			tempsms = intent.getStringExtra(ACTION_CLDTNCEX_NAME);
			Log.i("InteractiveReceiver(navi)", "tnc tempsms = " + tempsms);
			if (tempsms != null)
			{
				locsms(context, tempsms);
		    }
		}
		
		if (intent.getAction().equals(ACTION_KY91)) 
		{
			tempsms = intent.getStringExtra(ACTION_KY91_NAME);
			Log.i("InteractiveReceiver(navi)", "tnc tempsms = " + tempsms);
			if (tempsms != null)
			{
				String outTncString = formatKaiYue91Tnc(tempsms);
				if (outTncString != null)
				{
					locsms(context, outTncString);
				}
		    }
		}
	}

}
