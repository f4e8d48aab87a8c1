/*
 * Builds a query filter tree with one list node over two code values and counts the calls to its
 * filter listener. With every value checked, the model's query is the whole database. Unchecking
 * one value and reporting the change clears the parent's check, fires the listener once and leaves
 * a query on the other value alone. nodeChanged on the root fires the listener a second time.
 */
package org.brametro.handbook.app.gui.searchtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.search.ListCriteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.junit.jupiter.api.Test;

class QueryFilterTreeModelTest {

	@Test
	void uncheckingAValueFiltersOnTheOthersAndTellsTheListenersOnce() {
		CodeName a = new CodeName(110, "MCK 2.7");
		CodeName b = new CodeName(111, "MCK 3.1");
		QueryFilterTreeModel model = new QueryFilterTreeModel();
		QueryFilterTreeNodeListCriteria<CodeName> node = new QueryFilterTreeNodeListCriteria<>(new SimpleColumnAccessor("calculations.code_id"),
				"code", "Code", new TreeSet<>(Set.of(a, b)));
		model.addNode(node);
		// A one-element array serves as a counter that the lambda can increment.
		int[] changes = { 0 };
		model.addFilterListener(() -> changes[0]++);
		assertEquals(Query.WHOLE_DB, model.buildQuery());

		// what a click on the checkbox of the first value does
		QueryFilterTreeNodeListCriteriaValue<?> valueA = (QueryFilterTreeNodeListCriteriaValue<?>) node.getChildAt(0);
		// setSelected followed by nodeChanged stands for one checkbox click; together they produce
		// exactly one listener call.
		valueA.setSelected(false);
		model.nodeChanged(valueA);

		assertFalse(node.isSelected());
		assertEquals(1, changes[0]);
		assertEquals(new Query(List.of(new ListCriteria<>(new SimpleColumnAccessor("calculations.code_id"), "code", "Code", Set.of(b),
				ListCriteria.Mode.OR, false))), model.buildQuery());

		// a change of the root itself comes with no children
		model.nodeChanged((TreeNode) model.getRoot());
		assertEquals(2, changes[0]);
	}
}
