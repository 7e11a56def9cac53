/*
 * A Runnable that fills the shared GeneralProperties with the package name, app version, SDK
 * level, model and manufacturer, then persists a JSON snapshot of the whole map through
 * SupersonicUtils.
 */
package com.supersonic.mediationsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.supersonic.mediationsdk.sdk.GeneralProperties;

/**
 * Collects the app's and device's general properties and saves them for the next run's start().
 */
public class GeneralPropertiesWorker implements Runnable {
    private Context mContext;

    public GeneralPropertiesWorker(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        GeneralProperties properties = GeneralProperties.getProperties();
        properties.putKey("bundleId", mContext.getPackageName());
        try {
            // If the package lookup fails, appVersion stays as it was in the shared map, and the
            // remaining keys are still collected.
            properties.putKey("appVersion", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        properties.putKey("osVersion", Build.VERSION.SDK_INT);
        properties.putKey("deviceModel", Build.MODEL);
        properties.putKey("deviceOEM", Build.MANUFACTURER);
        SupersonicUtils.saveGeneralProperties(mContext, properties.toJSON());
    }
}
