/*
 * Supplies the home screen widget's layout, in which the title, the art and each playback button
 * open the Home activity instead of controlling playback. onUpdate builds one RemoteViews through
 * buildUpdate and pushes it to the placed instances of this provider in a single call.
 */
package com.zalnorio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalnorio.views.Home;

/**
 * Audio player widget whose controls all open the home screen.
 */
public class AudioPlayerAppWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ComponentName thisWidget = new ComponentName(context, AudioPlayerAppWidgetProvider.class);
		// Updating by ComponentName replaces the views of all placed instances of this widget, not
		// only the ids passed in.
		appWidgetManager.updateAppWidget(thisWidget, buildUpdate(context, appWidgetIds));
	}

	private RemoteViews buildUpdate(Context context, int[] appWidgetIds) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_layout);

		// Link actions buttons to intents
		Intent intent = new Intent(context, Home.class);
		intent.putExtra("from_remoteview", true);
		intent.putExtra("from_widget", true);

		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 6 and an equal
		// intent, so the new one carries the current extras; all six views share this one pending
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_song_title, pendingIntent );
		views.setOnClickPendingIntent(R.id.art, pendingIntent );
		views.setOnClickPendingIntent(R.id.widget_play, pendingIntent );
		views.setOnClickPendingIntent(R.id.widget_pause, pendingIntent );
		views.setOnClickPendingIntent(R.id.widget_next, pendingIntent );
		views.setOnClickPendingIntent(R.id.widget_previous, pendingIntent );

		return views;
	}

}
