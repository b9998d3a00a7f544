package com.dalterex.app.core.fw.db;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public abstract class AbsDaoPlus<T> {

    /**
     * Subclasses must assign this before any method is called. Entity keys are Long.
     */
    protected AbstractDao<T, Long> dao;

    /**
     * find all data
     */
    public List<T> findAll() {
        return dao.queryBuilder().list();
    }


    /**
     * delete data
     */
    public void delete(long id) {
        dao.deleteByKey(id);
    }

    /**
     * insert or update data
     */
    public void save(T entity) {
        // Inserts when the entity's key is null, otherwise updates the row with that key.
        dao.save(entity);
    }

    /**
     * insert data
     */
    public long insert(T entity) {
        return dao.insert(entity);
    }

    /**
     * find size of count
     */
    public long count() {
        return dao.count();
    }

}
