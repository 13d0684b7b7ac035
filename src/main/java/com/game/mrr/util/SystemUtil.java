/*
 * Reads a one-time dump of the device log and checks network connectivity.
 */
package com.game.mrr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.mrr.gui_helpers.GameNotifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SystemUtil {

    public static String readLogcat(Context context) {
        // -d makes logcat print the current buffer and exit, so the read loop below ends; -v time
        // puts a timestamp on each line.
        String[] command = new String[]{"logcat", "-v", "time", "-d"};
        // This placeholder is returned when the output cannot be read, while a failed exec returns
        // null after a toast.
        String result = "данных нет";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            GameNotifier.showToast(context, "Logcat read error", 3000);
            e.printStackTrace();
            return null;
        }
        BufferedReader reader;
        StringBuilder builder;
        String separator;
        String line;

        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            builder = new StringBuilder();
            separator = System.getProperty("line.separator");
            // Lines are rejoined with the platform separator, so the result ends with one after
            // the last line.
            while ((line = reader.readLine()) != null) {
                builder.append(line).append(separator);
            }
            // result is replaced only after the loop completes, so an exception partway through
            // leaves the placeholder.
            result = builder.toString();
        } catch (Throwable t) {
            try {
                reader.close();
            } catch (Throwable ignored) {
            }
            // Errors propagate after the reader is closed; exceptions return what was read so far
            if (t instanceof Error) {
                throw (Error) t;
            }
            t.printStackTrace();
            return result;
        }

        try {
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, getActiveNetworkInfo returns null, which counts as offline; a
        // network that exists but is not connected also gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

}
