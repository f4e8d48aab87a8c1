/*
 * Callback through which criteria editors register and report criteria changes.
 */
package org.brametro.handbook.app.gui.search;

public interface CriteriaEditorListener
{
	public void registerCriteriaEditor(CriteriaEditor criteriaEditor);
	public void criteriaChanged(CriteriaEditor criteriaEditor);
}
