/*
 * Static network helpers. apiUrl swaps a url's scheme and host for a configured base.
 * isNetworkConnected reports whether any network listed by ConnectivityManager is in CONNECTED
 * state. checkNetworkAndWarn does the same check and also shows a blocking alert dialog when no
 * network is connected.
 */
package com.meldaro.onmyoji_voice.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldaro.onmyoujivoice.R;

public class NetworkUtils {

    /**
     * Points an API url at the server that the system property api.base names (e.g.
     * http://127.0.0.1:8080), keeping its path and query; without that property the url stays.
     */
    public static String apiUrl(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // Keeps everything from the first slash after the host. For an https url, indexOf("://")
        // is 5, so the search for '/' starts at index 8, past the scheme's slashes, and the kept
        // suffix is the path plus query. The url must contain "://" and a slash after the host.
        return base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    /**
     * 检查是否连接到网络
     */
    public static boolean isNetworkConnected(Activity activity) {

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        // Returns true at the first CONNECTED entry. A null or empty array falls through to false.
        NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
        if (networks != null && networks.length > 0) {
            for (int i = 0; i < networks.length; i++) {
                // 判断当前网络状态是否为连接状态
                System.out.println(i + "===状态===" + networks[i].getState());
                System.out.println(i + "===类型===" + networks[i].getTypeName());
                if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkNetworkAndWarn(Activity activity) {
        boolean isConnected = isNetworkConnected(activity);
        if (!isConnected) {
            // The dialog can't be closed by back or by an outside tap, only by its single positive
            // button. That button's null listener just closes the dialog.
            new AlertDialog.Builder(activity).setTitle(R.string.warning)
                    .setMessage(R.string.noNet)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_error)
                    .setPositiveButton(R.string.know, null).show();
        }
        return isConnected;
    }
}
