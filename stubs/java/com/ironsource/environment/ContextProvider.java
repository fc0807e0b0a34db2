// Stand-in for the IronSource SDK's context holder (an outside SDK not built here): it keeps the
// current Activity and the application Context for the IronSource code.
package com.ironsource.environment;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private Context appContext;

    public static ContextProvider getInstance() {
        return instance;
    }

    /** The activity is held weakly so a finished screen is not leaked. */
    public void updateActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getCurrentActiveActivity() {
        return activity.get();
    }

    public void updateAppContext(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The context from updateAppContext, else the current activity's; null if neither is set. */
    public Context getApplicationContext() {
        if (appContext != null) return appContext;
        Activity current = activity.get();
        return current != null ? current.getApplicationContext() : null;
    }
}
