// Stand-in for xUtils 2's DbUtils: stores beans in Android SQLite. One table per bean class, named
// after its full class name with '.' as '_', created when first needed; a column per non-static,
// non-transient field of a plain type (String, numbers, boolean). The id is the field "id" or "_id";
// an int/long id autoincrements. Values are always bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file; the listener runs when the stored version is older. */
    public static synchronized DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils utils = OPEN.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, utils);
        }
        int old = utils.db.getVersion();
        if (old != version) {
            if (old != 0 && old < version && listener != null) {
                listener.onUpgrade(utils, old, version);
            }
            utils.db.setVersion(version);
        }
        return utils;
    }

    /** Each operation is a single statement, so there is nothing to wrap in a transaction. */
    public DbUtils configAllowTransaction(boolean allow) {
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public <T> T findFirst(Class<T> type) throws DbException {
        List<T> list = query(type, null, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Both findAll calls create a missing table and return an empty list, where xUtils 2 returns
     * null when the table does not exist.
     */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, "");
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query((Class<T>) selector.type, selector.orderBy, "");
    }

    /** Inserts a bean whose autoincrement id is unset (and sets it), else inserts or replaces by id. */
    public void saveOrUpdate(Object bean) throws DbException {
        try {
            Field id = idField(bean.getClass());
            Object v = id.get(bean);
            if (autoId(id) && (v == null || ((Number) v).longValue() == 0)) {
                saveBindingId(bean);
            } else {
                db.replaceOrThrow(table(bean.getClass()), null, values(bean, true));
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts the bean and sets the generated id on it. */
    public boolean saveBindingId(Object bean) throws DbException {
        try {
            Field id = idField(bean.getClass());
            long row = db.insertOrThrow(table(bean.getClass()), null, values(bean, !autoId(id)));
            if (autoId(id)) {
                setValue(bean, id, row);
            }
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Updates every column of the row with the bean's id. */
    public void update(Object bean) throws DbException {
        try {
            Field id = idField(bean.getClass());
            db.update(table(bean.getClass()), values(bean, false), id.getName() + "=?", new String[] {String.valueOf(id.get(bean))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object bean) throws DbException {
        try {
            Field id = idField(bean.getClass());
            db.delete(table(bean.getClass()), id.getName() + "=?", new String[] {String.valueOf(id.get(bean))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> type) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + type.getName().replace('.', '_'));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String orderBy, String limit) throws DbException {
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + table(type) + (orderBy == null ? "" : " ORDER BY " + orderBy) + limit, null);
            List<T> list = new ArrayList<T>();
            Constructor<T> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            try {
                while (c.moveToNext()) {
                    T bean = make.newInstance();
                    for (Field f : columns(type)) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0 && !c.isNull(i)) {
                            setValue(bean, f, sqlType(f.getType()).equals("TEXT") ? c.getString(i)
                                    : sqlType(f.getType()).equals("REAL") ? (Object) c.getDouble(i) : (Object) c.getLong(i));
                        }
                    }
                    list.add(bean);
                }
            } finally {
                c.close();
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The table name, after creating the table if it is missing. */
    private String table(Class<?> type) {
        String name = type.getName().replace('.', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        Field id = idField(type);
        for (Field f : columns(type)) {
            sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(autoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        db.execSQL(sql.toString());
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(f.getType()) != null) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no id or _id field");
    }

    private static boolean autoId(Field id) {
        return sqlType(id.getType()).equals("INTEGER");
    }

    /**
     * Date, byte[], byte and char fields, which xUtils 2 stores through its column converters, get
     * no column here and are left out.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    /** The bean's column values; the id is left out unless withId. Booleans are stored as 1 and 0. */
    private static ContentValues values(Object bean, boolean withId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        Field id = idField(bean.getClass());
        for (Field f : columns(bean.getClass())) {
            Object v = f.get(bean);
            if (f.equals(id) && !withId) {
                continue;
            } else if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), (Boolean) v ? 1 : 0);
            } else {
                cv.put(f.getName(), v.toString());
            }
        }
        return cv;
    }

    /** Sets a field from a String, Long or Double read back, converting to the field's type. */
    private static void setValue(Object bean, Field f, Object v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (v instanceof Number) {
            Number n = (Number) v;
            v = t == int.class || t == Integer.class ? (Object) n.intValue()
                    : t == short.class || t == Short.class ? (Object) n.shortValue()
                    : t == boolean.class || t == Boolean.class ? (Object) (n.longValue() != 0)
                    : t == float.class || t == Float.class ? (Object) n.floatValue()
                    : t == double.class || t == Double.class ? (Object) n.doubleValue() : (Object) n.longValue();
        }
        f.set(bean, v);
    }
}
