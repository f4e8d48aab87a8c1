/*
 * Double-dispatch target for column accessors: each accessor kind calls its own visit method,
 * passing along the SQL query being built. Adding an accessor kind means adding a method here and
 * implementing it in every visitor.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.domain.HandbookTreeItem;
import org.brametro.handbook.service.impl.db.SearchHelper;

public interface ColumnAccessorVisitor {

    void visitSimple(SimpleColumnAccessor columnAccessor, SearchHelper.SQLQuery sqlQuery);

    void visitPair(PairColumnAccessor columnAccessor, SearchHelper.SQLQuery sqlQuery);

    void visitMapper(MapperColumnAccessor mapperColumnAccessor, SearchHelper.SQLQuery sqlQuery);

    void visitContains(ContainsColumnAccessor containsColumnAccessor, SearchHelper.SQLQuery sqlQuery);

    void visitTagged(TaggedColumnAccessor taggedColumnAccessor, SearchHelper.SQLQuery sqlQuery);

    void visitPercent(PercentColumnAccessor percentColumnAccessor, SearchHelper.SQLQuery sqlQuery);

    <T extends HandbookTreeItem<?>> void visitTree(TreeColumnAccessor<T> treeColumnAccessor, SearchHelper.SQLQuery sqlQuery);

}
