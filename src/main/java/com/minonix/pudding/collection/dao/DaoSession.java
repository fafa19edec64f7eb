package com.minonix.pudding.collection.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playMusicCollectionDaoConfig;

    private final PlayMusicCollectionDao playMusicCollectionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        playMusicCollectionDaoConfig = daoConfigMap.get(PlayMusicCollectionDao.class).clone();
        playMusicCollectionDaoConfig.initIdentityScope(type);

        playMusicCollectionDao = new PlayMusicCollectionDao(playMusicCollectionDaoConfig, this);

        registerDao(PlayMusicCollection.class, playMusicCollectionDao);
    }

    public PlayMusicCollectionDao getPlayMusicCollectionDao() {
        return playMusicCollectionDao;
    }

}
