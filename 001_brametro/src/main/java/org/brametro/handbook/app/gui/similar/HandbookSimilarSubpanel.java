/*
 * Provides the shared part of a similarity criterion panel. A subclass supplies the parameter
 * controls, the service and the parameter object, while this class adds a min/max range editor
 * made of two formatted text fields and a range slider. One EventHandler keeps the fields and
 * slider in step, and its adjusting flag stops each update from echoing back through the other
 * controls. Each accepted edit replaces the range and fires PROPERTY_RANGE. The compute methods
 * build a fresh parameter and pass it to the service; they do not apply the range.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.domain.CalculationId;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityDetails;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.math.DoubleRange;
import org.brametro.tools.JTextFieldToolbox;
import org.brametro.tools.rangeslider.JRangeSlider;

public abstract class HandbookSimilarSubpanel<
		SIMILARITY_PARAM,
		ID extends Comparable<? super ID>,
		SIM_AXIS extends SimilarityAxis>
	extends JPanel
{
	public final static String PROPERTY_RANGE = "range"; //$NON-NLS-1$

	private JFormattedTextField jTextFieldMin;
	private JFormattedTextField jTextFieldMax;
	private JRangeSlider jRangeSlider;
	/**
	 * Formats and parses field values with three decimals and a dot separator whatever the default
	 * locale, so 0.25 shows as 0.250.
	 */
	private final DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US)); // dot as decimal separator

	/**
	 * Routes slider changes and the fields' value changes to the matching handler. adjusting is
	 * set while a handler runs, so the control updates the handler makes itself are ignored
	 * instead of re-entering.
	 */
	private class EventHandler implements ChangeListener, PropertyChangeListener
	{
		private boolean adjusting;

		public EventHandler()
		{
			this.adjusting = false;
		}

		@Override
		public void stateChanged(ChangeEvent evt)
		{
			if(evt.getSource() == getJRangeSlider())
				onJRangeSliderChange();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if(evt.getSource() == getJTextFieldMin())
				onJTextFieldMinChange();

			if(evt.getSource() == getJTextFieldMax())
				onJTextFieldMaxChange();
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	private final SIM_AXIS similarityAxis;

	/**
	 * Current accepted range, starting at 0.0 to 1.0; the field handlers clamp so that min does
	 * not exceed max.
	 */
	private DoubleRange range;

	/* ---------------------------------------------------------------------------------------
	 * Methods for concrete subclasses
	 */

	protected HandbookSimilarSubpanel(SIM_AXIS similarityAxis)
	{
		super();
		this.similarityAxis = similarityAxis;

		this.range = new DoubleRange(0.0, 1.0);
		initialize();
	}

	protected abstract JPanel buildJPanelParams() throws Exception;

	public abstract String getSimilarLabel();

	public SIM_AXIS getSimilarityAxis()
	{
		return similarityAxis;
	}

	public abstract HandbookSimilarityService<SIMILARITY_PARAM, ID, SIM_AXIS> getSimilarityService();

	public abstract SIMILARITY_PARAM buildSimilarityParam() throws HandbookSimilarException;

	/**
	 * Builds the parameter from the current controls on each call, so the result reflects what the
	 * panel shows now; a bad parameter surfaces as HandbookSimilarException.
	 */
	public Map<? extends SimilarityValueKey<ID, SIM_AXIS>, Float> computeSimilarities(boolean includeNoData)
		throws HandbookSimilarException
	{
		SIMILARITY_PARAM param = buildSimilarityParam();
		HandbookSimilarityService<SIMILARITY_PARAM, ID, SIM_AXIS> svc = getSimilarityService();
		return svc.computeSimilarities(param, includeNoData);
	}

	public SimilarityDetails<ID, SIM_AXIS> computeSimilarityDetails(ID id, CalculationId calcId)
		throws HandbookSimilarException
	{
		SIMILARITY_PARAM param = buildSimilarityParam();
		HandbookSimilarityService<SIMILARITY_PARAM, ID, SIM_AXIS> svc = getSimilarityService();
		return svc.computeSimilarityDetails(param, id, calcId);
	}

	/* ---------------------------------------------------------------------------------------
	 * Generic methods, state variables, event handling
	 */

	public DoubleRange getRange()
	{
		return range;
	}

	/**
	 * Ignores a range equal to the current one. The range is stored before the fields are set, so
	 * the field handlers that the new values may trigger read the new bounds and move the slider
	 * to match.
	 */
	public void setRange(DoubleRange range)
	{
		DoubleRange old = this.range;
		if(old.equals(range))
			return;
		this.range = range;
		getJTextFieldMin().setValue(range.getMin());
		getJTextFieldMax().setValue(range.getMax());
		firePropertyChange(PROPERTY_RANGE, old, range);
	}

	/**
	 * Maps a value to a slider tick of 0.01, rounding to the nearest tick: 0.456 becomes 45.6 and
	 * then 46. tickToDouble turns 46 back into 0.46, so slider moves snap the range to two
	 * decimals.
	 */
	private int doubleToTick(double d)
	{
		return Math.round(((float) d) * 100);
	}

	private double tickToDouble(int tick)
	{
		return tick / 100.0;
	}

	/**
	 * Slider ticks become the new range directly; thumbs at 20 and 75 give 0.20 to 0.75, shown as
	 * 0.200 and 0.750.
	 */
	private void onJRangeSliderChange()
	{
		if(eventHandler.adjusting)
			return;

		try
		{
			eventHandler.adjusting = true;

			double min = tickToDouble(getJRangeSlider().getValue());
			double max = tickToDouble(getJRangeSlider().getUpperValue());

			getJTextFieldMin().setText(df.format(min));
			getJTextFieldMax().setText(df.format(max));

			DoubleRange old = this.range;
			this.range = new DoubleRange(min, max);
			firePropertyChange(PROPERTY_RANGE, old, range);
		}
		catch(Throwable t)
		{
			handleException(t);
		}
		finally
		{
			eventHandler.adjusting = false;
		}

	}

	/**
	 * A typed min above the current max is clamped to max and written back to the field, and that
	 * write's own event is dropped because adjusting is set. For example, with max 0.6 a typed 0.8
	 * gives a range of 0.6 to 0.6.
	 */
	private void onJTextFieldMinChange()
	{
		if(eventHandler.adjusting)
			return;

		try
		{
			eventHandler.adjusting = true;

			Number v = (Number) getJTextFieldMin().getValue();
			double min = v.doubleValue();
			double max = this.range.getMax();

			if(min > max)
			{
				min = max;
				getJTextFieldMin().setValue(max);
			}

			getJRangeSlider().setValue(doubleToTick(min));

			DoubleRange old = this.range;
			this.range = new DoubleRange(min, max);
			firePropertyChange(PROPERTY_RANGE, old, range);
		}
		catch(Throwable t)
		{
			handleException(t);
		}
		finally
		{
			eventHandler.adjusting = false;
		}
	}

	/**
	 * Mirrors the min handler: a max below the current min is raised to min, and only the slider's
	 * upper thumb is moved.
	 */
	private void onJTextFieldMaxChange()
	{
		if(eventHandler.adjusting)
			return;

		try
		{
			eventHandler.adjusting = true;

			Number v = (Number) getJTextFieldMax().getValue();
			double max = v.doubleValue();
			double min = this.range.getMin();

			if(max < min)
			{
				max = min;
				getJTextFieldMax().setValue(min);
			}

			getJRangeSlider().setUpperValue(doubleToTick(max));

			DoubleRange old = this.range;
			this.range = new DoubleRange(min, max);
			firePropertyChange(PROPERTY_RANGE, old, range);
		}
		catch(Throwable t)
		{
			handleException(t);
		}
		finally
		{
			eventHandler.adjusting = false;
		}
	}

	/* ---------------------------------------------------------------------------------------
	 * GUI
	 */

	private void initialize()
	{
		// Parameters go west and the range editor east. A failure, including one from the
		// subclass's buildJPanelParams, is passed to the error handler and may leave the panel
		// partly built.
		try
		{
			setLayout(new BorderLayout());
			add(buildJPanelParams(), BorderLayout.WEST);
			add(buildJPanelRange(), BorderLayout.EAST);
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

	private JPanel buildJPanelRange()
	{
		// Row 0 reads min field, ≤, ≤, max field, with the stretchable second label pushing the
		// max field right; row 1 holds the slider across all four columns.
		JPanel panel = new JPanel(new GridBagLayout());

		int insetRight = 10;
		int insetTopBottom = 5;
		int insetLabels = 5;

		GridBagConstraints gbc;

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(insetTopBottom, 0, 0, 0);
		panel.add(getJTextFieldMin(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(insetTopBottom, insetLabels, 0, 0);
		JLabel jLabelMin = new JLabel("\u2264"); //$NON-NLS-1$
		jLabelMin.setLabelFor(null);
		panel.add(jLabelMin, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(insetTopBottom, 0, 0, insetLabels);
		JLabel jLabelMax = new JLabel("\u2264"); //$NON-NLS-1$
		jLabelMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelMax.setLabelFor(null);
		panel.add(jLabelMax, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(insetTopBottom, 0, 0, insetRight);
		panel.add(getJTextFieldMax(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.insets = new Insets(0, 0, insetTopBottom, insetRight);
		panel.add(getJRangeSlider(), gbc);

		return panel;
	}

	private JFormattedTextField getJTextFieldMin()
	{
		// Built on first use from the current range. It listens only to the value property, which
		// changes on commit or setValue rather than on each keystroke.
		if(jTextFieldMin == null)
		{
			jTextFieldMin = new JFormattedTextField(df);
			jTextFieldMin.setColumns(5);
			jTextFieldMin.setHorizontalAlignment(SwingConstants.CENTER);

			jTextFieldMin.setValue(range.getMin());
			jTextFieldMin.addPropertyChangeListener("value", eventHandler); //$NON-NLS-1$

			JTextFieldToolbox.selectAllOnFocusGained(jTextFieldMin);
		}
		return jTextFieldMin;
	}

	private JFormattedTextField getJTextFieldMax()
	{
		if(jTextFieldMax == null)
		{
			jTextFieldMax = new JFormattedTextField(df);
			jTextFieldMax.setColumns(5);
			jTextFieldMax.setHorizontalAlignment(SwingConstants.CENTER);

			jTextFieldMax.setValue(range.getMax());
			jTextFieldMax.addPropertyChangeListener("value", eventHandler); //$NON-NLS-1$

			JTextFieldToolbox.selectAllOnFocusGained(jTextFieldMax);
		}
		return jTextFieldMax;
	}

	private JRangeSlider getJRangeSlider()
	{
		if(jRangeSlider == null)
		{
			// Ticks 0 to 100 stand for 0.00 to 1.00 in steps of 0.01; major ticks every 20 mark
			// intervals of 0.2.
			jRangeSlider = new JRangeSlider(0, 100);
			jRangeSlider.setMajorTickSpacing(20);
			jRangeSlider.setValue(doubleToTick(range.getMin()));
			jRangeSlider.setUpperValue(doubleToTick(range.getMax()));
			jRangeSlider.addChangeListener(eventHandler);
		}
		return jRangeSlider;
	}

}
