/*
 * Entity for one collection row: track or album identity, display data, owning user and master
 * ids, version, and the server's favorite id. It can be filled from a home-page item or from a
 * collection response, and both paths stamp the currently logged-in user and master id. The
 * manager later keeps only rows whose userid matches the logged-in user through isCurrentData.
 * delete, update and refresh forward to the PlayMusicCollectionDao set by __setDaoSession and
 * throw DaoException when no DAO has been set, for example on an entity built with one of these
 * constructors.
 */
package com.minonix.pudding.collection.dao;

import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.CollectionResponse;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.util.AccountUtil;

import de.greenrobot.dao.DaoException;

public class PlayMusicCollection {

    /**
     * playId is kept apart from id; the manager's lookups use id and pid and never playId.
     */
    private Long playId;
    private Integer id;
    private Integer pid;
    private String act;
    private String title;
    private String description;
    private String thumb;
    private String url;
    private String playType;
    private String catetoryName;
    private String userid;
    private String masterid;
    private Long length;
    private Integer available;
    /**
     * Null marks an old row; the manager sets 3 before each insert.
     */
    private Integer version;
    /**
     * Set only by the CollectionResponse mapping, from the response's own id.
     */
    private Integer favoriteid;
    private String resdb;

    public PlayMusicCollection() {
    }

    public PlayMusicCollection(Long playId) {
        this.playId = playId;
    }

    /**
     * Arguments are assigned in the same order as the fields are declared.
     */
    public PlayMusicCollection(Long playId, Integer id, Integer pid, String act, String title, String description, String thumb, String url, String playType, String catetoryName, String userid, String masterid, Long length, Integer available, Integer version, Integer favoriteid, String resdb) {
        this.playId = playId;
        this.id = id;
        this.pid = pid;
        this.act = act;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        this.url = url;
        this.playType = playType;
        this.catetoryName = catetoryName;
        this.userid = userid;
        this.masterid = masterid;
        this.length = length;
        this.available = available;
        this.version = version;
        this.favoriteid = favoriteid;
        this.resdb = resdb;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears the DAO, after which delete, update and refresh throw DaoException.
        playMusicCollectionDao = daoSession != null ? daoSession.getPlayMusicCollectionDao() : null;
    }

    public Long getPlayId() {
        return playId;
    }

    public void setPlayId(Long playId) {
        this.playId = playId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public String getCatetoryName() {
        return catetoryName;
    }

    public void setCatetoryName(String catetoryName) {
        this.catetoryName = catetoryName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMasterid() {
        return masterid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public Integer getAvailable() {
        return available;
    }

    public void setAvailable(Integer available) {
        this.available = available;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getFavoriteid() {
        return favoriteid;
    }

    public void setFavoriteid(Integer favoriteid) {
        this.favoriteid = favoriteid;
    }

    public String getResdb() {
        return resdb;
    }

    public void setResdb(String resdb) {
        this.resdb = resdb;
    }

    // KEEP METHODS - put your custom methods here

    public PlayMusicCollection(HomePageCenterData centerData) {
        populateFrom(centerData);
    }

    public PlayMusicCollection(HomePageCenterData centerData, String catetoryName) {
        populateFrom(centerData);
        // The category name is set after populateFrom, because the HomePageCenterData mapping
        // leaves it unset.
        setCatetoryName(catetoryName);
    }

    public PlayMusicCollection(CollectionResponse response) {
        populateFrom(response);
    }

    /**
     * Transient keeps the session and DAO out of Java serialization; they are restored only
     * through __setDaoSession.
     */
    private transient DaoSession daoSession;
    private transient PlayMusicCollectionDao playMusicCollectionDao;

    private void populateFrom(HomePageCenterData centerData) {
        // available, version and favoriteid stay null here, and version remains null until
        // insertCollectionPlayMusic sets it.
        setId(centerData.getId());
        setAct(centerData.getAct());
        setDescription(centerData.getDescription());
        setPid(centerData.getPid());
        setPlayType(centerData.getPlayType());
        setThumb(centerData.getThumb());
        setTitle(centerData.getTitle());
        setUrl(centerData.getUrl());
        // getLoginData is dereferenced without a null check, so building an entity this way
        // requires a logged-in user.
        setUserid(AccountUtil.getLoginData().getUserId());
        setMasterid(AccountUtil.getCurrentMasterId());
        setLength(centerData.getLength());
        setResdb(centerData.getSrc());
    }

    private void populateFrom(CollectionResponse response) {
        // The response's id becomes favoriteid, rid becomes id and cid becomes pid. act and
        // description stay null in this mapping.
        setFavoriteid(response.getId());
        setId(response.getRid());
        setPid(response.getCid());
        setThumb(response.getPic());
        setTitle(response.getTitle());
        setUrl(response.getPic());
        // As in the other mapping, this requires a logged-in user, because getLoginData is
        // dereferenced directly.
        setUserid(AccountUtil.getLoginData().getUserId());
        setMasterid(AccountUtil.getCurrentMasterId());
        setLength(response.getLength());
        setCatetoryName(response.getCateName());
        setAvailable(response.getAvailable());
        setResdb(response.getResDb());
    }

    /**
     * Returns true only when a user is logged in and the stored userid equals that user's id; the
     * master id is not compared. For example, with user "u1" logged in, a row stored for "u1"
     * gives true, a row stored for "u2" gives false, and any row gives false after logout.
     */
    public boolean isCurrentData() {
        LoginData loginData = AccountUtil.getLoginData();
        String userId = null;
        if (loginData != null) {
            userId = loginData.getUserId();
        }
        return userId != null && userId.equals(getUserid());
    }

    // KEEP METHODS END

    /**
     * Convenient call for {@link
     * AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Only an entity attached through __setDaoSession can be deleted; otherwise this throws
        // before touching the database.
        if (playMusicCollectionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        playMusicCollectionDao.delete(this);
    }

    /**
     * Convenient call for {@link
     * AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Writes this entity's current field values back through the attached DAO, with the same
        // attachment requirement as delete.
        if (playMusicCollectionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        playMusicCollectionDao.update(this);
    }

    /**
     * Convenient call for {@link
     * AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Reloads the fields from the database through the attached DAO, so unsaved changes made
        // by the setters are lost.
        if (playMusicCollectionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        playMusicCollectionDao.refresh(this);
    }
}
