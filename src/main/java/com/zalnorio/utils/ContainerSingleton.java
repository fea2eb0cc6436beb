/*
 * Loads a Google Tag Manager container and gives callers access to it, plus a function-call macro
 * that supplies a country code. getContainer reuses the holder's container when one exists.
 * Otherwise it starts a load on an AsyncTask and polls until that task stores the holder. The two
 * static volatile fields are shared between the calling thread and the background task. The macro
 * callback is registered on the first loaded container, and the availability listener registers it
 * again for each container that later becomes available.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ContainerSingleton {

    /**
     * Holds the last container returned. Both the calling thread and the background task write it.
     */
    private static volatile Container container;

    /**
     * This is volatile so the polling loop in getContainer sees the value the background task
     * writes.
     */
    private static volatile ContainerHolder containerHolder;

    private ContainerSingleton() {
    }

    /**
     * Returns the loaded Tag Manager container. On the first call this blocks the calling thread,
     * polling every 100 ms, until the background task has got the holder; null is returned when
     * the load gave no container.
     */
    public static Container getContainer() {

        // Fast path: once a holder with a container exists, no new load is started.
        if(containerHolder != null && containerHolder.getContainer() != null) {
            container = containerHolder.getContainer();
        } else {
            TagManager tagManager = TagManager.getInstance(DMApplication.getApplication()
                    .getApplicationContext());
            tagManager.setVerboseLoggingEnabled(true);
            // The raw resource is the bundled default container, and the load prefers a saved or
            // network version over it.
            final PendingResult<ContainerHolder> pending =
                    tagManager.loadContainerPreferNonDefault(GTMUtils.CONTAINER_ID,
                            R.raw.gtm_default_container);
            // Clearing the field makes the loop below wait for this load rather than return on an
            // older holder.
            containerHolder = null;
            new AsyncTask<Void, Void, Void>() {
                @Override public Void doInBackground(Void... params) {
                    // This waits at most 2 seconds for the load result.
                    containerHolder = pending.await(2, TimeUnit.SECONDS);
                    container = containerHolder.getContainer();
                    if (container != null) {
                        registerCallbacksForContainer(container);
                    }
                    // Later container refreshes reach ContainerLoadedCallback, which registers the
                    // macro again on the new container.
                    containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
                    return null;
                }

            }.execute();
            // Block until the background task has the holder; a failed load leaves it without a
            // container.
            while(containerHolder == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Read from the holder after the loop, since the field may not have been set when the
            // background task found no container.
            container = containerHolder.getContainer();

        }
        return container;
    }

    /**
     * Answers only the macro named getCountryCode. Any other name gets an empty string.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            if ("getCountryCode".equals(name)) {
                return getCountryCode();
            } else {
                return "";
            }
        }
    }

    /**
     * Uses the SIM's country, upper-cased, whenever the TelephonyManager returns a non-null value.
     * Only when the service or that value is null does it use the configured locale's country.
     */
    public static String getCountryCode() {
        Context context = DMApplication.getApplication().getApplicationContext();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;
        if (tm != null && tm.getSimCountryIso() != null) {
            countryCode = tm.getSimCountryIso().toUpperCase(Locale.getDefault());
        } else {
            Locale loc = context.getResources().getConfiguration().locale;
            countryCode = loc.getCountry();
        }
        // Null or empty results both become "", so callers never receive null.
        if (countryCode == null || countryCode.length() <= 0) {
            countryCode = "";
        }
        return countryCode;
    }

    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // Register the macro callbacks on each container that becomes available.
            registerCallbacksForContainer(containerHolder.getContainer());
        }
    }

    /**
     * Container macros that call the function named getCountryCode are routed to
     * CustomMacroCallback.
     */
    public static void registerCallbacksForContainer(Container container) {
        container.registerFunctionCallMacroCallback("getCountryCode", new CustomMacroCallback());
    }
}
