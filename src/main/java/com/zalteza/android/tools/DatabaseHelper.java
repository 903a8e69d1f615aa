package com.zalteza.android.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteza.android.base.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String TAG = "KcDatabaseHelper";

    private String createSql;
    private String tableName;

    protected DatabaseHelper() {
        super(null, null, null, 1); // 内存数据库，版本至少为1
    }

    public DatabaseHelper(Context context, String tableName, String createSql) {
        super(context, tableName + ".db", null, 1);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            AppLog.debug(TAG, "creat msql=" + createSql);
            db.execSQL(createSql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.debug(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);
        if (newVersion > oldVersion) {
            try {
                AppLog.debug(TAG, "onUpgrade....mtable=" + tableName);
                db.execSQL("DROP TABLE " + tableName);

                AppLog.debug(TAG, "onUpgrade....mtable=kccallrecord");
                db.execSQL("DROP TABLE kccallrecord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCreate(db);
    }
}
