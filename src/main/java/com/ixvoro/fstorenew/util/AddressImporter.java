package com.ixvoro.fstorenew.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.address.Address;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.db.AddressDBHelper;
import com.ixvoro.fstorenew.db.DBConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the two address libraries from assets/address.txt (one street per line: province, city,
 * county and street separated by tabs): the app's greenDAO "Address" database, and the
 * sd card database (DBConstant.getDataBasePath()) read in group-buying mode.
 */
public class AddressImporter {

    private static final String ADDRESS_FILE = "address.txt";

    private static boolean copying = false;

    /**
     * Replaces the rows of the greenDAO database and records address version 1, so the next start
     * skips the import.
     */
    public static void loadAddressFromAssets(Context context) {
        List<Address> addresses = new ArrayList<>();
        for (String[] row : readRows(context)) {
            addresses.add(new Address(null, row[0], row[1], row[2], row[3]));
        }
        AddressDBHelper.getInstance().clearAddress();
        AddressDBHelper.getInstance().insertAllAddress(addresses);
        LocalCache.getInstance().setAppVersion(1);
    }

    /**
     * Writes the sd card database on a background thread unless it exists or is being written.
     */
    public static synchronized void copyDatabaseInBackground(final Context context) {
        if (copying || isDatabaseReady()) {
            return;
        }
        copying = true;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    copyDatabase(context.getApplicationContext());
                } finally {
                    synchronized (AddressImporter.class) {
                        copying = false;
                    }
                }
            }
        }).start();
    }

    /**
     * The file appears only once completely written (it is written under another name first).
     */
    public static boolean isDatabaseReady() {
        return new File(DBConstant.getDataBasePath()).exists();
    }

    private static void copyDatabase(Context context) {
        File target = new File(DBConstant.getDataBasePath());
        File temp = new File(target.getPath() + ".tmp");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        temp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
        try {
            db.execSQL("CREATE TABLE ADDRESS (" + DBConstant.PROVINCE + " TEXT, " + DBConstant.CITY + " TEXT, "
                    + DBConstant.COUNTY + " TEXT, " + DBConstant.STREET + " TEXT)");
            db.beginTransaction();
            try {
                for (String[] row : readRows(context)) {
                    db.execSQL("INSERT INTO ADDRESS VALUES (?, ?, ?, ?)", row);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
        temp.renameTo(target);
    }

    private static List<String[]> readRows(Context context) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(ADDRESS_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split("\t");
                if (row.length == 4) {
                    rows.add(row);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rows;
    }
}
