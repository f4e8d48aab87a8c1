package org.brametro.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DoubleRangeTest {

	@Test
	void boundsAreIncluded() {
		DoubleRange r = new DoubleRange(0.2, 0.8);
		assertTrue(r.isInRange(0.2));
		assertTrue(r.isInRange(0.8));
		assertFalse(r.isInRange(0.81));
		assertFalse(r.isInRange(Double.NaN));
		assertFalse(DoubleRange.EMPTY.isInRange(0));
	}

	@Test
	void unionAndBuilderIgnoreEmptyAndNaN() {
		DoubleRange.Builder b = new DoubleRange.Builder();
		assertTrue(b.getResult().isEmpty());
		b.addInRange(Double.NaN);
		assertTrue(b.getResult().isEmpty());
		b.addInRange(3);
		b.addInRange(-1);
		DoubleRange r = b.getResult();
		assertEquals(new DoubleRange(-1, 3), r);
		assertEquals(r, DoubleRange.EMPTY.union(r));
		assertEquals(r, r.union(DoubleRange.EMPTY));
		assertEquals(new DoubleRange(-1, 5), r.union(new DoubleRange(4, 5)));
		assertEquals(DoubleRange.EMPTY, new DoubleRange(2, 1));
	}
}
