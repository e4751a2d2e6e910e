/*
 * Keeps a static reference to the running application, so Kotlin code can reach the Dagger
 * component and showToast, and builds that component in onCreate before any activity runs.
 */
package com.weldaza.app.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The application: builds the Dagger component and holds the group that a link opened the app
 * with, which MainActivity reads once.
 */
public class EverIdApp extends Application {

    public static EverIdApp appInstance;

    public static boolean isOpenWithPlayStore = false;
    public static int groupId = 0;
    public static String groupType = "";
    public static String title = "";

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        // AppModule gets the application, which serves as the context of its preferences.
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * False when there is no connectivity service, no active network, or an active network that is
     * not connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
