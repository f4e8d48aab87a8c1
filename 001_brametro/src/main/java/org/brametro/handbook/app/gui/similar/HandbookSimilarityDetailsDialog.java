/*
 * Shows the breakdown behind one similarity score in a dialog. A stack of labels names the case,
 * its code and library when present, the detail lines and the axis, above a scrolling table driven
 * by a details table model. Every part is built lazily from the details object, and pack sizes the
 * window once initialize has assembled the content.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.tools.WindowToolbox;

public class HandbookSimilarityDetailsDialog
	extends JDialog
{
	private JPanel jPanelContentPane;
	private JPanel jPanelTop;
	private JScrollPane jScrollPane;
	private JTable jTable;

	private HandbookSimilarityDetailsTableModel tableModel;

	/**
	 * Source for the title, the labels and the table model; it is assigned before initialize
	 * because every lazily built part reads it.
	 */
	private final SimilarityDetails<?, ? extends SimilarityAxis> details;

	public HandbookSimilarityDetailsDialog(Window owner, SimilarityDetails<?, ? extends SimilarityAxis> details)
	{
		// details and its id must be non-null here, since the id's string becomes the title.
		super(owner, details.getId().toString());
		this.details = details;
		initialize();
		pack();
	}

	private void initialize()
	{
		try
		{
			setLocationByPlatform(true);
			setContentPane(getJPanelContentPane());
			WindowToolbox.addESCHandler(this);
		}
		catch(Throwable t)
		{
			handleException(t);
		}
	}

	private void handleException(Throwable t)
	{
		HandbookErrorHandler.errorHandler.catchError(t);
	}

	private JPanel getJPanelContentPane()
	{
		if(jPanelContentPane == null)
		{
			jPanelContentPane = new JPanel(new BorderLayout());
			jPanelContentPane.add(getJPanelTop(), BorderLayout.NORTH);
			jPanelContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanelContentPane;
	}

	private JPanel getJPanelTop()
	{
		if(jPanelTop == null)
		{
			// Zero rows and one column stack the labels vertically, one per line, however many
			// detail lines there are.
			jPanelTop = new JPanel(new GridLayout(0, 1));
			jPanelTop.setBorder(new EmptyBorder(2, 4, 2, 4));

			jPanelTop.add(buildLabel(details.getId().toString()));
			// Details computed per case carry no calculation id.
			if(details.getCalcId() != null)
				jPanelTop.add(buildLabel(details.getCalcId().getCodeName() + " - " + details.getCalcId().getDataLibrary()));  //$NON-NLS-1$

			for(String line : details.getDetailsLines())
				jPanelTop.add(buildLabel(line));

			jPanelTop.add(buildLabel(details.getSimAxis().getGUILabel()));
		}
		return jPanelTop;
	}

	private JLabel buildLabel(String text)
	{
		return new JLabel(text);
	}

	private JScrollPane getJScrollPane()
	{
		if(jScrollPane == null)
		{
			jScrollPane = new JScrollPane(getJTable(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return jScrollPane;
	}

	private JTable getJTable()
	{
		if(jTable == null)
		{
			jTable = new JTable(getTableModel());
			Dimension dim = jTable.getPreferredScrollableViewportSize();
			// Caps the viewport height at the table's real height so short tables leave no blank
			// area; for example, 5 rows of 16 px plus a 1 px margin give 85 px. Width gets at
			// least 60 px per column but never more than 1000.
			int prefHeight = Math.min(dim.height, (jTable.getRowHeight() + jTable.getRowMargin()) * jTable.getRowCount());
			int prefWidth = Math.min(1000, Math.max(dim.width, 60*jTable.getColumnCount()));
			jTable.setPreferredScrollableViewportSize(new Dimension(prefWidth, prefHeight));

			// Columns whose model class is SimilarityLin or SimilarityLog are drawn by the details
			// cell renderer; other columns keep the default renderers.
			jTable.setDefaultRenderer(HandbookSimilarityDetailsTableModel.SimilarityLin.class, new HandbookSimilarityDetailsTableCellRenderer());
			jTable.setDefaultRenderer(HandbookSimilarityDetailsTableModel.SimilarityLog.class, new HandbookSimilarityDetailsTableCellRenderer());
		}
		return jTable;
	}

	private HandbookSimilarityDetailsTableModel getTableModel()
	{
		if(tableModel == null)
		{
			tableModel = new HandbookSimilarityDetailsTableModel(details);
		}
		return tableModel;
	}
}
