// Replaces LitePal's org.litepal.crud.ClusterQuery (library not served): the query that where()/order() return.
package org.litepal.crud;

import java.util.List;

/**
 * LitePal's query also offers select, limit, offset and count; this stub keeps only where and
 * order.
 */
public class ClusterQuery {

    String[] conditions;
    String orderBy;

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, conditions, orderBy == null ? "id" : orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
