package com.zalnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.zalnorio.views.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerAppWidgetProviderTest {

    @Test
    public void theHomeScreenWidgetOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher finds the widget in the manifest and reads its info.
        ActivityInfo widget = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
        // The receiver's meta-data names the widget info XML resource.
        XmlResourceParser info = app.getResources().getXml(widget.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the document start so the parser rests on the first element, the provider.
        while (info.next() != XmlResourceParser.START_TAG)
            ;
        // 0 is the fallback for a missing attribute, so a missing initialLayout fails here.
        assertEquals(R.layout.appwidget_provider_layout,
                info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

        // Robolectric's AppWidgetManager drops updates sent by provider name, so this one keeps them as the launcher does.
        final RemoteViews[] shown = new RemoteViews[1];
        AppWidgetManager launcher = new AppWidgetManager(app, null) {
            @Override
            public void updateAppWidget(ComponentName provider, RemoteViews views) {
                shown[0] = views;
            }
        };
        ((AppWidgetProvider) Class.forName(widget.name).newInstance()).onUpdate(app, launcher, new int[]{1});
        // Inflates the views the provider sent and taps play, which must start an activity.
        shown[0].apply(app, new FrameLayout(app)).findViewById(R.id.widget_play).performClick();

        // Starts Home with the intent the tap fired, so the test follows the real launch path.
        Home home = Host.startHome(shadowOf(app).getNextStartedActivity());
        assertTrue(home.getFragBrowser().getView().isShown());
    }
}
