package org.brametro.handbook.app.gui.plots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Locale;

import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotPointCustomColumns;
import org.brametro.handbook.schema.Column;
import org.junit.jupiter.api.Test;

class HandbookPlotTableModelTest {

	@Test
	void columnsFollowTheCustomColumnsAndUncertaintiesShowTheirPercentUnit() {
		Column group = new Column("category", "string", String.class);
		List<Column> custom = List.of(group);
		PlotMeasCalcPoint<String> pt = new PlotMeasCalcPoint<>("CASE-1",
				new PlotPointCustomColumns(custom, List.<Comparable<?>>of("MET")), 3, null, 0f,
				1.0, 0.1, 0.2, new CodeName(1, "MCNP"), new DataLibrary(2, "ENDF"),
				1.01, 0.11, 0.3, 1.01, 0.12, 0.4);
		HandbookPlotTableModel<String> m = new HandbookPlotTableModel<>(custom, List.of(pt), true, path -> "Label " + path);

		assertEquals(14, m.getColumnCount());
		assertEquals("Label " + group.getColumnPath(), m.getColumnName(1));
		assertEquals("MET", m.getValueAt(0, 1));
		assertEquals("Code", m.getColumnName(2));
		assertEquals(3, m.getValueAt(0, 4));
		assertEquals("E unc (%)", m.getColumnName(7));
		assertEquals(0.2, m.getValueAt(0, 7));
		assertEquals("C/E", m.getColumnName(11));
		assertEquals("C/E unc (%)", m.getColumnName(13));
		assertEquals(0.4, m.getValueAt(0, 13));
		assertEquals(pt, m.getPointAtRow(0));

		// text columns keep the default renderer; values get 5 decimals, percents 2
		assertNull(m.getColumnFormat(0, Locale.US));
		assertNull(m.getColumnFormat(4, Locale.US));
		assertEquals("1.01000", m.getColumnFormat(11, Locale.US).format(1.01));
		assertEquals("0.40", m.getColumnFormat(13, Locale.US).format(0.4));
		// absolute uncertainties: no unit, value format
		m = new HandbookPlotTableModel<>(custom, List.of(pt), false, path -> path);
		assertEquals("C/E unc", m.getColumnName(13));
		assertEquals("0.40000", m.getColumnFormat(13, Locale.US).format(0.4));
	}
}
