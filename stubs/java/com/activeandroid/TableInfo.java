// Stand-in for ActiveAndroid's TableInfo: the table name and @Column fields of one model class,
// with the conversions between fields, ContentValues and Cursor rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TableInfo {

    /** Row key column of every table. */
    public static final String ID_COLUMN = "_id";

    private final Class<? extends Model> mType;
    private final String mTableName;
    /** Column name to field, in declaration order. */
    private final Map<String, Field> mColumns = new LinkedHashMap<>();
    /** Lower-cased column name to field, for matching cursor columns. */
    private final Map<String, Field> mColumnsByLowerName = new LinkedHashMap<>();

    public TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                String name = column.name().isEmpty() ? field.getName() : column.name();
                // Enum, byte array and Model-reference fields are rejected here, though
                // ActiveAndroid stores them as the name, a blob and the referenced id.
                sqlType(field.getType()); // rejects unsupported field types early
                field.setAccessible(true);
                mColumns.put(name, field);
                mColumnsByLowerName.put(name.toLowerCase(Locale.US), field);
            }
        }
    }

    public Class<? extends Model> getType() {
        return mType;
    }

    public String getTableName() {
        return mTableName;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(mTableName)
                .append("\" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            sql.append(", \"").append(entry.getKey()).append("\" ")
                    .append(sqlType(entry.getValue().getType()));
        }
        return sql.append(")").toString();
    }

    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                putValue(values, entry.getKey(), entry.getValue().get(model));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Sets the id and every field whose column is in the cursor's current row. */
    void readRow(Model model, Cursor cursor) {
        String[] names = cursor.getColumnNames();
        try {
            for (int i = 0; i < names.length; i++) {
                String name = names[i].toLowerCase(Locale.US);
                if (ID_COLUMN.equals(name)) {
                    model.setId(cursor.isNull(i) ? null : cursor.getLong(i));
                    continue;
                }
                Field field = mColumnsByLowerName.get(name);
                if (field != null) {
                    readField(model, field, cursor, i);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates an empty instance through the model's no-argument constructor. */
    public <T extends Model> T newInstance() {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            T model = (T) constructor.newInstance();
            return model;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + mType.getName(), e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else if (value instanceof Double || value instanceof Float) {
            values.put(name, ((Number) value).doubleValue());
        } else {
            values.put(name, ((Number) value).longValue());
        }
    }

    private static void readField(Model model, Field field, Cursor cursor, int index)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            // primitives keep their current value
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == Date.class) {
            field.set(model, new Date(cursor.getLong(index)));
        }
    }
}
