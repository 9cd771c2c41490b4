/*
 * Tracks launches with two boolean flags in the private "check" preferences: the first call sets
 * one flag, the second sets the other, and every later call shows a long toast.
 */
package com.welsanex;

import android.content.Context;
import android.widget.Toast;

public class StartupCheck {
	public static void runFirstRunCheck(Context context){
		if (context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and",false)){
			if (context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram",false)){
				Toast.makeText(context,"Скачано с www.apps-mirror.example.",Toast.LENGTH_LONG).show();
			}
			else{
				// This branch runs on the second call only, so the toast first appears on the
				// third.
				context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram",true).apply();
			}
		} else {
			context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and",true).apply();
		}
	}
}
