/*
 * Maps PuddingHistoryCache entities to a SQLite table for greenDAO. It creates and drops the
 * table, binds entity fields into insert and update statements, and builds or refills entities
 * from cursor rows. Three numberings must stay aligned: the column order in createTable, the
 * Properties ordinals, and the cursor offsets, with bind indexes one higher. recordId is the
 * AUTOINCREMENT key, and it is copied back into the entity after each insert. Entities attached by
 * this DAO receive its session.
 */
package com.minonix.pudding.puddinghistory.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUDDING_HISTORY_CACHE".
*/
public class PuddingHistoryCacheDao extends AbstractDao<PuddingHistoryCache, Long> {

    /**
     * The table name is quoted in the SQL below and must match this value.
     */
    public static final String TABLENAME = "PUDDING_HISTORY_CACHE";

    /**
     * Properties of entity PuddingHistoryCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "RECORD_ID");
        public final static Property HistroryId = new Property(1, Long.class, "histroryId", false, "HISTRORY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ResId = new Property(3, Integer.class, "resId", false, "RES_ID");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property CurrentLength = new Property(5, Integer.class, "currentLength", false, "CURRENT_LENGTH");
        public final static Property Length = new Property(6, Integer.class, "length", false, "LENGTH");
        public final static Property Resdb = new Property(7, String.class, "resdb", false, "RESDB");
        public final static Property Available = new Property(8, Integer.class, "available", false, "AVAILABLE");
        public final static Property AlbumId = new Property(9, Integer.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumImg = new Property(10, String.class, "albumImg", false, "ALBUM_IMG");
        public final static Property FavoriteId = new Property(11, Integer.class, "favoriteId", false, "FAVORITE_ID");
        public final static Property Favable = new Property(12, Boolean.class, "favable", false, "FAVABLE");
    };

    /**
     * This is null when the one-argument constructor is used. Entities attached by such a DAO then
     * receive a null session, and their delete, update and refresh throw.
     */
    private DaoSession daoSession;


    public PuddingHistoryCacheDao(DaoConfig config) {
        super(config);
    }
    
    public PuddingHistoryCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUDDING_HISTORY_CACHE' (" + //
                "'RECORD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: recordId
                "'HISTRORY_ID' INTEGER," + // 1: histroryId
                "'NAME' TEXT," + // 2: name
                "'RES_ID' INTEGER," + // 3: resId
                "'TIME' INTEGER," + // 4: time
                "'CURRENT_LENGTH' INTEGER," + // 5: currentLength
                "'LENGTH' INTEGER," + // 6: length
                "'RESDB' TEXT," + // 7: resdb
                "'AVAILABLE' INTEGER," + // 8: available
                "'ALBUM_ID' INTEGER," + // 9: albumId
                "'ALBUM_IMG' TEXT," + // 10: albumImg
                "'FAVORITE_ID' INTEGER," + // 11: favoriteId
                "'FAVABLE' INTEGER);"); // 12: favable
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUDDING_HISTORY_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PuddingHistoryCache entity) {
        // The statement is reused between entities, so clearing first ensures that a null field is
        // written as NULL rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            // An unbound key on insert lets SQLite pick the next AUTOINCREMENT value; on update
            // this position holds the row's key.
            stmt.bindLong(1, recordId);
        }
 
        Long histroryId = entity.getHistroryId();
        if (histroryId != null) {
            stmt.bindLong(2, histroryId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer resId = entity.getResId();
        if (resId != null) {
            stmt.bindLong(4, resId);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
 
        Integer currentLength = entity.getCurrentLength();
        if (currentLength != null) {
            stmt.bindLong(6, currentLength);
        }
 
        Integer length = entity.getLength();
        if (length != null) {
            stmt.bindLong(7, length);
        }
 
        String resdb = entity.getResdb();
        if (resdb != null) {
            stmt.bindString(8, resdb);
        }
 
        Integer available = entity.getAvailable();
        if (available != null) {
            stmt.bindLong(9, available);
        }
 
        Integer albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(10, albumId);
        }
 
        String albumImg = entity.getAlbumImg();
        if (albumImg != null) {
            stmt.bindString(11, albumImg);
        }
 
        Integer favoriteId = entity.getFavoriteId();
        if (favoriteId != null) {
            stmt.bindLong(12, favoriteId);
        }
 
        Boolean favable = entity.getFavable();
        if (favable != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            stmt.bindLong(13, favable ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(PuddingHistoryCache entity) {
        // The base call runs first; the entity is then handed this DAO's session so its active
        // operations reach the database.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows reading when this entity's columns do not start at cursor column 0. A
        // NULL key column returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PuddingHistoryCache readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, because Cursor getters would turn
        // SQL NULL into 0 or an empty value instead of null.
        PuddingHistoryCache entity = new PuddingHistoryCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // histroryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // resId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // currentLength
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // length
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // resdb
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // available
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // albumId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // albumImg
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // favoriteId
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // favable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PuddingHistoryCache entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHistroryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCurrentLength(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLength(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setResdb(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvailable(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAlbumId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setAlbumImg(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFavoriteId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // Any nonzero stored value reads as true, so both 1 and 5 give true, while 0 gives false.
        entity.setFavable(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PuddingHistoryCache entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid equals the key, so the inserted row's
        // rowid becomes recordId.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PuddingHistoryCache entity) {
        // A null entity gives a null key rather than throwing; an entity that has not been
        // inserted also gives null.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean isEntityUpdateable() {
        // Returning true allows AbstractDao update operations on this table.
        return true;
    }
    
}
