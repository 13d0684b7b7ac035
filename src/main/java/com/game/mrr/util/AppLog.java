/*
 * Writes tagged messages to the Android log, and builds and shares a diagnostic report. When
 * enabled is false, tags and text are XOR-masked instead of being dropped. sendLogByEmail gathers
 * package, device and memory details plus a logcat dump on an AsyncTask worker thread. It writes
 * them masked to a file and opens a share chooser, attaching the file or falling back to the plain
 * logcat text.
 */
package com.game.mrr.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.game.mrr.BaseGameActivity;
import com.game.mrr.PlayerState;
import com.game.mrr.callbacks.ThrowingConsumer;
import com.game.mrr.gui_helpers.GameNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class AppLog {

    /**
     * When true, log text goes out readable behind a marker prefix; when false it is masked, not
     * suppressed. Within this class only disable writes it, and nothing here sets it back.
     */
    public static boolean enabled = true;

    static {
        // Runs once at class load: builds a WorkerHandle from a callback that ignores every value
        // and the shared BackgroundExecutor, keeping no reference to it.
        new WorkerHandle<String>(new NoOpCallback(),
                BackgroundExecutor.getInstance(), 1);
    }

    public static void setup() {
    }

    public static void disable() {
        enabled = false;
    }

    public static void logWarning(String prefix, String message) {
    }

    /**
     * Always writes at error level, since enabled only picks the format. The masking branch uses
     * key 5 on both tag and text, so a null prefix or message there makes XorCipher throw.
     */
    public static void logError(String prefix, String message, Exception e) {
        if (enabled) {
            prefix = "######_" + prefix;
        } else {
            prefix = "******_" + XorCipher.xorEncode(prefix, 5);
            message = XorCipher.xorEncode(message, 5);
        }
        Log.e(prefix, message, e);
    }

    public static void logInfo(String prefix, String message) {
        if (enabled) {
            prefix = "######_" + prefix;
        } else {
            prefix = "******_" + XorCipher.xorEncode(prefix, 5);
            message = XorCipher.xorEncode(message, 5);
        }
    }

    public static void sendLogByEmail(Context context) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // AsyncTask splits the work: the wait dialog is shown before and hidden after on the UI
        // thread, while collecting, writing and launching the chooser run in doInBackground. For a
        // context that is not a BaseGameActivity, the cast failure is swallowed and no dialog
        // appears.
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    ((BaseGameActivity) context).showWaitDialogNow("Создание лога приложения");
                } catch (Exception e) {
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                // readLogcat returns null when logcat cannot be started, and appending null to the
                // StringBuilder later writes the text null.
                String logcat = SystemUtil.readLogcat(context);

                StringBuilder info = new StringBuilder();

                try {

                    String NEW_LINE = System.getProperty("line.separator");

                    // getPackageInfo is the first call here that can throw, so if the own package
                    // is not found, none of the lines below, not even the logcat, reach info.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    Runtime runtime = Runtime.getRuntime();

                    info.append(String.format("USER NAME:%s%s", PlayerState.getPlayerName(), NEW_LINE));

                    info.append(String.format("PACKAGE NAME:%s%s", pInfo.packageName, NEW_LINE));

                    info.append(String.format("PACKAGE VERSION NAME:%s%s", pInfo.versionName, NEW_LINE));

                    info.append(String.format("PACKAGE CODE VERSION:%s%s", String.valueOf(pInfo.versionCode), NEW_LINE));


                    info.append(String.format("OS VERSION:%s%s", System.getProperty("os.version"), NEW_LINE));

                    info.append(String.format("API LEVEL:%s%s", Build.VERSION.SDK_INT, NEW_LINE));

                    info.append(String.format("DEVICE:%s%s", Build.DEVICE, NEW_LINE));

                    info.append(String.format("MODEL:%s%s", Build.MODEL, NEW_LINE));

                    info.append(String.format("PRODUCT:%s%s", Build.PRODUCT, NEW_LINE));

                    info.append(String.format("BRAND:%s%s", Build.BRAND, NEW_LINE));

                    info.append(String.format("DISPLAY:%s%s", Build.DISPLAY, NEW_LINE));

                    info.append(String.format("HARDWARE:%s%s", Build.HARDWARE, NEW_LINE));

                    info.append(String.format("PROCESOR COUNT:%s%s", runtime.availableProcessors(), NEW_LINE));

                    info.append(String.format("FREE MEMORY:%s%s", runtime.freeMemory(), NEW_LINE));

                    info.append(String.format("MAX MEMORY:%s%s", runtime.maxMemory(), NEW_LINE));

                    info.append(String.format("TOTAL MEMORY:%s%s", runtime.totalMemory(), NEW_LINE));

                    info.append(logcat);

                } catch (PackageManager.NameNotFoundException e) {
                }

                File target = null;
                try {
                    // There is one file per player name in the app's Logs folder, and a later run
                    // for the same player overwrites it. Its content is masked with key 6, not the
                    // key 5 used by the log methods.
                    target = new File(context.getExternalFilesDir("Logs"), String.format("MrrLogCat-%s.txt", PlayerState.getPlayerName()));
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(target));
                    outputStreamWriter.write(XorCipher.xorEncode(info.toString(), 6));
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    target = null;
                }

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@mrr-game.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MRR-LOGCAT");
                // The file is attached only if it was written; otherwise the raw, unmasked logcat
                // text goes into the message body.
                if (target != null && target.exists()) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(target));
                } else {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, logcat);
                }
                try {
                    // If no app can handle the chooser, a short toast is shown instead of letting
                    // the exception end the worker thread.
                    context.startActivity(Intent.createChooser(emailIntent, "Отправить лог МРР"));
                } catch (Exception e) {
                    GameNotifier.showToast(context, "Отправка данных не удалась", 1500);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                try {
                    ((BaseGameActivity) context).hideWaitDialog();
                } catch (Exception e) {
                }
            }
        }.execute();
    }


    private static class NoOpCallback implements ThrowingConsumer<String> {
        @Override
        public void accept(String s) {

        }
    }


}
