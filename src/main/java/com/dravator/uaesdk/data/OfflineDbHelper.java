/*
 * Opens the app's local SQLite database through SQLiteOpenHelper, with one shared helper per
 * process handed out by getInstance. onCreate builds all three tables for a new install. onUpgrade
 * adds the tables introduced after versions 1 and 2, so upgraded and new databases end up with the
 * same schema. CertificateStore reads and writes certi_auto through this helper.
 */
package com.dravator.uaesdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the old stored version on the
     * next open. A new table therefore needs both an onCreate statement and a matching onUpgrade
     * block.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "MSwipeOflineData.db";
    /**
     * Locked by getInstance together with the class monitor. A String literal is interned, so any
     * code that locks on the same literal shares this monitor.
     */
    public static String lock = "dblock";
    private static OfflineDbHelper instance;
    Context context = null;
    /**
     * Shared by onCreate and the version-2 upgrade step, so both create the same certi_auto
     * layout. SQLite does not enforce the varchar lengths.
     */
    String createCertiTableSql = "create table certi_auto(sr_no integer primary key autoincrement, kydmnm varchar(5000),kycrdt varchar(5000));";

    private OfflineDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The helper keeps the first context it is given; later calls return the same helper and
     * ignore their argument.
     */
    public static synchronized OfflineDbHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new OfflineDbHelper(context);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the autoincrement key is text, so amounts, dates and card digits are
        // stored as strings.
        String sql = "create table offlinetrxdetails("
                + "trx_id integer primary key autoincrement, "
                + "userId varchar(250), "
                + "referenceId varchar(250), "
                + "sessiontoken varchar(250), "
                + "status varchar(250), "
                + "status_message varchar(250), "
                + "trx_type varchar(250), "
                + " total_amount varchar(250), "
                + "card_type varchar(250), "
                + "trx_date varchar(250), "
                + "first_six_digits varchar(250), "
                + "last_four_digits varchar(250), "
                + "pt_data varchar(250), "
                + "pn_data varchar(250), "
                + "tv_data varchar(250),"
                + "fielda varchar(250), "
                + "fieldb varchar(250),"
                + "fieldc varchar(250), "
                + "fieldd varchar(250), "
                + "fielde varchar(250),"
                + "fieldf varchar(250), "
                + "fieldg varchar(250),"
                + "fieldh varchar(250), "
                + "fieldi varchar(250), "
                + "fieldj varchar(250),"
                + "extraa varchar(250),"
                + "extrab varchar(250),"
                + "extrac varchar(250),"
                + "extrad varchar(250),"
                + "extrae varchar(250),"
                + "extraf varchar(250),"
                + "extrag varchar(250),"
                + "extrah varchar(250),"
                + "extrai varchar(250),"
                + "extraj varchar(250));";
        db.execSQL(sql);
        // Must stay identical to the copy in onUpgrade, which builds the same table for databases
        // at version 1.
        String sql2 = "create table emitenure ("
                + "tenure integer DEFAULT 0, "
                + "bank_name varchar(100), "
                + "bank_emi_code varchar(100), "
                + "emi_rate varchar(100), "
                + "payable_amt varchar(100), "
                + "emi_amt varchar(100), "
                + "cash_back_rate varchar(100), "
                + "cash_back_amt varchar(100), "
                + "item_file_name varchar(100), "
                + "minAmount varchar(100), "
                + "maxAmount varchar(100), "
                + "extraone varchar(5000), "
                + "extratwo varchar(5000), "
                + "extrathree varchar(5000), "
                + "extrafour varchar(5000), "
                + "extrafive varchar(5000), "
                + "extrasix varchar(5000), "
                + "extratseven varchar(5000), "
                + "extraeight varchar(5000), "
                + "extranine varchar(5000), "
                + "extraten varchar(5000));";
        db.execSQL(sql2);
        db.execSQL(createCertiTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps run cumulatively: a database at version 1 gets both emitenure and certi_auto,
        // and one at version 2 gets only certi_auto. No step creates offlinetrxdetails, which only
        // onCreate builds.
        if (oldVersion <= 1) {
            String sql2 = "create table emitenure ("
                    + "tenure integer DEFAULT 0, "
                    + "bank_name varchar(100), "
                    + "bank_emi_code varchar(100), "
                    + "emi_rate varchar(100), "
                    + "payable_amt varchar(100), "
                    + "emi_amt varchar(100), "
                    + "cash_back_rate varchar(100), "
                    + "cash_back_amt varchar(100), "
                    + "item_file_name varchar(100), "
                    + "minAmount varchar(100), "
                    + "maxAmount varchar(100), "
                    + "extraone varchar(5000), "
                    + "extratwo varchar(5000), "
                    + "extrathree varchar(5000), "
                    + "extrafour varchar(5000), "
                    + "extrafive varchar(5000), "
                    + "extrasix varchar(5000), "
                    + "extratseven varchar(5000), "
                    + "extraeight varchar(5000), "
                    + "extranine varchar(5000), "
                    + "extraten varchar(5000));";
            db.execSQL(sql2);
        }
        if (oldVersion <= 2) {
            db.execSQL(createCertiTableSql);
        }
    }

}
