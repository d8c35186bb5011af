/*
 * Schedules one wake-up broadcast for the app and saves its payload so it can be set again after a
 * reboot. addAlarm writes the start time and period into the JSON and wraps it, with the package
 * name, in a broadcast PendingIntent. It then sets the alarm and has writeAlarm store the same
 * JSON and package name in a private file, which GKAlarmReceiver reads back on boot.
 */
package com.valtaren.gk.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GKAlarmMananger {

	public static final String GK_ALARM_TEMP_ACTION = "GK_ALARM_ACTION";

	public static Hashtable<String, PendingIntent> _mIntentHashTable = new Hashtable<String, PendingIntent>();

	public static void addAlarm(final Context context, long startTime, int period, JSONObject j) {
		Intent intent = new Intent(GK_ALARM_TEMP_ACTION);
		if (j != null) {
			try {
				j.put("starttime", startTime);
				j.put("period", period);
				intent.putExtra("data", j.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		intent.putExtra("package", context.getPackageName());

		// Request code 0 and the one fixed action give the same PendingIntent on every call.
		// FLAG_UPDATE_CURRENT swaps in the new extras, and setting it again replaces the earlier
		// alarm, so only one is ever pending.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		java.util.Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(startTime);

		// period is in seconds past startTime, e.g. start 1,000,000 ms with period 300 fires at
		// 1,300,000 ms.
		calendar.add(Calendar.SECOND, period);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		writeAlarm(context,j,context.getPackageName());

	}

	// Persists the alarm so it can be re-armed after a reboot
	private static void writeAlarm(Context c,JSONObject content,String packageName){
		if(c==null)
			return;
	 	ObjectOutputStream oos=null;
		try {	
			// MODE_PRIVATE overwrites the file, so it holds only the latest alarm; the two writes
			// must stay in the order reTrigerAlarm reads them.
			oos=new ObjectOutputStream(c.openFileOutput("game.alarm", Context.MODE_PRIVATE)); 
	      	oos.writeObject(content.toString());
	      	oos.writeObject(packageName);
	  	}
	   	catch (Exception e){ 
	  		 e.printStackTrace(); 
	  	} finally{
	  		if(oos!=null)
				try {
					oos.close();
				} catch (IOException e) {
				}
	  	}
		
	  }
}
