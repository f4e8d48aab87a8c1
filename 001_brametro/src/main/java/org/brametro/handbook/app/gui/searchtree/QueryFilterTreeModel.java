/*
 * Filter tree whose top-level nodes each describe one search criterion, and which turns their
 * current selection into a query.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.ArrayList;
import java.util.List;

import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;

public class QueryFilterTreeModel extends FilterTreeModel {

    public void addNode(QueryFilterTreeNodeCriteria treeNode) {
        this.rootNode.add(treeNode);
    }

    public Query buildQuery() {
        List<Criteria> criteriaList = new ArrayList<Criteria>();
        int nbChildren = this.rootNode.getChildCount();
        for (int i = 0; i < nbChildren; i++) {
            QueryFilterTreeNodeCriteria tn = (QueryFilterTreeNodeCriteria) this.rootNode.getChildAt(i);
            Criteria crit = tn.buildCriteria();
            // Null and empty criteria are dropped; a fully ticked list or tree node returns null.
            if (crit != null && !crit.isEmpty())
                criteriaList.add(crit);
        }

        return new Query(criteriaList);
    }

}
