/*
 * Shows a toast from either a literal string or a string resource id, long through display and
 * short through displayShort, created and shown at once.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	public static void display(Context c,String message){
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}
	public static void display(Context c,int messageId){
		Toast.makeText(c, messageId, Toast.LENGTH_LONG).show();
	}

	public static void displayShort(Context c,String message){
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}
	public static void displayShort(Context c,int messageId){
		Toast.makeText(c, messageId, Toast.LENGTH_SHORT).show();
	}
}
