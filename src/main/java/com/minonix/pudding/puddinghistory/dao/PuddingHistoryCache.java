/*
 * A greenDAO entity holding one row of the PUDDING_HISTORY_CACHE table. Every field is boxed, so a
 * field left unset maps to SQL NULL and a NULL column reads back as null. recordId is the primary
 * key; it stays null until an insert, after which the DAO writes the new row id into it. The DAO
 * attaches a session to each entity it loads or inserts. Only an attached entity can run delete,
 * update or refresh; a detached one throws DaoException.
 */
package com.minonix.pudding.puddinghistory.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "PUDDING_HISTORY_CACHE".
 */
public class PuddingHistoryCache {

    /**
     * When this is null the DAO leaves the key unbound on insert, so SQLite's AUTOINCREMENT
     * assigns a new value.
     */
    private Long recordId;
    private Long histroryId;
    private String name;
    private Integer resId;
    private Long time;
    private Integer currentLength;
    private Integer length;
    private String resdb;
    private Integer available;
    private Integer albumId;
    private String albumImg;
    private Integer favoriteId;
    /**
     * Stored as INTEGER 1 or 0 by the DAO; any nonzero value reads back as true.
     */
    private Boolean favable;

    /**
     * Transient, so it is left out of Java serialization; it is set only through __setDaoSession.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PuddingHistoryCacheDao myDao;

    /**
     * Every field starts as null, including the key, so an insert gets a fresh id.
     */
    public PuddingHistoryCache() {
    }

    public PuddingHistoryCache(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * The parameter order matches the column ordinals 0 to 12 that the DAO's readEntity passes
     * positionally; reordering it would mix up the values.
     */
    public PuddingHistoryCache(Long recordId, Long histroryId, String name, Integer resId, Long time, Integer currentLength, Integer length, String resdb, Integer available, Integer albumId, String albumImg, Integer favoriteId, Boolean favable) {
        this.recordId = recordId;
        this.histroryId = histroryId;
        this.name = name;
        this.resId = resId;
        this.time = time;
        this.currentLength = currentLength;
        this.length = length;
        this.resdb = resdb;
        this.available = available;
        this.albumId = albumId;
        this.albumImg = albumImg;
        this.favoriteId = favoriteId;
        this.favable = favable;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also clears myDao, and a detached entity makes the three active
        // operations below throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPuddingHistoryCacheDao() : null;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getHistroryId() {
        return histroryId;
    }

    public void setHistroryId(Long histroryId) {
        this.histroryId = histroryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(Integer currentLength) {
        this.currentLength = currentLength;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getResdb() {
        return resdb;
    }

    public void setResdb(String resdb) {
        this.resdb = resdb;
    }

    public Integer getAvailable() {
        return available;
    }

    public void setAvailable(Integer available) {
        this.available = available;
    }

    public Integer getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public String getAlbumImg() {
        return albumImg;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }

    public Integer getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(Integer favoriteId) {
        this.favoriteId = favoriteId;
    }

    public Boolean getFavable() {
        return favable;
    }

    public void setFavable(Boolean favable) {
        this.favable = favable;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this entity's fields from its stored row through the DAO, discarding any unsaved
        // changes.
        myDao.refresh(this);
    }

}
