// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small ORM over SQLiteDatabase.
 * <p>
 * Table: {@code @Table(name)}, else the class name with '.' replaced by '_'. Columns: the entity's
 * non-static, non-transient fields of the types the entities use (int, long, boolean as 0/1, String),
 * named after the fields; {@code @Transient} fields are skipped.
 * Id: the {@code @Id} field, else a field named id or _id; an int/long id is AUTOINCREMENT unless
 * {@code @NoAutoIncrement}. A table is created on the first save; reads of a table that does not exist
 * yet return null, updates and deletes on it do nothing.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Database settings. create() makes one DbUtils per DaoConfig instance. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;
        private DbUtils dbUtils;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens (or creates) the config's database in its context. When the stored version differs from the
     * config's, the upgrade listener runs (not for a new database) and the new version is stored.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        if (config.dbUtils == null) {
            DbUtils dbUtils = new DbUtils(
                    config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
            int oldVersion = dbUtils.db.getVersion();
            if (oldVersion != config.dbVersion) {
                if (oldVersion != 0 && config.dbUpgradeListener != null) {
                    config.dbUpgradeListener.onUpgrade(dbUtils, oldVersion, config.dbVersion);
                }
                dbUtils.db.setVersion(config.dbVersion);
            }
            config.dbUtils = dbUtils;
        }
        return config.dbUtils;
    }

    // ---- writes ----

    /** Inserts the entity and writes the id the database gave it into its id field. */
    public boolean saveBindingId(Object entity) throws DbException {
        TableInfo table = createTable(entity.getClass());
        long rowId = insert(table, entity, "INSERT");
        if (table.id == null) {
            return false;
        }
        try {
            if (table.autoIncrement) {
                Class<?> type = table.id.getType();
                table.id.set(entity, type == long.class ? (Object) rowId : (Object) (int) rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Replaces the row with the entity's id, or inserts it. An auto-increment id of 0 (or null) always
     * inserts a new row and binds the new id; an entity without an id always inserts.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = createTable(entity.getClass());
        if (table.id == null) {
            insert(table, entity, "INSERT");
        } else if (table.autoIncrement && isUnset(table.idValue(entity))) {
            saveBindingId(entity);
        } else {
            insert(table, entity, "INSERT OR REPLACE");
        }
    }

    /** Saves or updates each entity, all in one transaction. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the named columns (all but the id when none are named) of the row with the entity's id. */
    public void update(Object entity, String... columnNames) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        Object id = table.idValue(entity);
        if (!tableExists(table)) {
            return;
        }
        List<Field> fields = new ArrayList<Field>();
        if (columnNames == null || columnNames.length == 0) {
            for (Field f : table.columns) {
                if (f != table.id) {
                    fields.add(f);
                }
            }
        } else {
            for (String name : columnNames) {
                fields.add(table.column(name));
            }
        }
        if (fields.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName())).append(" = ?");
            args.add(get(fields.get(i), entity));
        }
        sql.append(" WHERE ").append(quote(table.id.getName())).append(" = ?");
        args.add(id);
        execute(sql.toString(), args);
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        Object id = table.idValue(entity);
        if (tableExists(table)) {
            List<Object> args = new ArrayList<Object>();
            args.add(id);
            execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.getName()) + " = ?", args);
        }
    }

    /** Deletes the rows of the entity's table that match the condition (all rows when it is null). */
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!tableExists(table)) {
            return;
        }
        try {
            if (where == null) {
                db.execSQL("DELETE FROM " + quote(table.name));
            } else {
                db.execSQL("DELETE FROM " + quote(table.name) + " WHERE " + where.getSql(),
                        where.getBindArgs());
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs the given SQL statement as it is. */
    public void execNonQuery(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        try {
            List<String> names = new ArrayList<String>();
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'", null);
            try {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            } finally {
                c.close();
            }
            for (String name : names) {
                db.execSQL("DROP TABLE IF EXISTS " + quote(name));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- reads ----

    /** The entity with this id, or null (also when its table does not exist yet). */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (table.id == null) {
            throw new DbException(entityType.getName() + " has no id field");
        }
        return findFirst(Selector.from(entityType).where(table.id.getName(), "=", idValue));
    }

    /** The first entity the selector finds, or null (also when its table does not exist yet). */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** All entities of the class; null when its table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType), "");
    }

    /** The entities the selector finds (possibly an empty list); null when the table does not exist yet. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    // ---- internals ----

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String suffix) throws DbException {
        TableInfo table = TableInfo.of(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        try {
            Cursor c = db.rawQuery(selector.toSql(quote(table.name)) + suffix, selector.getBindArgs());
            try {
                while (c.moveToNext()) {
                    result.add((T) table.read(c));
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    /** INSERT (or INSERT OR REPLACE) of all columns; an auto-increment id is included only for REPLACE. */
    private long insert(TableInfo table, Object entity, String verb) throws DbException {
        boolean withAutoId = !verb.equals("INSERT");
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : table.columns) {
            if (f == table.id && table.autoIncrement && !withAutoId) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ", ").append(quote(f.getName()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(get(f, entity));
        }
        String sql = verb + " INTO " + quote(table.name)
                + (args.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, args);
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, args);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            int index = i + 1;
            if (v == null) {
                statement.bindNull(index);
            } else if (v instanceof Boolean) {
                statement.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Number) {
                statement.bindLong(index, ((Number) v).longValue());
            } else {
                statement.bindString(index, v.toString());
            }
        }
    }

    private TableInfo createTable(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Field f = table.columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        try {
            db.execSQL(sql.append(')').toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return table;
    }

    private boolean tableExists(TableInfo table) throws DbException {
        try {
            Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnset(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static String sqlType(Class<?> type) {
        return type == String.class ? "TEXT" : "INTEGER";
    }

    private static boolean isSimple(Class<?> type) {
        return type == int.class || type == long.class || type == boolean.class || type == String.class;
    }

    /** Column value of the cursor converted to the field's type; null for SQL NULL. */
    private static Object readValue(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) {
            return null;
        }
        if (type == int.class) {
            return c.getInt(i);
        } else if (type == long.class) {
            return c.getLong(i);
        } else if (type == boolean.class) {
            return c.getInt(i) != 0;
        }
        return c.getString(i);
    }

    /** How one entity class maps to its table. */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        final Field id;
        final boolean autoIncrement;

        static TableInfo of(Class<?> type) {
            TableInfo table = TABLES.get(type);
            if (table == null) {
                table = new TableInfo(type);
                TABLES.put(type, table);
            }
            return table;
        }

        private TableInfo(Class<?> type) {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            name = annotation != null && annotation.name().length() > 0
                    ? annotation.name() : type.getName().replace('.', '_');
            Field idField = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Transient.class) || !isSimple(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class)) {
                        idField = f;
                    }
                }
            }
            for (int i = 0; idField == null && i < columns.size(); i++) {
                String n = columns.get(i).getName();
                if (n.equals("id") || n.equals("_id")) {
                    idField = columns.get(i);
                }
            }
            id = idField;
            Class<?> idType = id == null ? null : id.getType();
            autoIncrement = (idType == int.class || idType == long.class) && !id.isAnnotationPresent(NoAutoIncrement.class);
        }

        Field column(String columnName) throws DbException {
            for (Field f : columns) {
                if (f.getName().equals(columnName)) {
                    return f;
                }
            }
            throw new DbException("no column " + columnName + " in " + name);
        }

        Object idValue(Object entity) throws DbException {
            if (id == null) {
                throw new DbException(type.getName() + " has no id field");
            }
            return get(id, entity);
        }

        /** A new entity (no-arg constructor) filled from the cursor's current row. */
        Object read(Cursor c) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (Field f : columns) {
                    int index = c.getColumnIndex(f.getName());
                    if (index < 0) {
                        continue;
                    }
                    Object value = readValue(c, index, f.getType());
                    if (value != null || !f.getType().isPrimitive()) {
                        f.set(entity, value);
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }
}
