package org.brametro.handbook.domain.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Collections;

import org.brametro.handbook.domain.HandbookKeyword;
import org.junit.jupiter.api.Test;

class CombinedCriteriaTest {

	private static CombinedCriteria<HandbookKeyword> tags(String tag) {
		CombinedCriteria<HandbookKeyword> result = new CombinedCriteria<HandbookKeyword>(
				new TaggedColumnAccessor("cases.case_id", "case_tags", "tag"), null, "tags", "Tags");
		result.setSelectedValues(Collections.singleton(new HandbookKeyword(tag)));
		result.setMode(ListCriteria.Mode.OR);
		return result;
	}

	/**
	 * Without an accessor and a value for the selected entries, as check boxes build them, the
	 * criteria still compare by their selection.
	 */
	@Test
	void equalsWithoutValueForSelected() {
		assertEquals(tags("water"), tags("water"));
		assertEquals(tags("water").hashCode(), tags("water").hashCode());
		assertNotEquals(tags("water"), tags("steel"));
	}
}
