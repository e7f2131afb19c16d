/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud), which no registry serves. Each model class
 * is a table named after the class, with a column per instance field and an "id" primary key; the
 * table is made on first use. Only the members the app calls are here; all values go to SQLite as
 * parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static final Set<Class<?>> created = new HashSet<>();
    private static SQLiteDatabase createdIn;

    public boolean save() {
        ContentValues values = values(this);
        values.remove("id");
        long id = db(getClass()).insert(table(getClass()), null, values);
        setId(this, id);
        return id != -1;
    }

    /**
     * Every field is written here, zeros, false and nulls included. LitePal's update(id) leaves a
     * field that holds its type's default value unchanged unless setToDefault names it.
     */
    public int update(long id) {
        ContentValues values = values(this);
        values.remove("id");
        return db(getClass()).update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = where("id = ?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static class ClusterQuery {
        String[] conditions;
        String orderBy;

        public ClusterQuery order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, orderBy, null);
        }

        public <T> T findLast(Class<T> modelClass) {
            List<T> list = query(modelClass, "id DESC", "1");
            return list.isEmpty() ? null : list.get(0);
        }

        private <T> List<T> query(Class<T> modelClass, String order, String limit) {
            String selection = conditions == null ? null : conditions[0];
            String[] args = conditions == null || conditions.length < 2 ? null
                    : Arrays.copyOfRange(conditions, 1, conditions.length);
            List<T> result = new ArrayList<>();
            Cursor cursor = db(modelClass).query(table(modelClass), null, selection, args, null, null, order, limit);
            try {
                while (cursor.moveToNext()) {
                    result.add(read(modelClass, cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != createdIn) {
            created.clear();
            createdIn = db;
        }
        // Each model's table is made lazily here, on its first save or query, and is never
        // upgraded. LitePal makes the tables its litepal.xml lists when the database is opened and
        // upgrades them by version.
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                if (field.getName().equalsIgnoreCase("id")) continue;
                Class<?> type = field.getType();
                String column = type == String.class ? "TEXT"
                        : type == float.class || type == double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getName()).append(' ').append(column);
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                // Only nulls, booleans and numbers are mapped, and anything else, a Date among
                // them, is stored as its toString text. LitePal stores a Date as its time in
                // milliseconds.
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Float || value instanceof Double) values.put(field.getName(), ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(field.getName(), ((Number) value).longValue());
                else values.put(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.newInstance();
            for (Field field : fields(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) continue;
                Class<?> type = field.getType();
                // Fields other than the five primitives are set from the column's text, while
                // LitePal converts wrapper types and Date back to the field's type.
                if (type == int.class) field.setInt(model, cursor.getInt(index));
                else if (type == long.class) field.setLong(model, cursor.getLong(index));
                else if (type == float.class) field.setFloat(model, cursor.getFloat(index));
                else if (type == double.class) field.setDouble(model, cursor.getDouble(index));
                else if (type == boolean.class) field.setBoolean(model, cursor.getInt(index) != 0);
                else field.set(model, cursor.getString(index));
            }
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setId(Object model, long id) {
        try {
            for (Field field : fields(model.getClass())) {
                if (field.getName().equals("id")) {
                    if (field.getType() == int.class) field.setInt(model, (int) id);
                    else field.setLong(model, id);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
