/*
 * Builds a tab with one subpanel per similarity axis, a Rank button, a result table and a coverage
 * list. Rank asks each subpanel to compute its similarities and keeps the raw maps in lastValues.
 * refreshTable then refills the table model from them, filtering each map by its subpanel's range,
 * so a range change filters again without recomputing. A double-click on a value cell finds the
 * subpanel for that column's axis and opens a details dialog. Coverage is computed on first
 * display, and a connection change clears the values and the table before coverage is computed
 * again.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.HandbookMainFramePanelLazy;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.domain.CalculationId;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityValueKey;

/**
 * Similarity tab: one subpanel per similarity axis (parameters and min/max range), a Rank button
 * that computes the similarities of every axis and lists them, ranked by the last column (the
 * combined product once there are two axes or more), the coverage of each axis, and the details
 * of a value on double-click.
 */
public abstract class HandbookSimilarPanel<
		ID extends Comparable<? super ID>,
		ConnImpl extends DBConnection,
		SIM_AXIS extends SimilarityAxis>
	extends HandbookMainFramePanelLazy<ConnImpl>
{
	private JPanel jPanelTop;
	private JPanel jPanelSubpanels;
	private JPanel jPanelCoverage;
	private JButton jButtonRank;
	private JScrollPane jScrollTable;
	private JTable jTable;

	/**
	 * A single listener object serves the Rank button, every subpanel's range property and the
	 * table's mouse clicks.
	 */
	private class EventHandler extends MouseAdapter implements ActionListener, PropertyChangeListener
	{
		@Override
		public void actionPerformed(ActionEvent evt)
		{
			if(evt.getSource() == getJButtonRank())
				onRank();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// A new range filters the values already computed; nothing is asked of the services.
			if(!lastValues.isEmpty())
				refreshTable();
		}

		@Override
		public void mouseClicked(MouseEvent evt)
		{
			if(evt.getSource() == getJTable() && evt.getClickCount() == 2)
			{
				// The row sorter reorders rows and columns can be moved, so view indexes are
				// converted to model indexes before reaching the table model.
				int iViewRow = getJTable().rowAtPoint(evt.getPoint());
				int iViewCol = getJTable().columnAtPoint(evt.getPoint());
				// rowAtPoint and columnAtPoint return -1 when the click is outside the table's
				// cells.
				if(iViewRow >= 0 && iViewCol >= 0)
					onDoubleClick(getJTable().convertRowIndexToModel(iViewRow), getJTable().convertColumnIndexToModel(iViewCol));
			}
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	/**
	 * Fixed at construction. Its order sets the subpanel layout, the order of lastValues and so
	 * the order of the columns added to the table.
	 */
	private final List<HandbookSimilarSubpanel<?, ID, SIM_AXIS>> subpanels;

	/**
	 * Values of the last ranking, per subpanel in display order, kept unfiltered so that a range
	 * change only filters them again.
	 */
	private final Map<HandbookSimilarSubpanel<?, ID, SIM_AXIS>, Map<? extends SimilarityValueKey<ID, SIM_AXIS>, Float>> lastValues;

	private final HandbookSimilarResultsTableModel<ID, SIM_AXIS> tableModel;

	protected HandbookSimilarPanel(StatusBarInterface statusBarInterface, DBConnectionManager<ConnImpl> connectionManager, Class<ID> idClass)
	{
		super(statusBarInterface, connectionManager);
		// The table model and lastValues must exist before initialize, which builds the table and
		// the subpanel listeners.
		this.tableModel = new HandbookSimilarResultsTableModel<>(idClass);
		this.lastValues = new LinkedHashMap<>();
		// Runs before the subclass's own constructor body and field initializers, so
		// implementations cannot rely on subclass fields.
		this.subpanels = buildSubpanels();
		initialize();
	}

	/**
	 * One subpanel per similarity axis, in display order. Called by the constructor.
	 */
	protected abstract List<HandbookSimilarSubpanel<?, ID, SIM_AXIS>> buildSubpanels();

	/**
	 * The criteria chosen in this panel: for each axis its parameters and its range.
	 */
	public List<SimilarityCriteria> getSimilarityCriteria() throws HandbookSimilarException
	{
		// The first subpanel whose buildSimilarityParam throws stops the loop, and no criteria are
		// returned.
		List<SimilarityCriteria> r = new ArrayList<>(subpanels.size());
		for(HandbookSimilarSubpanel<?, ID, SIM_AXIS> sp : subpanels)
			r.add(new SimilarityCriteria(sp.getSimilarityAxis(), sp.buildSimilarityParam(), sp.getRange()));
		return r;
	}

	@Override
	protected void handbookInitialDisplay()
	{
		refreshCoverage();
	}

	@Override
	protected void handbookConnectionChanged()
	{
		// Values computed on the previous connection must not be filtered or shown again.
		lastValues.clear();
		tableModel.clear();
		refreshCoverage();
	}

	private void onRank()
	{
		try
		{
			// Cleared first, so every map in lastValues comes from this ranking.
			lastValues.clear();
			for(HandbookSimilarSubpanel<?, ID, SIM_AXIS> sp : subpanels)
				lastValues.put(sp, sp.computeSimilarities(false));
		}
		catch(Throwable t)
		{
			// A failure on any axis discards the whole ranking, so the table is not left with some
			// axes missing.
			lastValues.clear();
			handleException(t);
		}
		// Runs after a failure too, so a failed ranking leaves an empty table.
		refreshTable();
	}

	/**
	 * Lists the last values, each axis filtered by its range, ranked by the last column, then by
	 * the axes from the last one, most similar first.
	 */
	private void refreshTable()
	{
		// The table is rebuilt from scratch each time, which is why lastValues keeps the
		// unfiltered maps.
		tableModel.clear();
		for(Map.Entry<HandbookSimilarSubpanel<?, ID, SIM_AXIS>, Map<? extends SimilarityValueKey<ID, SIM_AXIS>, Float>> en : lastValues.entrySet())
			tableModel.addValues(en.getValue(), en.getKey().getRange());

		List<RowSorter.SortKey> sortKeys = new ArrayList<>();
		// For example, with 5 columns the keys are column 4 then column 3, both descending.
		// Columns 0 to 2 are never sort keys.
		for(int iCol = tableModel.getColumnCount() - 1; iCol >= 3; iCol--)
			sortKeys.add(new RowSorter.SortKey(iCol, SortOrder.DESCENDING));
		// Replaces any sort the user chose by clicking on headers.
		getJTable().getRowSorter().setSortKeys(sortKeys);
		statusBarInterface.setStatusBarMessage(tableModel.getRowCount() + " row(s) ranked"); //$NON-NLS-1$
	}

	private void onDoubleClick(int iRow, int iCol)
	{
		// Clicks on cells that hold no value do nothing.
		if(!tableModel.isValueCell(iRow, iCol))
			return;
		try
		{
			SIM_AXIS axis = tableModel.getSimilarityAxisAtColumn(iCol);
			for(HandbookSimilarSubpanel<?, ID, SIM_AXIS> sp : subpanels)
			{
				// Every subpanel whose axis equals the column's axis opens its own details dialog.
				if(sp.getSimilarityAxis().equals(axis))
				{
					ID id = tableModel.getIDAtRow(iRow);
					CalculationId calcId = tableModel.getCalculationIdAtRow(iRow);
					// a value computed per case is keyed without the calculation
					if(!lastValues.get(sp).containsKey(new SimilarityValueKey<>(id, calcId, axis)))
						calcId = null;
					SimilarityDetails<ID, SIM_AXIS> details = sp.computeSimilarityDetails(id, calcId);
					new HandbookSimilarityDetailsDialog(SwingUtilities.getWindowAncestor(this), details).setVisible(true);
				}
			}
		}
		catch(Throwable t)
		{
			handleException(t);
		}
	}

	private void refreshCoverage()
	{
		try
		{
			// Emptied first so that repeated calls do not stack labels.
			getJPanelCoverage().removeAll();
			// One label per axis, in subpanel order. If a service throws, the loop stops there and
			// the axes after it get no label.
			for(HandbookSimilarSubpanel<?, ID, SIM_AXIS> sp : subpanels)
				getJPanelCoverage().add(new JLabel(sp.getSimilarLabel() + " - " + sp.getSimilarityService().computeCoverage().toStringGUI())); //$NON-NLS-1$
			// Lays the panel out again after its labels were replaced.
			getJPanelCoverage().revalidate();
		}
		catch(Throwable t)
		{
			handleException(t);
		}
	}

	/* ---------------------------------------------------------------------------------------
	 * GUI
	 */

	private void initialize()
	{
		try
		{
			setLayout(new BorderLayout());
			add(getJPanelTop(), BorderLayout.NORTH);
			add(getJScrollTable(), BorderLayout.CENTER);
			add(getJPanelCoverage(), BorderLayout.SOUTH);
		}
		catch(Throwable t)
		{
			handleException(t);
		}
	}

	private void handleException(Throwable t)
	{
		// Every failure in this panel goes to the application's error handler instead of
		// propagating.
		HandbookErrorHandler.errorHandler.catchError(t);
	}

	private JPanel getJPanelTop()
	{
		if(jPanelTop == null)
		{
			jPanelTop = new JPanel(new BorderLayout());
			jPanelTop.add(getJPanelSubpanels(), BorderLayout.CENTER);
			JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			jPanelButtons.add(getJButtonRank());
			jPanelTop.add(jPanelButtons, BorderLayout.SOUTH);
		}
		return jPanelTop;
	}

	private JPanel getJPanelSubpanels()
	{
		if(jPanelSubpanels == null)
		{
			// Zero rows with one column puts one subpanel per line.
			jPanelSubpanels = new JPanel(new GridLayout(0, 1));
			for(HandbookSimilarSubpanel<?, ID, SIM_AXIS> sp : subpanels)
			{
				sp.setBorder(new TitledBorder(sp.getSimilarLabel()));
				// Listens only to the range property, so range edits filter the table again
				// without a new Rank.
				sp.addPropertyChangeListener(HandbookSimilarSubpanel.PROPERTY_RANGE, eventHandler);
				jPanelSubpanels.add(sp);
			}
		}
		return jPanelSubpanels;
	}

	private JButton getJButtonRank()
	{
		if(jButtonRank == null)
		{
			jButtonRank = new JButton("Rank"); //$NON-NLS-1$
			jButtonRank.addActionListener(eventHandler);
		}
		return jButtonRank;
	}

	private JScrollPane getJScrollTable()
	{
		if(jScrollTable == null)
		{
			jScrollTable = new JScrollPane(getJTable());
		}
		return jScrollTable;
	}

	private JTable getJTable()
	{
		if(jTable == null)
		{
			jTable = new JTable(tableModel);
			// refreshTable sets sort keys on getRowSorter(), which needs this automatically
			// created sorter.
			jTable.setAutoCreateRowSorter(true);
			// Float cells use the similarity renderer; other types keep the table's defaults.
			jTable.setDefaultRenderer(Float.class, new HanbookSimilarResultTableCellRenderer());
			jTable.addMouseListener(eventHandler);
		}
		return jTable;
	}

	private JPanel getJPanelCoverage()
	{
		if(jPanelCoverage == null)
		{
			// One coverage label per line, filled by refreshCoverage.
			jPanelCoverage = new JPanel(new GridLayout(0, 1));
			jPanelCoverage.setBorder(new EmptyBorder(2, 4, 2, 4));
		}
		return jPanelCoverage;
	}
}
