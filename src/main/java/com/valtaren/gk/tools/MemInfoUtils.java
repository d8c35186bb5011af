/*
 * Writes a one-line snapshot of memory use to the debug log.
 */
package com.valtaren.gk.tools;

import android.os.Debug;

/**
 * 内存信息.
 */
public class MemInfoUtils {

	/**
	 * Logs the Java heap and the native heap in KB, marked with tag.
	 */
	public static void showMemInfo(String tag) {
		Runtime runtime = Runtime.getRuntime();
		// Used heap is what the runtime has taken minus its free part. The figure after the slash
		// is the most the heap may grow to.
		long used = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		XLog.d("MemInfo", tag + ": java heap " + used + "/" + runtime.maxMemory() / 1024 + "KB, native heap "
				+ Debug.getNativeHeapAllocatedSize() / 1024 + "KB");
	}
}
