/*
 * Checks how DataCheck turns raw text into typed values: sex names and codes become integers,
 * numbers either parse or throw DataException, dates are accepted or rejected, and text passes
 * through unchanged. Each static parser is called directly, and the instance check is called after
 * choosing a type constant.
 */
package kim.bin.bio.wings.dataImport;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kim.bio.Sex;

class DataCheckTest {

	@Test
	void sexCodesAndTheirNamesReadBack() {
		// Input with a leading space or in upper case still maps to a code.
		assertEquals(1, DataCheck.checkSex(" m"));
		assertEquals(2, DataCheck.checkSex("FEMALE"));
		assertEquals(3, DataCheck.checkSex("PM"));
		assertEquals(5, DataCheck.checkSex("is"));
		// The loop starts at 1, so index 0 of Sex.names is not expected to read back; every other
		// name must map to its own index.
		for (int sex = 1; sex < Sex.names.length; sex++)
			assertEquals(sex, DataCheck.checkSex(Sex.names[sex]));
		assertThrows(DataException.class, () -> DataCheck.checkSex("Pseudo-Male"));
	}

	@Test
	void numbersThatDoNotParseThrowADataExceptionThatReadersCatchAsNumberFormatException() {
		assertEquals(12, DataCheck.checkInt("12"));
		assertEquals(0.986, DataCheck.checkDouble("0.986"));
		// The DataException is caught as a NumberFormatException, so callers that catch only
		// NumberFormatException also catch it.
		NumberFormatException e = assertThrows(NumberFormatException.class, () -> DataCheck.checkDouble("abc"));
		assertTrue(e instanceof DataException);
		assertThrows(DataException.class, () -> DataCheck.checkInt("1.5"));
		// Instead of throwing, the instance check returns null for unparsable INT text and a boxed
		// Integer otherwise.
		assertNull(new DataCheck(DataCheck.INT).check("x"));
		assertEquals(Integer.valueOf(7), new DataCheck(DataCheck.INT).check("7"));
	}

	@Test
	void datesSplitIntoDayMonthAndYear() {
		// An accepted date comes back as the input string, in both the dash-and-month-name form
		// and the slash form.
		assertEquals("12-Sept-2008", DataCheck.checkDate("12-Sept-2008"));
		assertEquals("12/03/2008", DataCheck.checkDate("12/03/2008"));
		assertThrows(DataException.class, () -> DataCheck.checkDate("12-Foo-2008"));
		assertThrows(DataException.class, () -> DataCheck.checkDate("12/03"));
		assertThrows(DataException.class, () -> DataCheck.checkDate("today"));
	}

	@Test
	void textIsReturnedAsGiven() {
		assertEquals("strainA", new DataCheck(DataCheck.STRING).check("strainA"));
		// A type constant of -1 returns the text just as STRING does.
		assertEquals("kim", new DataCheck(-1).check("kim"));
	}
}
