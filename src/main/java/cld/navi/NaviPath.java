/*
 * Finds the root folder that holds the navigation map data and derives the data and parameter
 * directories from it. The getDefaultInstance overload that takes a Context builds the shared
 * instance, and builds a new one whenever a different Context is passed. The constructor checks
 * external storage first, then the configured candidate roots, and keeps the first root that holds
 * map data. getNaviOneDataPath and getParamsPath build on that stored root, and getParamsPath
 * caches its answer on the first call.
 */
package cld.navi;

import android.content.Context;
import android.os.Environment;

import cld.custom.AppConfig;

import java.io.File;

public class NaviPath {
	protected static String[] mCommonPath = null;
	private static NaviPath currentNaviPath;
	protected String strNaviOneCard = null;
	int[] pathType = null;
	protected String strParamsPath = null;
	private Context mContext = null;
	
	public static NaviPath getDefaultInstance(){
		return currentNaviPath;
	}

	/**
	 * The no-argument overload returns null until this has run once. Passing a Context that is not
	 * equal to the stored one discards the old instance, so a new instance works out its params
	 * path again.
	 */
	public static NaviPath getDefaultInstance(Context context){
		if(NaviPath.currentNaviPath==null){
			NaviPath.currentNaviPath = new NaviPath(context);
		}else if(NaviPath.currentNaviPath!=null && !NaviPath.currentNaviPath.mContext.equals(context)){
			NaviPath.currentNaviPath = new NaviPath(context);
		}
		return currentNaviPath;
	}
	
	private NaviPath(Context context) {
		mContext = context;
		if (mCommonPath == null) {
			mCommonPath = AppConfig.NaviPath_mCommonPath;
		}

		// With no path type list, external storage wins. The candidate roots are scanned only when
		// external storage lacks map data, and the first matching root in array order is kept.
		if (pathType != null) {
			for (int i = 0; i < pathType.length; i++) {
				if (isNaviCardExists(mCommonPath[pathType[i]])) {
					strNaviOneCard = mCommonPath[pathType[i]];
					break;
				}
			}
		} else {
			if (!isNaviCardInExternalStorage()) {
				for (int i = 0; i < mCommonPath.length; i++) {
					if (isNaviCardExists(mCommonPath[i])) {
						strNaviOneCard = mCommonPath[i];
						break;
					}
				}
			}
		}
	}

	public String getNaviOneCardPath() {
		return strNaviOneCard;
	}

	public String getNaviOneDataPath() {
		return (strNaviOneCard != null) ? strNaviOneCard + "/NaviOne" : null;
	}

	public String getPrimitiveParameterDirectory() {
		String strParameterDir = null;
		String strStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(strStorageState)) {
			strParameterDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		if (strParameterDir != null) {
			File fParameterDir = new File(strParameterDir + "/NaviUserInfo");
			// A plain file named NaviUserInfo is replaced by a directory of that name. The method
			// returns null when external storage is not mounted.
			if (fParameterDir.exists()) {
				if (fParameterDir.isFile()) {
					fParameterDir.delete();
					fParameterDir.mkdir();
				}
			} else {
				fParameterDir.mkdir();
			}
			strParameterDir = fParameterDir.getAbsolutePath();
		} else {
			strParameterDir = null;
		}

		return strParameterDir;
	}

	public String getParamsPath() {
		if (this.strParamsPath != null) {
			return strParamsPath;
		} else {
			if (MainActivity.needChangeParameterDirectory()) {
				this.strParamsPath = getPrimitiveParameterDirectory();
			} else {
				this.strParamsPath = getNaviOneDataPath();
			}
			return this.strParamsPath;
		}
	}

	public boolean isNaviCardExists(String naviCardPath) {
		// A root counts as holding map data if it has data1.ndz, or a file that NaviUtils matches
		// against the nvdd_*.ndz pattern.
		File f = new File(naviCardPath + "/NaviOne/data1.ndz");
		return f.exists()
				|| NaviUtils.regularExpFileExist(naviCardPath
						+ "/NaviOne/nvdd_*.ndz");
	}
	
	public boolean isNaviCardExistEx(String naviCardPath) {
		File f = new File(naviCardPath + "/NaviOne/NaviResFile/NaviConfig.dll");
		return f.exists();
	}

	private boolean isNaviCardInExternalStorage() {
		boolean bRet = false;
		if (isNaviCardExists(Environment.getExternalStorageDirectory()
				.getPath())) {
			strNaviOneCard = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			bRet = true;
		}
		return bRet;
	}
}
