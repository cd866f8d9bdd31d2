// Stand-in for xUtils 2's Selector: a query over one bean class's table, with an optional order.
package com.lidroid.xutils.db.sqlite;

/**
 * No where or limit, unlike xUtils 2's Selector.
 */
public class Selector {
    public final Class<?> type;
    public String orderBy;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }
}
