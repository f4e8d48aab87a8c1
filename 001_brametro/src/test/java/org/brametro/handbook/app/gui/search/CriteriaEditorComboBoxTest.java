package org.brametro.handbook.app.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JList;

import org.brametro.handbook.app.gui.RenderableRenderer;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.handbook.domain.search.ListCriteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.junit.jupiter.api.Test;

class CriteriaEditorComboBoxTest {

	/**
	 * An editor whose lookups were never filled and whose component was never shown gives an
	 * empty criteria.
	 */
	private static final CriteriaEditorListener LISTENER = new CriteriaEditorListener() {
		@Override
		public void registerCriteriaEditor(CriteriaEditor criteriaEditor) {
		}

		@Override
		public void criteriaChanged(CriteriaEditor criteriaEditor) {
		}
	};

	@Test
	void buildCriteriaBeforeLookups() {
		CriteriaEditorComboBox<HandbookKeyword> editor = new CriteriaEditorComboBox<HandbookKeyword>(LISTENER, "evaluator", "Evaluator",
				new SimpleColumnAccessor("cases.evaluator_id"));

		assertTrue(editor.buildCriteria().isEmpty());

		// the blank entry, as the Cases tab renders it, has a row's height, so it can be picked
		assertTrue(new RenderableRenderer(false).getListCellRendererComponent(new JList<Object>(), null, 0, false, false)
				.getPreferredSize().height > 5);
	}

	/**
	 * A list restores the entries of a criteria that its lookups hold, and a radio row without a
	 * default is left with no choice by an empty criteria.
	 */
	@Test
	void setCriteriaRestoresThePicks() {
		HandbookKeyword a = new HandbookKeyword("A");
		HandbookKeyword b = new HandbookKeyword("B");
		CriteriaEditorList<HandbookKeyword> list = new CriteriaEditorList<HandbookKeyword>(LISTENER, "kw", "Keywords", null);
		list.setLookups(List.of(a));
		list.setCriteria(new ListCriteria<HandbookKeyword>(null, "kw", "Keywords", new LinkedHashSet<>(List.of(a, b)), ListCriteria.Mode.OR, false));
		assertEquals(Set.of(a), list.getSelectedEntries());

		CriteriaEditorRadioButtons<HandbookKeyword> radios = new CriteriaEditorRadioButtons<HandbookKeyword>(LISTENER, "kw", "Keyword", null);
		radios.addRadioButton(a, "A");
		radios.setCriteria(new ListCriteria<HandbookKeyword>(null, "kw", "Keyword", a, ListCriteria.Mode.OR, false));
		radios.setCriteria(new ListCriteria<HandbookKeyword>(null, "kw", "Keyword", ListCriteria.Mode.OR, false));
		assertTrue(radios.buildCriteria().isEmpty());
	}
}
