/*
 * Stand-in for xUtils 2's Selector, which no registry serves: see DbUtils.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on the table of one entity class: one condition whose value is bound as a parameter,
 * and an order.
 */
public class Selector {
    public final Class<?> entityType;
    public String where = "";
    public String orderBy = "";
    public final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = " WHERE " + column + " " + op + " ?";
        args.add(String.valueOf(value));
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = " ORDER BY " + column + (desc ? " DESC" : "");
        return this;
    }
}
