// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.Date;

/** One condition "column op ?" with its bind argument, for DbUtils.delete and Selector.where. */
public class WhereBuilder {

    private final String sql;
    private final String[] bindArgs;

    private WhereBuilder(String sql, String[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    /** @param op an SQL comparison such as "=", "&gt;" or "LIKE"; the value is always bound */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", new String[]{toArg(value)});
    }

    /** The condition with a ? placeholder, for a WHERE clause. */
    public String getSql() {
        return sql;
    }

    public String[] getBindArgs() {
        return bindArgs.clone();
    }

    // Values are bound as text; SQLite converts them for INTEGER/REAL columns when comparing.
    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
