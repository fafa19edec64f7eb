package com.minonix.pudding.dao;

import android.database.sqlite.SQLiteDatabase;

import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.TTSContent;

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

    private final DaoConfig tTSContentDaoConfig;
    private final DaoConfig habitDataDaoConfig;

    private final TTSContentDao tTSContentDao;
    private final HabitDataDao habitDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        tTSContentDaoConfig = daoConfigMap.get(TTSContentDao.class).clone();
        tTSContentDaoConfig.initIdentityScope(type);

        habitDataDaoConfig = daoConfigMap.get(HabitDataDao.class).clone();
        habitDataDaoConfig.initIdentityScope(type);

        tTSContentDao = new TTSContentDao(tTSContentDaoConfig, this);
        habitDataDao = new HabitDataDao(habitDataDaoConfig, this);

        registerDao(TTSContent.class, tTSContentDao);
        registerDao(HabitData.class, habitDataDao);
    }
    
    public TTSContentDao getTTSContentDao() {
        return tTSContentDao;
    }

    public HabitDataDao getHabitDao() {
        return habitDataDao;
    }

}
