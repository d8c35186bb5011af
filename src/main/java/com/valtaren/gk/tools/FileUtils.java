/*
 * Maps a download url to a local file path inside the app's own files directory.
 */
package com.valtaren.gk.tools;

import android.content.Context;

import java.io.File;

/**
 * 文件工具.
 */
public class FileUtils {

	/**
	 * Where the file at url is saved: the app's external files directory (its internal one when
	 * there is no external storage), under the last part of the url's path, e.g.
	 * "http://host/apk/gk.apk?v=2" gives ".../files/gk.apk".
	 */
	public static String getPath(Context context, String url) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();

		// The query is cut before looking for the last '/', because a '/' inside the query would
		// otherwise pick the wrong part. With no '/' at all, the whole url without its query
		// becomes the name.
		String name = url;
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		return new File(dir, name).getAbsolutePath();
	}
}
