package cld.navi;

import android.app.ActivityManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Helpers shared by the navi classes: little-endian packing of message fields, the local time
 * for the engine, and file checks.
 */
public class NaviUtils {
	private ActivityManager mActivityManager = null;

	NaviUtils(ActivityManager activityManager) {
		mActivityManager = activityManager;
	}

	public native int InitFieldAndMethod();

	/**
	 * Writes val little-endian: 0x01020304 becomes 04 03 02 01 at arr[idx..idx+3].
	 */
	public static int int2byte(int val, byte[] arr, int idx) {
		int value = val;
		for (int i = 0; i < 4; i++) {
			arr[idx + i] = (byte)(value & 0xFF);
			value = value >> 8;
		}
		return 0;
	}

	public static int byte2int(byte[] arr, int idx) {
		int value = 0;
		for (int i = 3; i >= 0; i--) {
			value = (value << 8) | (arr[idx + i] & 0xFF);
		}
		return value;
	}

	public static void sleepThread(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills year, month (1-12), day of week (0 is Sunday), day, hour, minute, second and
	 * millisecond of the local time.
	 */
	public static void getCurrentTime(int[] data) {
		Calendar calendar = Calendar.getInstance();
		data[0] = calendar.get(Calendar.YEAR);
		data[1] = calendar.get(Calendar.MONTH) + 1;
		data[2] = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		data[3] = calendar.get(Calendar.DAY_OF_MONTH);
		data[4] = calendar.get(Calendar.HOUR_OF_DAY);
		data[5] = calendar.get(Calendar.MINUTE);
		data[6] = calendar.get(Calendar.SECOND);
		data[7] = calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * Creates the missing parent folders, then the file itself.
	 */
	public static void createFile(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		} else {
			// Nothing to do.
		}
		if (!file.exists()) {
			file.createNewFile();
		} else {
			// Nothing to do.
		}
	}

	/**
	 * True when the folder holds a file whose name matches the last path part, in which each
	 * '*' stands for any run of characters: ".../NaviOne/nvdd_*.ndz".
	 */
	public static boolean regularExpFileExist(String path) {
		File pattern = new File(path);
		String[] names = (pattern.getParentFile() != null) ? pattern.getParentFile().list() : null;
		if (names == null) {
			return false;
		} else {
			// Nothing to do.
		}
		String regex = ("\\Q" + pattern.getName() + "\\E").replace("*", "\\E.*\\Q");
		for (String name : names) {
			if (Pattern.matches(regex, name)) {
				return true;
			} else {
				// Nothing to do.
			}
		}
		return false;
	}

	public void freeReference() {
		mActivityManager = null;
	}
}
