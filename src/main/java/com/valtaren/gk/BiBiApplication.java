/*
 * An Application subclass that, at startup, stores the application context in a static field,
 * initialises GKClient with it, creates the music and sound players and installs the crash
 * handler. Its static fields act as app-wide shared state.
 */
package com.valtaren.gk;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valtaren.gk.exception.CrashHandler;
import com.valtaren.gk.model.plug.PlugList;
import com.valtaren.gk.tools.BackgroundMusic;
import com.valtaren.gk.tools.SoundPlayer;

public class BiBiApplication extends Application {

	public static Context context = null;
	
	public static boolean isAppRunning = false;
	
	public static boolean isStartFromGame = false;

	public BackgroundMusic backgroundMusic;
	public SoundPlayer soundPlayer;

	public static boolean developMode = true;
	
	public static Drawable mIcon = null;

	public static PlugList plugList;

	@Override
	public void onCreate() {
		context = getApplicationContext();
		GKClient.init(context);
		backgroundMusic = new BackgroundMusic(this);
		soundPlayer = new SoundPlayer(this);

		//启动自定义的捕获异常类 
		CrashHandler.getInstance().init(context);
	}

	public static Application getBiBiApplicationContext() {
		// Casts the stored application context, so it returns null before onCreate has run.
		return (Application) context;
	}
}
