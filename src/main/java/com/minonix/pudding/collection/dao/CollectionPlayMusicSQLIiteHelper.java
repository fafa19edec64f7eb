package com.minonix.pudding.collection.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.minonix.pudding.collection.dao.PlayMusicCollectionDao.Properties;

import java.util.HashSet;
import java.util.Set;

import de.greenrobot.dao.Property;

/**
 * Opens the collection database. An upgrade from a version up to
 * CollectionPlayMusicManager.OLD_DATABASE_NEAR_VERSION keeps the saved rows and only adds the
 * columns they lack, so those rows have no VERSION and count as old data
 * (CollectionPlayMusicManager.isHasOldData/deleteOldData). Any other upgrade starts a new table.
 */
public class CollectionPlayMusicSQLIiteHelper extends DaoMaster.OpenHelper {

    private static final Property[] COLUMNS = {Properties.PlayId, Properties.Id, Properties.Pid, Properties.Act,
            Properties.Title, Properties.Description, Properties.Thumb, Properties.Url, Properties.PlayType,
            Properties.CatetoryName, Properties.Userid, Properties.Masterid, Properties.Length, Properties.Available,
            Properties.Version, Properties.Favoriteid, Properties.Resdb};

    public CollectionPlayMusicSQLIiteHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > CollectionPlayMusicManager.OLD_DATABASE_NEAR_VERSION) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
            return;
        }
        DaoMaster.createAllTables(db, true);
        Set<String> present = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info('" + PlayMusicCollectionDao.TABLENAME + "')", null);
        try {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (Property column : COLUMNS) {
            if (!present.contains(column.columnName)) {
                String type = column.type == String.class ? "TEXT" : "INTEGER";
                db.execSQL("ALTER TABLE '" + PlayMusicCollectionDao.TABLENAME + "' ADD COLUMN '"
                        + column.columnName + "' " + type);
            }
        }
    }

}
