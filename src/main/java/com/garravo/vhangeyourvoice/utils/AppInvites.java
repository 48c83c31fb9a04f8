package com.garravo.vhangeyourvoice.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.garravo.vhangeyourvoice.R;

public class AppInvites {

    /**
     * Opens the app when it is installed; else its store page, in the store app or on the web.
     */
    public static void openApp(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Whether an invitation can be sent now: the device must be online, else the connection error
     * is shown.
     */
    public static boolean sendInvite(Activity activity, int requestCode) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();

        if (network == null || !network.isConnected()) {
            DialogHelper.createDialog(activity, null, activity.getString(R.string.error_connecting_server) + "\n\n" + activity.getString(R.string.try_again_later)).show();
            return false;
        }

        return true;
    }
}
