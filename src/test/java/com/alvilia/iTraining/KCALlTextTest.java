/*
 * Checks the comparison's boundaries: 0 is below every threshold, 69.9 still gets the 40 kcal
 * entry, and exactly 70 reaches the next.
 */
package com.alvilia.iTraining;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KCALlTextTest extends AppTestBase {
	@Test
	public void textOfTheLargestEntryTheAmountReaches() {
		assertEquals("", KCALlText.getKCALText(0f, RuntimeEnvironment.getApplication()));
		assertEquals("りんご4分の1個", KCALlText.getKCALText(69.9f, RuntimeEnvironment.getApplication()));
		assertEquals("バナナ小1本", KCALlText.getKCALText(70f, RuntimeEnvironment.getApplication()));
	}
}
