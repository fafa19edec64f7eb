/*
 * Stores the user's collected play items in a SQLite database opened through a greenDAO DaoMaster
 * and DaoSession; rows with act "leaf" are single tracks and rows with act "tag" are albums. A
 * lazily created singleton opens the writable database once and keeps the session for every later
 * call. List queries load every row and then filter in memory to the logged-in user through
 * isCurrentData, while deletes and title lookups run raw selections on the PLAY_MUSIC_COLLECTION
 * table. Replacing a list first deletes the user's rows of that kind, then inserts at most 20
 * entries, each stamped version 3; rows with no version count as old data that can be detected and
 * purged.
 */
package com.minonix.pudding.collection.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.util.AccountUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionPlayMusicManager {
    public static final int OLD_DATABASE_NEAR_VERSION = 2;
    /**
     * Volatile makes a thread that skips the lock in getInstance see a fully constructed manager.
     */
    private static volatile CollectionPlayMusicManager instance;
    public CollectionPlayMusicSQLIiteHelper mHelper;
    public SQLiteDatabase mDb;
    public DaoMaster mDaoMaster;
    public DaoSession mDaoSession;

    /**
     * The first null check avoids locking once the instance exists, and the second, inside the
     * lock, stops two threads that both saw null from each building a manager. Only the context
     * from the first call is used; contexts passed later are ignored.
     */
    public static CollectionPlayMusicManager getInstance(Context context) {
        if (instance == null)
            synchronized (CollectionPlayMusicManager.class) {
                if (instance == null)
                    instance = new CollectionPlayMusicManager(context);
            }
        return instance;
    }

    private CollectionPlayMusicManager(Context context) {
        mHelper = new CollectionPlayMusicSQLIiteHelper(context, "minonix_collection_play_music_db", null);
        // The database is opened while the manager is constructed, so the first getInstance call
        // does this work on the calling thread.
        mDb = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDb);
        mDaoSession = mDaoMaster.newSession();
    }

    public PlayMusicCollectionDao getPlayMusicCollectionDao() {
        return mDaoSession.getPlayMusicCollectionDao();
    }

    /**
     * 当前用户的“单曲”收藏列表
     */
    public List<PlayMusicCollection> getSingleMusics() {
        // Every row of the table is loaded, whatever its user, and filtering happens here. Each
        // row needs a non-null act, because equals is called on it.
        List<PlayMusicCollection> collections = loadAllCollections();
        List<PlayMusicCollection> singleCollections = new ArrayList<>();
        for (PlayMusicCollection c : collections) {
            // isCurrentData matches only the user id; the master id is not checked.
            if (c.getAct().equals("leaf") && c.isCurrentData()) {
                singleCollections.add(c);
            }
        }
        return singleCollections;
    }

    /**
     * 当前用户的“专辑”收藏列表
     */
    public List<PlayMusicCollection> getAlbumMusics() {
        List<PlayMusicCollection> collections = loadAllCollections();
        List<PlayMusicCollection> singleCollections = new ArrayList<>();
        for (PlayMusicCollection c : collections) {
            if (c.getAct().equals("tag") && c.isCurrentData()) {
                singleCollections.add(c);
            }
        }
        return singleCollections;
    }

    /**
     * 当前用户的“单曲”旧数据（无版本号）
     */
    public List<PlayMusicCollection> getSingleMusicsOlds() {
        List<PlayMusicCollection> collections = loadAllCollections();
        List<PlayMusicCollection> singleCollections = new ArrayList<>();
        for (PlayMusicCollection c : collections) {
            // A null version marks a row that was not written through insertCollectionPlayMusic,
            // which always sets version 3.
            if (c.getAct().equals("leaf") && c.isCurrentData() && c.getVersion() == null) {
                singleCollections.add(c);
            }
        }
        return singleCollections;
    }

    /**
     * 当前用户的“专辑”旧数据（无版本号）
     */
    public List<PlayMusicCollection> getAlbumMusicsOlds() {
        List<PlayMusicCollection> collections = loadAllCollections();
        List<PlayMusicCollection> singleCollections = new ArrayList<>();
        for (PlayMusicCollection c : collections) {
            if (c.getAct().equals("tag") && c.isCurrentData() && c.getVersion() == null) {
                singleCollections.add(c);
            }
        }
        return singleCollections;
    }

    /**
     * Any failure while loading is printed and swallowed, so callers get an empty list instead of
     * an exception.
     */
    private List<PlayMusicCollection> loadAllCollections() {
        PlayMusicCollectionDao playMusicCollectionDao = getPlayMusicCollectionDao();
        List<PlayMusicCollection> collections = new ArrayList<>();
        try {
            collections = playMusicCollectionDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collections;
    }

    /**
     * 通过albumId查询专辑
     */
    public PlayMusicCollection getAlbumFormId(int albumId) {
        // Linear search over the current user's albums by the id field, not playId; returns the
        // first match, or null if none. Each row needs a non-null id, because it is unboxed for
        // the comparison.
        Iterator<PlayMusicCollection> iterator = getAlbumMusics().iterator();
        PlayMusicCollection currAlbum = null;
        while (iterator.hasNext()) {
            PlayMusicCollection collection = iterator.next();
            if (albumId == collection.getId()) {
                currAlbum = collection;
                break;
            }
        }
        return currAlbum;
    }

    /**
     * 通过PID查询关联的单曲
     */
    public PlayMusicCollection getSingleFromPid(int pid) {
        // The same search over single tracks, matched on pid.
        Iterator<PlayMusicCollection> iterator = getSingleMusics().iterator();
        PlayMusicCollection currAlbum = null;
        while (iterator.hasNext()) {
            PlayMusicCollection collection = iterator.next();
            if (pid == collection.getPid()) {
                currAlbum = collection;
                break;
            }
        }
        return currAlbum;

    }

    public void deleteOldData() {
        List<PlayMusicCollection> olds = getSingleMusicsOlds();
        // addAll is possible because getSingleMusicsOlds returns a newly built ArrayList.
        olds.addAll(getAlbumMusicsOlds());
        for (PlayMusicCollection c : olds) {
            // Each entity must be attached to a DAO, otherwise delete throws DaoException.
            c.delete();
        }
    }

    public boolean isHasOldData() {
        return getSingleMusicsOlds().size() > 0 || getAlbumMusicsOlds().size() > 0;
    }

    public void insertCollectionPlayMusic(PlayMusicCollection collection) {
        if (collection == null) {
            return;
        }
        // Version 3 keeps every row inserted here out of the old-data queries. The caller's object
        // is changed in place.
        collection.setVersion(3);
        PlayMusicCollectionDao dao = getPlayMusicCollectionDao();
        dao.insert(collection);
    }

    /**
     * 针对单曲收藏列表
     */
    public void insertSingleMusic(List<PlayMusicCollection> collections) {
        // This replaces the list rather than merging into it. The delete and the inserts are
        // separate database calls with no shared transaction, and the delete is scoped by user
        // only, across all master ids.
        deletesAllSingleMuisc();
        insertsCollectionData(collections);
    }

    /**
     * 针对专辑收藏列表
     */
    public void insertsAlbuMusic(List<PlayMusicCollection> collections) {
        deletesAllAlbuMuisc();
        insertsCollectionData(collections);

    }

    public void insertsCollectionData(List<PlayMusicCollection> collections) {
        if (collections != null) {
            // Only the first 20 entries are kept; for example, a list of 35 inserts items 0 to 19
            // and drops the other 15. subList is a view of the caller's list, not a copy.
            if (collections.size() > 20) {
                collections = collections.subList(0, 20);
            }
            for (PlayMusicCollection c : collections) {
                insertCollectionPlayMusic(c);
            }
        }
    }

    /**
     * Nothing is deleted unless the title, the logged-in user id and the master id are all
     * non-empty. The number of deleted rows is discarded.
     */
    public void deleteByContent(String title) {
        if (mDb != null) {
            LoginData loginData = AccountUtil.getLoginData();
            String userId = null;
            if (loginData != null) {
                userId = loginData.getUserId();
            }
            String masterId = AccountUtil.getCurrentMasterId();
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(masterId)) {
                mDb.delete("PLAY_MUSIC_COLLECTION", "TITLE = ? and USERID = ? and MASTERID = ?",
                        new String[]{title, userId, masterId});
            }
        }
    }

    /**
     * Removes every single-track row of the logged-in user under any master id, and does nothing
     * when no user is logged in.
     */
    public void deletesAllSingleMuisc() {
        if (mDb != null) {
            LoginData loginData = AccountUtil.getLoginData();
            String userId = null;
            if (loginData != null) {
                userId = loginData.getUserId();
            }
            if (!TextUtils.isEmpty(userId)) {
                mDb.delete("PLAY_MUSIC_COLLECTION", "ACT = ? and USERID = ?",
                        new String[]{"leaf", userId});
            }
        }
    }

    public void deletesAllAlbuMuisc() {
        if (mDb != null) {
            LoginData loginData = AccountUtil.getLoginData();
            String userId = null;
            if (loginData != null) {
                userId = loginData.getUserId();
            }
            if (!TextUtils.isEmpty(userId)) {
                mDb.delete("PLAY_MUSIC_COLLECTION", "ACT = ? and USERID = ?",
                        new String[]{"tag", userId});
            }
        }
    }

    public boolean containPlayMusic(String title) {
        // The cursor is closed here after counting. Matching uses title and user only, so a title
        // collected under another master id still counts as contained.
        Cursor cursor = queryPlayMusicByContent(title);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count > 0;
        } else {
            return false;
        }
    }

    /**
     * The caller owns the returned cursor and must close it. Null is returned when there is no
     * database, the title is empty, or no user is logged in.
     */
    public Cursor queryPlayMusicByContent(String title) {
        if (mDb != null) {
            LoginData loginData = AccountUtil.getLoginData();
            String userId = null;
            if (loginData != null) {
                userId = loginData.getUserId();
            }
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(userId)) {
                return mDb.query("PLAY_MUSIC_COLLECTION", null, "TITLE = ? and USERID = ?",
                        new String[]{title, userId}, null, null, null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
