package org.brametro.handbook.app.gui.plots;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;

/**
 * Combo box model of the axes a plot can be drawn by, optionally led by the "none" axis.
 */
public class HandbookPlotAxisComboModel extends DefaultComboBoxModel<HandbookPlotAxis<?>> {

	/**
	 * The "none" axis: its label makes {@link HandbookPlotAxis#isNone()} true, and it is equal to
	 * any other "none" axis.
	 */
	private static final class NoneAxis extends HandbookPlotAxis<Object> {
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		@Override
		public Comparable<?> getPointValue(PlotMeasCalcPoint<Object> point) {
			return null;
		}

		@Override
		public Comparable<?> getUncertValue(PlotUncertaintyPoint<Object> point) {
			return null;
		}
	}

	public HandbookPlotAxisComboModel(List<? extends HandbookPlotAxis<?>> axes, boolean withNone) {
		this(axes, withNone, null);
	}

	/**
	 * @param axes the axes offered, in their order
	 * @param withNone true to offer the "none" axis first
	 * @param selected the axis selected at first; null keeps the first entry
	 */
	public HandbookPlotAxisComboModel(List<? extends HandbookPlotAxis<?>> axes, boolean withNone, HandbookPlotAxis<?> selected) {
		if (withNone) {
			addElement(new NoneAxis());
		}
		for (HandbookPlotAxis<?> axis : axes) {
			if (!axis.isNone()) {
				addElement(axis);
			}
		}
		if (selected != null) {
			setSelectedItem(selected);
		}
	}
}
