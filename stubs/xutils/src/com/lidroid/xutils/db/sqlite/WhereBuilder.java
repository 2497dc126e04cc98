// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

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
        // Bound as text; SQLite converts it for an INTEGER column when comparing.
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", new String[]{String.valueOf(value)});
    }

    /** The condition with a ? placeholder, for a WHERE clause. */
    public String getSql() {
        return sql;
    }

    public String[] getBindArgs() {
        return bindArgs.clone();
    }
}
