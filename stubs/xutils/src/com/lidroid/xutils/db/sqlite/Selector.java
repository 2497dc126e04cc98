// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

/** A query on one entity class: an optional condition and an optional order, run by DbUtils. */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean desc;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** SELECT statement on the given (already quoted) table, with ? placeholders. */
    public String toSql(String quotedTable) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quotedTable);
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
        }
        if (orderBy != null) {
            sql.append(" ORDER BY \"").append(orderBy).append('"').append(desc ? " DESC" : " ASC");
        }
        return sql.toString();
    }

    public String[] getBindArgs() {
        return where == null ? new String[0] : where.getBindArgs();
    }
}
