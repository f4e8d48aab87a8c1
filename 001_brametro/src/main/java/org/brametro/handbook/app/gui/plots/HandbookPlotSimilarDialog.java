package org.brametro.handbook.app.gui.plots;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.similar.HandbookSimilarPanel;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;

/**
 * Modal dialog holding a similarity panel, where the similarity rankings and thresholds applied to
 * the plot are edited. {@link #getResult()} is the criteria of the panel when OK was pressed, or
 * null when the dialog was cancelled.
 */
public class HandbookPlotSimilarDialog<ID extends Comparable<? super ID>, ConnImpl extends DBConnection> extends JDialog {

	private final StatusBarInterface statusBarInterface;
	private final Class<? extends HandbookSimilarPanel<ID, ConnImpl, ? extends SimilarityAxis>> similarPanelClass;
	private HandbookSimilarPanel<ID, ConnImpl, ? extends SimilarityAxis> similarPanel;
	private List<SimilarityCriteria> result;

	/**
	 * @param similarPanelClass a similarity panel class with a public (StatusBarInterface) constructor
	 */
	public HandbookPlotSimilarDialog(Window owner, StatusBarInterface statusBarInterface,
			Class<? extends HandbookSimilarPanel<ID, ConnImpl, ? extends SimilarityAxis>> similarPanelClass) {
		super(owner, "Rank similar: rankings and thresholds", ModalityType.APPLICATION_MODAL);
		this.statusBarInterface = statusBarInterface;
		this.similarPanelClass = similarPanelClass;
		initialize();
	}

	public List<SimilarityCriteria> getResult() {
		return result;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// a closed or cancelled dialog gives no result
			result = null;
		}
		super.setVisible(b);
	}

	private void onOk() {
		try {
			result = similarPanel.getSimilarityCriteria();
			setVisible(false);
		} catch (Throwable t) {
			// wrong parameters: the dialog stays open to mend them
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	private void initialize() {
		try {
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			similarPanel = similarPanelClass.getConstructor(StatusBarInterface.class).newInstance(statusBarInterface);
			setLayout(new BorderLayout());
			add(similarPanel, BorderLayout.CENTER);

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(new JButton(new AbstractAction("OK") {
				@Override
				public void actionPerformed(ActionEvent e) {
					onOk();
				}
			}));
			buttons.add(new JButton(new AbstractAction("Cancel") {
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			}));
			add(buttons, BorderLayout.SOUTH);
			setSize(900, 650);
			setLocationRelativeTo(getOwner());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}
}
