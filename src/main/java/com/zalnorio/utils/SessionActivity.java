/*
 * Base activity that sends the user back to a login screen when the app returns after being away.
 * When a login activity has been set, onPause stores the current time under TIME_PREFERENCES_NAME.
 * onResume launches that login activity's class if more than 2000 ms have passed. onActivityResult
 * refreshes the stamp on success or zeroes it on failure. setLoginActivity must run before
 * onResume for any check to happen.
 */
package com.zalnorio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Date;

public class SessionActivity extends Activity
{

	public static final String SESSION_PREFERENCES_NAME = "session_preferences_name";
	public static final String TIME_PREFERENCES_NAME = "time_name";
	private SharedPreferences prefs;
	/**
	 * False skips only the next resume check, since onResume sets it back to true every time.
	 */
	protected boolean lock = true;
	public static final int LOGIN_REQUEST_CODE = 12;
	
	/**
	 * Only its class is used, to build the login intent; while null, no stamp is written and no
	 * login is started.
	 */
	private Activity loginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		prefs = getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (loginActivity != null)
		{
			Editor editor = prefs.edit();

			editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());

			editor.commit();
		}
		System.out.println("SessionActivity onPause()");
		Editor editor = prefs.edit();

		// Written into the session file opened in onCreate, on every pause whether or not a login
		// activity is set.
		editor.putLong(PreferencesConstants.SHOW_BUY_PREMIUM_DIALOG, new Date().getTime());

		editor.commit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Defaulting to now makes the gap about 0 when no stamp exists, so a first resume with no
		// saved time does not prompt.
		long time = prefs.getLong(TIME_PREFERENCES_NAME, new Date().getTime());
		long nowDate = new Date().getTime();
		// Example: paused at 10000 ms and resumed at 12500 ms gives 2500 > 2000, so the login is
		// shown; resuming at 11500 ms gives 1500 and is not. A stamp of 0 always exceeds the
		// limit.
		if (loginActivity != null && lock && nowDate- time > 2000)
		{
			System.out.println("SessionActivity onResume() show loginActivity");
			Intent intent = new Intent(this.getApplicationContext(), loginActivity.getClass());
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
		lock = true;
	}

	public Activity getLoginActivity()
	{
		return loginActivity;
	}

	public void setLoginActivity(Activity loginActivity)
	{
		this.loginActivity = loginActivity;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(loginActivity !=null){
			if(requestCode == LOGIN_REQUEST_CODE)
			{
				if (resultCode == RESULT_OK)
				{
					Editor editor = prefs.edit();
					// onActivityResult runs before the onResume that follows, so this fresh stamp
					// keeps that resume from starting the login again.
					editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
					editor.commit();
				}
				else
				{
					// A login left without success is asked for again on the resume that follows.
					prefs.edit().putLong(TIME_PREFERENCES_NAME, 0).commit();
				}
  			}
		}
 	}
	
	
	
}
