package com.dalterex.app.core.fw.db;

/**
 * DAOInterface
 */

public interface BaseDao<T> {
    /**
     * Saves a given entity.
     *
     * @param entity
     * @return the key of the saved entity
     */
    <S extends T> long save(S entity);


    /**
     * Retrieves an entity by its id.
     *
     * @return the entity with the given id or {@literal null} if none found
     */
    T findOne(long id);


    /**
     * Returns whether an entity with the given id exists.
     *
     * @return {@literal true} if an entity with the given id exists, {@literal false} otherwise
     */
    boolean exists(long id);

    /**
     * Returns the number of entities available.
     *
     * @return the number of entities
     */
    long count();

    /**
     * Deletes the entity with the given id.
     */
    void delete(long id);


    /**
     * Deletes all entities managed by the repository.
     */
    void deleteAll();
}
