/*
 * Maps Detail objects to rows of table DETAIL for greenDAO. The Properties ordinals, the column
 * order in createTable, the statement indices in bindValues and the cursor offsets in readEntity
 * all follow the same six-slot order: id, type, week, assist_value, main_value, state. An insert
 * leaves a null id unbound so SQLite assigns the row id, which updateKeyAfterInsert then writes
 * back into the entity. A new column has to go at the same position in all of these places.
 */
package com.dalrafen.timetask.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dalrafen.timetask.db.Detail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DETAIL.
 */
public class DetailDao extends AbstractDao<Detail, Long> {

    public static final String TABLENAME = "DETAIL";

    /**
     * Properties of entity Detail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column, named _id, the name Android's CursorAdapter expects for row
         * ids.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Week = new Property(2, String.class, "week", false, "WEEK");
        public final static Property Assist_value = new Property(3, String.class, "assist_value", false, "ASSIST_VALUE");
        public final static Property Main_value = new Property(4, String.class, "main_value", false, "MAIN_VALUE");
        public final static Property State = new Property(5, Integer.class, "state", false, "STATE");
    };


    public DetailDao(DaoConfig config) {
        super(config);
    }

    public DetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DETAIL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'WEEK' TEXT," + // 2: week
                "'ASSIST_VALUE' TEXT," + // 3: assist_value
                "'MAIN_VALUE' TEXT," + // 4: main_value
                "'STATE' INTEGER);"); // 5: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DETAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Detail entity) {
        // The statement is reused across inserts, so old bindings are cleared first. A null field
        // is then left unbound and stored as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement indices are 1-based, one more than the Property ordinal: id binds to 1 and
            // state to 6.
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String week = entity.getWeek();
        if (week != null) {
            stmt.bindString(3, week);
        }

        String assist_value = entity.getAssist_value();
        if (assist_value != null) {
            stmt.bindString(4, assist_value);
        }

        String main_value = entity.getMain_value();
        if (main_value != null) {
            stmt.bindString(5, main_value);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(6, state);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query. A NULL
        // key column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Detail readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getInt, getLong or getString
        // on a NULL would not give back null.
        Detail entity = new Detail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // week
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // assist_value
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // main_value
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // state
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Detail entity, int offset) {
        // Refills an existing entity in place instead of building a new one, reading the same
        // offsets as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setWeek(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAssist_value(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMain_value(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Detail entity, long rowId) {
        // rowId is the value SQLite gave the INTEGER PRIMARY KEY column; for example, an insert
        // that got row 7 leaves the entity with id 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Detail entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because Detail has a setter for every column, which the in-place readEntity relies
        // on.
        return true;
    }

}
