/*
 * Keeps a bundled SQLite table, mrrfish, holding each species' personal record weight, bait,
 * location and catch count. copyDatabaseFromAssets must run first: it replaces the on-disk file
 * with the packaged asset unless the existing file reports user_version 5. Each query method opens
 * the file by path, works on it and closes it before returning, so no connection stays open
 * between calls. The synchronized methods serialize this per instance. Numbers are stored as
 * strings and parsed in Java.
 */
package com.game.mrr.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.mrr.gui_helpers.GameNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FishDatabase extends SQLiteOpenHelper {

    private Context context;
    /**
     * It is static yet set by every constructor call, so the newest instance's context decides the
     * path that all instances use.
     */
    private static String DB_PATH;
    /**
     * Holds only the handle most recently opened by a method, and each method closes it before
     * returning.
     */
    private SQLiteDatabase database;


    public FishDatabase(Context context) {
        // Version 5 here must agree with the user_version check in isDatabaseValid.
        super(context, "mrr.db", null, 5);
        this.context = context;
        FishDatabase.DB_PATH = context.getDatabasePath("mrr.db").getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * True only when the file exists, opens and reports user_version 5. An open failure counts as
     * invalid, and the handle is closed in either case.
     */
    private boolean isDatabaseValid() {
        boolean result = false;
        try {
            File file = new File(FishDatabase.DB_PATH);
            if (!file.exists()) {
                return false;
            }
            database = SQLiteDatabase.openDatabase(FishDatabase.DB_PATH, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null && database.getVersion() == 5) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (database != null) {
            database.close();
        }
        AppLog.logInfo(FishDatabase.class.getSimpleName(), "CHECK DB RESULT:" + String.valueOf(result));
        return result;
    }


    /**
     * Returns true only for a new personal record. With a stored record of 1200, weight 1500
     * writes 1500, the bait and location, and raises the count by one, returning true; weight 900
     * only raises the count. An unknown name changes nothing, and a parse or database error shows
     * a toast; both return false.
     */
    public synchronized boolean updateFishRecord(String name, String bait, String loc, int weight) {
        boolean result = false;
        Cursor cursor = null;

        try {

            database = SQLiteDatabase.openDatabase(FishDatabase.DB_PATH, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // The single comma-joined column string goes straight into the SELECT list, so both
            // columns are fetched.
            cursor = database.query("mrrfish", new String[]{"fishrecords,fishcount"}, "fishname=?",
                    new String[]{name}, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues values = new ContentValues();
                if (Integer.parseInt(cursor.getString(cursor.
                        getColumnIndex("fishrecords"))) < weight) {
                    values.put("fishrecords", String.valueOf(weight));
                    values.put("fishbait", bait);
                    values.put("fishloc", loc);
                    result = true;
                }
                values.put("fishcount", String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("fishcount")))+1));
                database.update("mrrfish", values, "fishname=?", new String[]{name});
            }
        } catch (Exception e) {
            GameNotifier.showToast(context, "Ошибка проверки рыбы на личный рекорд", 1000);
        }

        if (database != null) {
            database.close();
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public synchronized void resetFishRecords() {
        try {
            database = SQLiteDatabase.openDatabase(FishDatabase.DB_PATH, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            ContentValues values = new ContentValues();
            values.put("fishrecords", "0");
            values.put("fishbait", "");
            values.put("fishloc", "");
            values.put("fishcount", "0");
            // A null where clause updates every row; the empty argument array has no placeholders
            // to bind.
            database.update("mrrfish", values, null, new String[]{});
        } catch (Exception e) {
            AppLog.logError(this.getClass().getSimpleName(), "Error clear DB", e);
        }

        if (database != null) {
            database.close();
        }
    }

    public synchronized void copyDatabaseFromAssets() {
        if (isDatabaseValid()) {
            return;
        }
        try {

            File file = new File(FishDatabase.DB_PATH);
            // For a missing file, opening through the helper first creates the file and its
            // directory, so the FileOutputStream below has a path to write to.
            if (!file.exists()) {
                this.getReadableDatabase();
                this.close();
            }

            InputStream inputStream = context.getAssets().open("mrr.db");
            // Overwrites the existing file byte for byte, copying 512-byte chunks until read
            // returns a non-positive count.
            OutputStream outputStream = new FileOutputStream(FishDatabase.DB_PATH);

            byte[] buffer = new byte[512];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();
            AppLog.logInfo(this.getClass().getSimpleName(),"COPY DB FROM APK");
        } catch (Exception e) {
            AppLog.logError(this.getClass().getSimpleName(), "COPY DB FROM APK", e);
        }

        this.close();
    }

    /**
     * Returns {description, image} for the named fish, or null when no row matches or the lookup
     * fails.
     */
    public synchronized String[] getFishDescription(String fishname) {

        String[] result = null;

        Cursor cursor = null;

        try {

            database = SQLiteDatabase.openDatabase(FishDatabase.DB_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = database.query("mrrfish", new String[]{"fishdescription,fishimage"}, "fishname=?",
                    new String[]{fishname}, null, null, null);

            if (cursor.getCount() > 0) {
                result = new String[2];
                cursor.moveToFirst();
                result[0] = cursor.getString(cursor.getColumnIndex("fishdescription"));
                result[1] = cursor.getString(cursor.getColumnIndex("fishimage"));
            }

        } catch (Exception e) {
            GameNotifier.showToast(this.context, "Невозможно получить описание рыбы", 1000);
        }
        if (database != null) {
            database.close();
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Never returns null: on error a toast is shown and any rows read before the failure come back
     * unsorted.
     */
    public synchronized List<String[]> getAllFishRecords() {

        List<String[]> result = new ArrayList<>();

        Cursor cursor = null;

        try {

            database = SQLiteDatabase.openDatabase(FishDatabase.DB_PATH, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Only species with a nonzero record are listed, and each entry is {name, record,
            // bait, location, count}.
            cursor = database.query("mrrfish", new String[]{"fishname,fishrecords,fishbait,fishloc,fishcount"}, "fishrecords<>0",
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    String fishName = cursor.getString(cursor.getColumnIndex("fishname"));
                    String fishRecords = cursor.getString(cursor.getColumnIndex("fishrecords"));
                    String fishBait = cursor.getString(cursor.getColumnIndex("fishbait"));
                    String fishLoc = cursor.getString(cursor.getColumnIndex("fishloc"));
                    String fishCount = cursor.getString(cursor.getColumnIndex("fishcount"));
                    result.add(new String[]{fishName, fishRecords, fishBait, fishLoc, fishCount});
                } while (cursor.moveToNext());
            }


            // Sorts by name with String.compareTo, which orders by char code and is
            // case-sensitive.
            Collections.sort(result, new Comparator<String[]>() {
                @Override
                public int compare(String[] x, String[] y) {
                    return x[0].compareTo(y[0]);
                }
            });

        } catch (Exception e) {
            GameNotifier.showToast(this.context, "Ошибка чтения рекордов", 1000);
        }

        if (database != null) {
            database.close();
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

}
