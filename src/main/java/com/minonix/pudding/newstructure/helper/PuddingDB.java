package com.minonix.pudding.newstructure.helper;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;

/**
 * 项目数据库"tts_db", 第一次使用时打开
 */
public class PuddingDB {

    private DaoSession daoSession;

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(GlobalApplication.mApp, "tts_db", null)
                    .getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
