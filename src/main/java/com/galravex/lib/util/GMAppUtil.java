/*
 * Tracks foreground state by counting the started activities of one Application. watchForeground
 * must be called before isForeground means anything, and until then the flag keeps its initial
 * true.
 */
package com.galravex.lib.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether the game is in front, kept from the app's activity lifecycle once the SDK holds a
 * context.
 */
public class GMAppUtil {
    public static boolean isForeground = true;

    /**
     * Activities between onStart and onStop; a positive count means some screen is visible.
     */
    private static int started;
    private static Application watched;

    public static void watchForeground(Application app) {
        // Repeat calls with the same Application return here, so the callbacks are not registered
        // twice and each start is not counted twice.
        if (watched == app) {
            return;
        }
        watched = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                isForeground = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0, so a stop without a seen start, e.g. for an activity started
                // before registration, cannot drive the count negative.
                started = Math.max(0, started - 1);
                isForeground = started > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
