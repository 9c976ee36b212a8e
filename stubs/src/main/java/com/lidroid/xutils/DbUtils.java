// Stand-in for xUtils' DbUtils, written for this app's callers: keeps objects in SQLite, one table
// per class, one column per field of a plain type, values bound as parameters; the int `id`
// column is the key, numbered by SQLite when the entity's id field is 0.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();

	static {
		for (Class<?> c : new Class<?>[] { int.class, Integer.class, long.class, Long.class, short.class, Short.class,
				boolean.class, Boolean.class }) {
			TYPES.put(c, "INTEGER");
		}
		for (Class<?> c : new Class<?>[] { float.class, Float.class, double.class, Double.class }) {
			TYPES.put(c, "REAL");
		}
		TYPES.put(String.class, "TEXT");
	}

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		Cursor exists = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table(entityType) });
		try {
			if (!exists.moveToFirst()) {
				return null;
			}
		} finally {
			exists.close();
		}
		Cursor cursor = db.query(table(entityType), null, null, null, null, null, "id");
		try {
			List<T> list = new ArrayList<T>();
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : columns(entityType)) {
					int i = cursor.getColumnIndex(field.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(entity, read(cursor, i, field.getType()));
					}
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
	}

	public void save(Object entity) throws DbException {
		try {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(entity.getClass())
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				// Only a field named id is taken as the key here; xUtils also takes a field named
				// _id or one marked @Id.
				if (field.getName().equals("id")) {
					idField = field;
					if (value == null || ((Number) value).intValue() == 0) {
						continue;
					}
				} else {
					sql.append(", ").append(field.getName()).append(' ').append(TYPES.get(field.getType()));
				}
				if (value == null) {
					values.putNull(field.getName());
				} else {
					values.put(field.getName(), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
				}
			}
			db.execSQL(sql.append(")").toString());
			long id = db.insertOrThrow(table(entity.getClass()), null, values);
			if (idField != null && !values.containsKey("id")) {
				if (idField.getType() == long.class || idField.getType() == Long.class) {
					idField.set(entity, id);
				} else {
					idField.set(entity, (int) id);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + table(entityType));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String table(Class<?> entityType) {
		return entityType.getName().replace('.', '_').replace('$', '_');
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityType.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Only the number, boolean and String types in TYPES become columns, so in this stub
			// fields of other types (java.util.Date, byte, char, byte[]) are neither stored nor
			// read back, while xUtils has converters for them.
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && TYPES.containsKey(field.getType())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getDouble(i);
	}
}
