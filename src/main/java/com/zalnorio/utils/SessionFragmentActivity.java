/*
 * Fragment-based version of the session lock, with a 500 ms threshold and login state that other
 * code can read. Unlike SessionActivity, onPause always stamps the time, whether or not a login
 * activity is set. onResume starts the login activity when one is set, lock is true and the gap
 * exceeds 500 ms. It also sets Home.isAdShowenNewLogic and clears isLoggedIn. It shares its
 * preference file name and keys with SessionActivity, so stamps from either class are seen by
 * both.
 */
package com.zalnorio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.zalnorio.views.Home;

import java.util.Date;

public class SessionFragmentActivity extends FragmentActivity
{

	public static final String SESSION_PREFERENCES_NAME = "session_preferences_name";
	public static final String TIME_PREFERENCES_NAME = "time_name";
	private SharedPreferences prefs;
	/**
	 * Public, so other code can set it false to skip the next check; onResume restores it to true.
	 */
	public boolean lock = true;
	public static final int LOGIN_REQUEST_CODE = 12;
	protected Activity loginActivity;
	/**
	 * Starts false, is cleared whenever a login is launched, and is set true only by a RESULT_OK
	 * login result.
	 */
	protected boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Settings.Secure.getInt(getContentResolver(),
	            Settings.Secure.ADB_ENABLED, 0);

 		prefs = getSharedPreferences(SESSION_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		System.out.println("SessionFragmentActivity onPause");
		Editor editor = prefs.edit();

		// Stamped on every pause, so the gap onResume measures is always the time spent away.
		editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
		editor.putLong(PreferencesConstants.SHOW_BUY_PREMIUM_DIALOG, new Date().getTime());

		editor.commit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		long time = prefs.getLong(TIME_PREFERENCES_NAME, new Date().getTime());
		long diff = new Date().getTime() - time;
		// Example: a 700 ms absence gives diff 700 > 500 and starts the login; a 300 ms one does
		// not. A stamp of 0, left by a failed login, always triggers it.
		if (loginActivity != null && lock && diff > 500)
		{
			System.out.println("SessionFragmentActivity onResume Time:"+diff);
			// Raised while a login is pending; only a successful result below lowers it again.
			Home.isAdShowenNewLogic = true;
			isLoggedIn =false;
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
		if (loginActivity != null)
		{
			if (requestCode == LOGIN_REQUEST_CODE)
			{
				if (resultCode == RESULT_OK)
				{
					Home.isAdShowenNewLogic = false;
					Editor editor = prefs.edit();
					editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
					editor.commit();
					// The stamp is refreshed above first, so the onResume that follows sees a gap
					// near zero and does not start the login again.
					this.isLoggedIn = true;
				}
				else
				{
					// A login left without success is asked for again on the resume that follows.
					prefs.edit().putLong(TIME_PREFERENCES_NAME, 0).commit();
				}
			}
		}
		System.out.println("isLoggedIn1="+isLoggedIn);

	}


}
