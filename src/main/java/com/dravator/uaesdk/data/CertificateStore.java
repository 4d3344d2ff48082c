/*
 * Saves and loads certificate strings in the certi_auto table of the OfflineDbHelper database.
 * Each value is encrypted with MessageUtil before insert and decrypted on read. insertCertificate
 * deletes any row with the same kydmnm first, so it keeps one row per key. getCertificate returns
 * the decrypted text, or "" when nothing is found.
 */
package com.dravator.uaesdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravator.uaesdk.util.Logger;
import com.dravator.uaesdk.util.MessageUtil;

public class CertificateStore {
    OfflineDbHelper dbHelper = null;
    Context context;
    SQLiteDatabase database;

    public CertificateStore(Context context) {
        this.context = context;
        dbHelper = OfflineDbHelper.getInstance(context);
    }

    /**
     * When several rows match, the loop keeps the last row's kycrdt. Returns "" when no row
     * matches or the query throws, null when decryption throws, and a stored null as it is.
     */
    public String getCertificate(String kydmnm) {
        String kycrdt = "";
        String out = null;
        Cursor cursor = null;
        try {

            database = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM certi_auto where kydmnm = ?";
            cursor = database.rawQuery(sql, new String[]{kydmnm});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int i = cursor.getColumnIndex("kycrdt");
                    if (i != -1)
                        kycrdt = cursor.getString(i);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (kycrdt != null && kycrdt.length() != 0) {
            try {
                out = MessageUtil.decrypt(kycrdt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            out = kycrdt;
        }
        return out;
    }

    /**
     * If encrypt throws, kycrdt stays "", and an empty value is still inserted after the old row
     * has been deleted. Returns true only when insert yields a row id, since SQLiteDatabase.insert
     * returns -1 on failure.
     */
    public boolean insertCertificate(String mode, String cerdt) {
        String kycrdt = "";
        boolean error = false;
        try {
            kycrdt = MessageUtil.encrypt(cerdt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteCertificate(mode);
        long result = -1;
        try {
            database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("kydmnm", mode);
            values.put("kycrdt", kycrdt);
            result = database.insert("certi_auto", null, values);
        } catch (Exception e) {
            Logger.log("MSWIPE_SDK", e, true, true);
            e.printStackTrace();
        } finally {
            error = result == -1;
        }
        return !error;
    }

    /**
     * Removes every row whose kydmnm equals the argument; any error is printed and swallowed.
     */
    public void deleteCertificate(String agentCode) {
        try {
            database = dbHelper.getWritableDatabase();
            database.execSQL("DELETE FROM certi_auto WHERE kydmnm = ?", new Object[]{agentCode});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
