package com.zalnorio.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's degrees into portrait or landscape and tells the listener when that differs
 * from the previous orientation.
 */
public class OrientationManager extends OrientationEventListener {

    public interface OrientationChangeListener {
        void onOrientationChanged(int newOrientation);
    }

    private OrientationChangeListener listener;
    /**
     * Starts undefined, so the first real reading always reaches the listener unless
     * setPreviousOrientation seeds it.
     */
    private int previousOrientation = Configuration.ORIENTATION_UNDEFINED;

    public OrientationManager(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setOrientationChangedListener(OrientationChangeListener listener) {
        this.listener = listener;
    }

    public void setPreviousOrientation(int previousOrientation) {
        this.previousOrientation = previousOrientation;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Readings taken with no listener set are dropped without updating previousOrientation, so
        // a listener set later still hears the next change.
        if (degrees == ORIENTATION_UNKNOWN || listener == null)
            return;
        // Landscape is 45–134 and 225–314 degrees; 100 gives landscape, 30 or 320 portrait.
        int orientation = (degrees >= 45 && degrees < 135) || (degrees >= 225 && degrees < 315)
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (orientation != previousOrientation) {
            previousOrientation = orientation;
            listener.onOrientationChanged(orientation);
        }
    }
}
