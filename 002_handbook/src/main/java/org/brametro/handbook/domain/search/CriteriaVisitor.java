package org.brametro.handbook.domain.search;

import org.brametro.handbook.domain.HandbookTreeItem;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.service.impl.db.SearchHelper;

public interface CriteriaVisitor {

    /**
     * Double-dispatch target for criteria: each criterion kind calls its own visit method with the
     * SQL query being built. A new criterion kind needs a method here and an implementation in
     * every visitor.
     */
    void visitValueCriteria(ValueCriteria valueCriteria, SearchHelper.SQLQuery sqlQuery);

    void visitRangeCriteria(RangeCriteria<? extends Comparable<?>> rangeCriteria, SearchHelper.SQLQuery sqlQuery);

    void visitListCriteria(ListCriteria<? extends Renderable> listCriteria, SearchHelper.SQLQuery sqlQuery);

    void visitTreeCriteria(TreeCriteria<? extends HandbookTreeItem<?>> treeCriteria, SearchHelper.SQLQuery sqlQuery);

    void visitTextCriteria(TextCriteria textCriteria, SearchHelper.SQLQuery sqlQuery);

    void visitCombinedCriteria(CombinedCriteria<? extends Renderable> combinedCriteria, SearchHelper.SQLQuery sqlQuery);

}
