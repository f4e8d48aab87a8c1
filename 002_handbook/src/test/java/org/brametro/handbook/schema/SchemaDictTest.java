package org.brametro.handbook.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Dictionary constraints read from a schema's dict ids.
 */
class SchemaDictTest
{
	@Test
	void constraintOfDictId()
	{
		// The constrained column is cut before '=', whatever the quoted value holds
		Dict dict = new Schema("dict-quoted.xml").getDict("dic.kind", "a.b");
		assertEquals("kind", dict.getConstraintColumnPath());
		assertEquals("a.b", dict.getConstraintValue());

		// A numeric constraint on a string column is refused
		assertThrows(IllegalArgumentException.class, () -> new Schema("dict-mismatch.xml"));
	}
}
