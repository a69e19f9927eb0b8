/*
 * Stand-in for xUtils 2's database API (com.lidroid.xutils.DbUtils), which no registry serves:
 * a small working replacement over android.database.sqlite with only the members this app calls.
 * Each entity class gets a table named after it, made when first used, with a column per field
 * (int, long or String); the field "id" is its primary key, set on the entity when a row is
 * inserted.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final String ID = "id";

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    /**
     * Empty in this stub; in xUtils 2 DaoConfig carries settings such as the database name and
     * version.
     */
    public static class DaoConfig {
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<T>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + table(selector.entityType)
                    + selector.where + selector.orderBy, selector.args.toArray(new String[0]));
            try {
                List<Field> fields = fields(selector.entityType);
                while (cursor.moveToNext()) {
                    Object entity = selector.entityType.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int column = cursor.getColumnIndexOrThrow(field.getName());
                        // Only int and long fields are read back as numbers and every other field
                        // as a string, whereas xUtils 2 also converts column types such as
                        // boolean, double and Date.
                        if (field.getType() == int.class || field.getType() == long.class) {
                            setNumber(field, entity, cursor.getLong(column));
                        } else {
                            field.set(entity, cursor.getString(column));
                        }
                    }
                    result.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            database.delete(table(entityType), ID + " = ?", new String[]{String.valueOf(idValue)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Inserts the entity, or replaces its row when its id is set.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        save(entity, true);
    }

    /**
     * Inserts the entity as a new row and sets its id.
     */
    public void saveBindingId(Object entity) throws DbException {
        save(entity, false);
    }

    private void save(Object entity, boolean keepId) throws DbException {
        try {
            ContentValues values = new ContentValues();
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value == null ? null : value.toString());
                }
            }
            if (!keepId || values.getAsLong(ID) == 0) {
                values.remove(ID);
            }
            Field id = entity.getClass().getDeclaredField(ID);
            id.setAccessible(true);
            setNumber(id, entity, database.replaceOrThrow(table(entity.getClass()), null, values));
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private String table(Class<?> entityType) {
        String name = entityType.getName().replace('.', '_');
        if (tables.add(entityType)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(entityType)) {
                if (!field.getName().equals(ID)) {
                    sql.append(", ").append(field.getName());
                }
            }
            database.execSQL(sql.append(")").toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void setNumber(Field field, Object entity, long value) throws IllegalAccessException {
        if (field.getType() == int.class) {
            field.setInt(entity, (int) value);
        } else {
            field.setLong(entity, value);
        }
    }
}
