package org.brametro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorToolboxTest {

	@Test
	void gradientInterpolatesBetweenStopsAndFallsBackOutside() {
		final double[] stops = { -1, 0, 1 };
		final Color[] colors = { Color.RED, Color.WHITE, Color.GREEN };
		assertEquals(new Color(128, 255, 128), ColorToolbox.rgbGradient(stops, colors, Color.BLUE, 0.5, false));
		assertEquals(new Color(255, 128, 128), ColorToolbox.rgbGradient(stops, colors, Color.BLUE, -0.5, false));
		assertEquals(Color.BLUE, ColorToolbox.rgbGradient(stops, colors, Color.BLUE, 1.5, false));
		assertEquals(Color.GREEN, ColorToolbox.rgbGradient(stops, colors, Color.BLUE, 1.5, true));
		assertEquals(Color.WHITE, ColorToolbox.getContrastColor(Color.GREEN.darker().darker()));
		assertEquals(Color.BLACK, ColorToolbox.getContrastColor(Color.WHITE));
	}
}
