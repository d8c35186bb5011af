/*
 * Static helpers whose only shared state is the list of scaled bitmaps. getScaledBitmap adds every
 * bitmap it returns to that list, and recycleBitmap frees them all at once, so views must stop
 * drawing them before that call. The package, task and process queries each read a fresh
 * ActivityManager or PackageManager snapshot and answer for that moment only. getMyUUID persists
 * its id in the preferences, so later calls return the same value.
 */
package com.valtaren.gk.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtaren.gk.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用相关工具: device id, app id, package and process queries, pixel conversion and the scaled
 * bitmaps of the result screens.
 */
public class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();

	/** Bitmaps made by getScaledBitmap, freed together by recycleBitmap. */
	private static List<Bitmap> mScaledBitmaps = new ArrayList<Bitmap>();

	/**
	 * The game id from the manifest's meta-data Constants.KEY_APPID, or "" when it has none.
	 */
	public static String getAppid(Context context) {
		try {
			// GET_META_DATA is required; without it metaData is left null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(Constants.KEY_APPID) != null) {
				// The value goes through String.valueOf because a numeric manifest value comes
				// back as an Integer, not a String; for example, 123 becomes the text 123.
				return String.valueOf(info.metaData.get(Constants.KEY_APPID));
			}
		} catch (PackageManager.NameNotFoundException e) {
			XLog.e(TAG, e.getMessage());
		}
		// This is also reached when there is meta-data but no appid key, so an empty result does
		// not tell the two cases apart.
		return "";
	}

	/**
	 * This device's id, sent as mac / mac_addr. It is made once as a random UUID and kept in the
	 * preferences, so a guest keeps the same account.
	 */
	public static String getMyUUID(Context context) {
		// The file is private to this app, so clearing the app's data yields a new id on the next
		// call.
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before the first caller uses it.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * The pid of the process named packageName, or -1 when it is not running.
	 */
	public static int getPID(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// The process name is compared exactly, so a secondary process named
				// packageName:something does not match.
				if (process.processName.equals(packageName)) {
					return process.pid;
				}
			}
		}
		return -1;
	}

	/**
	 * dp to pixels.
	 */
	public static int getPixels(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel. For example, 3
		// dp at density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5 instead of 4.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Decodes the drawable at its own pixel size and scales it by scale. The bitmap is kept until
	 * recycleBitmap.
	 */
	public static Bitmap getScaledBitmap(Context context, int resId, float scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling makes scale apply to the image's own pixels. For example, a
		// 200x100 image at scale 0.5 is 100x50 on every screen.
		options.inScaled = false;
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (src == null) {
			XLog.e(TAG, "cannot decode resource " + resId);
			// In this case nothing is added to the list, and callers must handle null.
			return null;
		}
		// The floor of 1 keeps a tiny scale from asking for a zero-pixel side, which
		// createScaledBitmap rejects. For example, a width of 3 at scale 0.1 rounds to 0 and
		// becomes 1.
		int width = Math.max(1, Math.round(src.getWidth() * scale));
		int height = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap can return src itself when the size is unchanged, as at scale 1.0, so
		// src is recycled only when it is a different bitmap.
		if (scaled != src) {
			src.recycle();
		}
		// The list is locked here and in recycleBitmap, so adding and freeing from different
		// threads do not interleave.
		synchronized (mScaledBitmaps) {
			mScaledBitmaps.add(scaled);
		}
		return scaled;
	}

	/**
	 * Frees every bitmap made by getScaledBitmap. Call it once the views showing them are gone.
	 */
	public static void recycleBitmap() {
		synchronized (mScaledBitmaps) {
			for (Bitmap bitmap : mScaledBitmaps) {
				// Bitmaps a caller has already recycled are skipped.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			// Clearing drops the references, so the next recycleBitmap never touches these bitmaps
			// again and the list does not grow across screens.
			mScaledBitmaps.clear();
		}
	}

	/**
	 * Class name of the activity on top of the front task, or null when there is no task.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested, and it is the first in the returned list.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return null;
	}

	/**
	 * versionCode of this app (as UpgradeUtil.getVerCode).
	 */
	public static int getVersionCode(Context context) {
		return UpgradeUtil.getVerCode(context);
	}

	/**
	 * Returns true when PackageManager knows an installed package by that name; it does not check
	 * whether that package is running.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only whether this call throws matters; the returned info is discarded.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Whether a running task has an activity of packageName at its bottom or top.
	 */
	public static boolean isAppIsRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 tasks are scanned, so a package whose task lies beyond them reports false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				// Either end of a task counts. For example, a task started by another app whose
				// top activity belongs to packageName returns true.
				if ((task.baseActivity != null && task.baseActivity.getPackageName().equals(packageName))
						|| (task.topActivity != null && task.topActivity.getPackageName().equals(packageName))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether a running process belongs to packageName.
	 */
	public static boolean isAppRunningByProcesse(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)) {
					return true;
				}
				// Unlike getPID, a process also counts when packageName only appears in its
				// pkgList, as with a process shared between packages.
				if (process.pkgList != null) {
					for (String pkg : process.pkgList) {
						if (pkg.equals(packageName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Whether the process of packageName runs with foreground importance.
	 */
	public static boolean isAppOnForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the activity on top of the front task belongs to packageName.
	 */
	public static boolean isAppOnForegroundByTask(Context context, String packageName) {
		// A null className means any top activity of the package passes.
		return isAppOnForegroundByTask(context, packageName, null);
	}

	/**
	 * Like isAppOnForegroundByTask(Context, String); with a className the top activity must also
	 * be that class.
	 */
	public static boolean isAppOnForegroundByTask(Context context, String packageName, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		if (!tasks.get(0).topActivity.getPackageName().equals(packageName)) {
			return false;
		}
		// The comparison uses the fully qualified class name from ComponentName, so a short name
		// like MainActivity never matches.
		return className == null || tasks.get(0).topActivity.getClassName().equals(className);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Encoding explicitly as UTF-8 keeps the hash the same whatever the device's default
			// charset is.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns each byte into 0..255, so it prints as exactly two hex
				// digits: -1 becomes ff and 10 becomes 0a, and 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide both MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked instead of being declared.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the launcher activity of packageName in a new task. Throws when the package has none.
	 */
	public static void startAppByPackageName(Context context, String packageName) {
		// This returns null when the package is not installed or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new IllegalArgumentException("no launcher activity in " + packageName);
		}
		// NEW_TASK lets a non-activity context, such as the application context, start the
		// activity; it is added to the flags the launch intent already has.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
