/*
 * Lazily builds one shared access point to the timetask_db SQLite database and sends every Detail
 * read and write through its single greenDAO session. getInstance must be called before any other
 * method, because it opens the writable database on first use. The other methods are thin wrappers
 * over DetailDao, except deleteAllByType, which issues raw SQL.
 */
package com.dalrafen.timetask.db;

import android.content.Context;

import com.dalrafen.timetask.dao.DaoMaster;
import com.dalrafen.timetask.dao.DaoSession;
import com.dalrafen.timetask.dao.DetailDao;

import java.util.List;

public class DBService {
    private static DBService instance;
    private static final String TAG = DBService.class.getName();
    public static final String DB_NAME = "timetask_db";
    public static final int VERSION = 1;

    private DaoMaster.OpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DetailDao detailDao;

    public static DBService getInstance(Context ctx) {

        // Only the first call builds the helper, master, session and DAO; later calls ignore ctx
        // and return the same object.
        if (instance == null) {
            instance = new DBService();
            instance.helper = new DaoMaster.DevOpenHelper(ctx, DB_NAME, null);
            instance.daoMaster = new DaoMaster(instance.helper.getWritableDatabase());
            instance.daoSession = instance.daoMaster.newSession();
            instance.detailDao = instance.daoSession.getDetailDao();
        }
        return instance;
    }

    public Long createDetail(Detail dt) {
        Long result = detailDao.insertOrReplace(dt);
        return result;
    }

    public void updateDetail(Detail dt) {
        detailDao.update(dt);
    }

    public void deleteDetail(Long id) {

        detailDao.deleteByKey(id);
    }

    public void deleteAllByType(int type) {
    	// Raw SQL on the DETAIL table by its table and column names; the type is bound as its
    	// decimal text, so 2 becomes "2".
    	daoSession.getDatabase().execSQL("delete from DETAIL where type = ? ", new String[]{type+""});
    }

    public List<Detail> getDetails() {
        List<Detail> result = detailDao.loadAll();
        return result;
    }

    public List<Detail> getVolumes() {
        List<Detail> result = detailDao.queryBuilder().where(DetailDao.Properties.Type.eq(Detail.TYPE_VOLUME)).list();
        return result;
    }

    public List<Detail> getDetailsByType(int type) {
        List<Detail> result = detailDao.queryBuilder().where(DetailDao.Properties.Type.eq(type)).list();
        return result;
    }

}
