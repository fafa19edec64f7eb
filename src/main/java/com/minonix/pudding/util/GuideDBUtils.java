package com.minonix.pudding.util;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.model.data.GuideDB;

import java.util.List;

/**
 * 新手引导记录的数据库 (one GuideDB row per guide that was shown, keyed by the guide name).
 */
public class GuideDBUtils extends CustDBUtils<GuideDB> {

    private static GuideDBUtils instance;

    private GuideDBUtils() {
        initDataUtil();
    }

    public static synchronized GuideDBUtils getInstance() {
        if (instance == null) {
            instance = new GuideDBUtils();
        }
        return instance;
    }

    @Override
    protected void initDataUtil() {
        DB_NAME = "pudding_guide.db";
        DB_VERSION = 1;
        dbUtils = DbUtils.create(GlobalApplication.mApp, DB_NAME, DB_VERSION, UPGRADE_LISTENER);
    }

    /**
     * Inserts a new row; fails (DbException) when the guide is already stored.
     */
    public void save(GuideDB object) throws DbException {
        dbUtils.save(object);
    }

    @Override
    public void saveOrUpdate(GuideDB object) throws DbException {
        dbUtils.saveOrUpdate(object);
    }

    @Override
    public void saveOrUpdate(GuideDB object, String whereBuilder) throws DbException {
        dbUtils.saveOrUpdate(object);
    }

    @Override
    public void saveOrUpdateAll(List<GuideDB> objects) throws DbException {
        dbUtils.saveOrUpdateAll(objects);
    }

    @Override
    public void delete(GuideDB object) throws DbException {
        dbUtils.delete(object);
    }

    @Override
    public GuideDB findById(Class<GuideDB> clazz, Object id) throws DbException {
        return dbUtils.findById(clazz, id);
    }

    @Override
    public List<GuideDB> findAll(Class<GuideDB> clazz) throws DbException {
        return dbUtils.findAll(clazz);
    }

    @Override
    public void deleteAll(Class<GuideDB> clazz) throws DbException {
        dbUtils.deleteAll(clazz);
    }
}
