/*
 * Builds the greenDAO session for the single Detail entity: it copies the Detail DAO settings from
 * the shared config map, gives the copy an identity scope of the requested type, and registers a
 * DetailDao bound to it; clear() empties only that scope's cached entities.
 */
package com.dalrafen.timetask.dao;

import android.database.sqlite.SQLiteDatabase;

import com.dalrafen.timetask.db.Detail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DetailDao detailDao;

    private final DaoConfig detailDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set up next belongs to this session alone.
        detailDaoConfig = daoConfigMap.get(DetailDao.class).clone();
        detailDaoConfig.initIdentityScope(type);

        detailDao = new DetailDao(detailDaoConfig, this);

        registerDao(Detail.class, detailDao);
    }
    
    public void clear() {
        detailDaoConfig.getIdentityScope().clear();
    }

    public DetailDao getDetailDao() {
        return detailDao;
    }

}
