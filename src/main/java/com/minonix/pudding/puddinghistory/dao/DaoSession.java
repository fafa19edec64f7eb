package com.minonix.pudding.puddinghistory.dao;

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

    private final DaoConfig puddingHistoryCacheDaoConfig;

    private final PuddingHistoryCacheDao puddingHistoryCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        puddingHistoryCacheDaoConfig = daoConfigMap.get(PuddingHistoryCacheDao.class).clone();
        puddingHistoryCacheDaoConfig.initIdentityScope(type);

        puddingHistoryCacheDao = new PuddingHistoryCacheDao(puddingHistoryCacheDaoConfig, this);

        registerDao(PuddingHistoryCache.class, puddingHistoryCacheDao);
    }

    public PuddingHistoryCacheDao getPuddingHistoryCacheDao() {
        return puddingHistoryCacheDao;
    }

}
