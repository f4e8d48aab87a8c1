package org.brametro.handbook.app.gui.search;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JList;

import org.brametro.handbook.app.gui.RenderableRenderer;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.junit.jupiter.api.Test;

class CriteriaEditorComboBoxTest {

	/**
	 * An editor whose lookups were never filled and whose component was never shown gives an
	 * empty criteria.
	 */
	@Test
	void buildCriteriaBeforeLookups() {
		CriteriaEditorComboBox<HandbookKeyword> editor = new CriteriaEditorComboBox<HandbookKeyword>(new CriteriaEditorListener() {
			@Override
			public void registerCriteriaEditor(CriteriaEditor criteriaEditor) {
			}

			@Override
			public void criteriaChanged(CriteriaEditor criteriaEditor) {
			}
		}, "evaluator", "Evaluator", new SimpleColumnAccessor("cases.evaluator_id"));

		assertTrue(editor.buildCriteria().isEmpty());

		// the blank entry, as the Cases tab renders it, has a row's height, so it can be picked
		assertTrue(new RenderableRenderer(false).getListCellRendererComponent(new JList<Object>(), null, 0, false, false)
				.getPreferredSize().height > 5);
	}
}
