/*
 * Loads the hello-jni native library when the class is first initialised and declares two native
 * methods that are implemented in it.
 */
package com.valtaren;

import android.content.Context;

/**
 * 类名和方法名由 native 库 hello-jni 绑定
 */
public class b {
	
	static {
		System.loadLibrary("hello-jni");
	}
	
	public native SigData ab(Context context, byte requestString[]);
	public native byte[] ac(Context context, byte key[]);
}
