/*
 * Shows a modal error dialog saying a search went over the row limit, with the limit formatted
 * using the default locale's digit grouping, and suggests fewer result columns or narrower
 * criteria.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JOptionPane;

import org.brametro.handbook.domain.search.TooManyResultRowsException;

public class TooManyResultRowsExceptionDialog {

	private TooManyResultRowsExceptionDialog() {
		// Hide
	}

	/**
	 * @param parentComponent Out
	 * @param e In
	 */
	public static void show(Component parentComponent, TooManyResultRowsException e) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>Too many result rows (more than ");
		// With an English locale, a limit of 10000 is shown as "10,000".
		sb.append(NumberFormat.getIntegerInstance().format(e.getLimitNbRows()));
		sb.append(")<br/><br/>");
		sb.append("Please consider <br/>");
		sb.append("limiting the number of result columns you are requesting, <br/>");
		sb.append("and/or <br/>");
		sb.append("choosing more precise search criteria.</html>");
		// Blocks the calling thread until the user closes the dialog, which is centred on the
		// parent component.
		JOptionPane.showMessageDialog(parentComponent, sb.toString(), "Too many result rows", JOptionPane.ERROR_MESSAGE);

	}

}
