/*
 * Abstract base for xUtils DbUtils stores of one entity type T. Subclasses set up the shared
 * handle in initDataUtil and implement save, find and delete operations on it.
 */
package com.minonix.pudding.util;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 数据存储工具类（抽象类）
 *
 * @param <T>
 */
public abstract class CustDBUtils<T>
{
    /**
     * Static, so the handle, name and version are shared by every subclass rather than held by
     * each store.
     */
    protected static DbUtils dbUtils;
    protected static String DB_NAME = "";
    protected static int DB_VERSION = 1;

    /**
     * 初始化
     */
    protected abstract void initDataUtil();

    protected final DbUtils.DbUpgradeListener UPGRADE_LISTENER = new DbUtils.DbUpgradeListener()
    {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion)
        {
            try
            {
                // Any schema version change drops the whole database, so stored rows are lost
                // rather than migrated.
                db.dropDb();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * 保存对象
     *
     * @param object
     * @throws DbException
     */
    public abstract void saveOrUpdate(T object) throws DbException;

    public abstract void saveOrUpdate(final T object, String whereBuilder) throws DbException;

    public abstract void saveOrUpdateAll(List<T> objects) throws DbException;

    public abstract void delete(T objects) throws DbException;


    /**
     * 根据id查找对象
     *
     * @param clazz
     * @param id
     * @return
     * @throws DbException
     */
    public abstract T findById(Class<T> clazz, Object id) throws DbException;


    public abstract List<T> findAll(Class<T> clazz) throws DbException;


    public abstract void deleteAll(Class<T> clazz) throws DbException;

}
