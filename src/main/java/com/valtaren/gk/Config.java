/*
 * Reads the sound on/off flag from the private "setting" preferences; it counts as on when nothing
 * has been saved.
 */
package com.valtaren.gk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：获取配置
 */
public class Config {

    public static boolean isSoundOn(Context context){
        SharedPreferences sp = context.getSharedPreferences(Constants.SETTING_TAG, Context.MODE_PRIVATE);
        return sp.getBoolean(Constants.SETTING_BG_SOUND_ON_OFF_TAG, true);
    }
}
