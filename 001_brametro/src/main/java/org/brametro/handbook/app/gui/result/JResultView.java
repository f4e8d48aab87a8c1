package org.brametro.handbook.app.gui.result;

import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.brametro.handbook.app.gui.IsotopeRenderer;
import org.brametro.handbook.app.gui.RenderableRenderer;
import org.brametro.handbook.domain.Isotope;
import org.brametro.handbook.domain.Renderable;
import org.brametro.settings.Settings;
import org.brametro.tools.ClipboardRenderer;
import org.brametro.tools.ClipboardToolbox;

/**
 * Base class for result view panel inside the theme search panel.
 * 
 */
@SuppressWarnings("serial")
public abstract class JResultView extends JPanel {
	
	protected final static String ACTION_CLIPBOARD_COPY = "clipboard_copy";
	
	protected final static String ACTION_HIDE_SELECTED_ROWS = "hide_selected_rows";
	protected final static String ACTION_HIDE_UNSELECTED_ROWS = "hide_unselected_rows";
	protected final static String ACTION_UNHIDE_ALL_ROWS = "unhide_all_rows";
	protected final static String ACTION_CONTEXT_MENU = "context_menu";
	
	protected final AbstractThemeResultPanel themeResultPanel;
	private final String viewSettingsId;
	protected ClipboardToolbox clipboardToolbox;
	private final RenderableRenderer commonRenderer;
	private final IsotopeRenderer isotopeRenderer;
	
	public JResultView(AbstractThemeResultPanel themeResultPanel, String viewSettingsId) {
		super();
		this.themeResultPanel = themeResultPanel;
		this.viewSettingsId = viewSettingsId;
		this.clipboardToolbox = new ClipboardToolbox();
		this.commonRenderer = new RenderableRenderer(false);
		this.isotopeRenderer = new IsotopeRenderer(false);
		// This is called from the constructor, so a subclass override runs before the subclass's
		// own fields are set.
		setupClipboardRenderers();
	}
	
	protected Settings getSettings() {
		return themeResultPanel.getSettings();
	}
	
	protected final String getSettingsId() {
		// Settings keys are scoped under the parent panel, as "<parentId>.<viewId>".
		return themeResultPanel.getSettingsId() + "." + this.viewSettingsId;
	}
	
	/**
	 * Save the current state of the view. Does nothing by default.
	 */
	public void storeSettings() {
		
	}
	
	/**
	 * Setup the several types of renderer to display tables.
	 * 
	 * @param jTable
	 */
	protected void setupTableRenderers(JTable jTable) {
		jTable.setDefaultRenderer(Renderable.class, commonRenderer);
		jTable.setDefaultRenderer(Isotope.class, isotopeRenderer);
		// Custom renderers are installed after the common ones, so they replace them for the same
		// class.
		Map<Class<?>, TableCellRenderer> custom = themeResultPanel.getCustomTableRenderers();
		for (Map.Entry<Class<?>, TableCellRenderer> en : custom.entrySet()) {
			jTable.setDefaultRenderer(en.getKey(), en.getValue());
		}
	}
	
	/**
	 * Setup the several types of renderer to copy columns to clipboard.
	 * 
	 */
	protected void setupClipboardRenderers() {
		clipboardToolbox.setupClassRenderer(Renderable.class, commonRenderer);
		clipboardToolbox.setupClassRenderer(Isotope.class, isotopeRenderer);
		// Custom clipboard renderers are applied last and take precedence over the built-in ones.
		Map<Class<?>, ClipboardRenderer> custom = themeResultPanel.getCustomClipboardRenderers();
		for (Map.Entry<Class<?>, ClipboardRenderer> en : custom.entrySet()) {
			clipboardToolbox.setupClassRenderer(en.getKey(), en.getValue());
		}
	}
	
	/**
	 * @param <T> Expected type
	 * @param clazz Expected class
	 * @return the objects selected by the user
	 */
	public abstract <T> List<T> getSelectedObject(Class<T> clazz);
	
	/**
	 * @param columnClass class to test for the existence in the view
	 * @return <code>true</code> when a column of the specified type exist in the view
	 */
	public abstract boolean hasColumnClass(Class<?> columnClass);
}
