/*
 * Sets up app-wide state once per process: a static application context, the world clock database
 * helper and the settings store, then makes the crash handler the default handler for uncaught
 * exceptions.
 */
package com.fentetia.watchme.core;

import android.app.Application;
import android.content.Context;

import unnamed.CrashHandler;
import unnamed.SettingsStore;
import unnamed.WorldClockDbHelper;

public class WatchMeApplication extends Application {
	
	public static boolean enabled = true;
	public static Context appContext;
	public static WorldClockDbHelper worldClockDb;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		WatchMeApplication.appContext = getApplicationContext();
		WatchMeApplication.worldClockDb = new WorldClockDbHelper(this);
		
		SettingsStore.getInstance().init(this);
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		
		// The handler gets its context before it is registered, so it has one for any exception
		// that reaches it.
		crashHandler.context = getApplicationContext();
		
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}
	
}
