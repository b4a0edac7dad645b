/*
 * Captures standard output while all six power switches run, then compares the collapsed text. The
 * expected string shows that the ID and GPS calls each print one word and the finger calls print
 * nothing.
 */
package com.fenleno;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Each power switch reaches the native powerOper. */
@RunWith(RobolectricTestRunner.class)
public class ExternDeviceTest {

	@Test
	public void powerCallsRunThroughTheSwitch() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ExternDevice.openIDPower();
			ExternDevice.closeIDPower();
			ExternDevice.openGPSPower();
			ExternDevice.closeGPSPower();
			ExternDevice.openFingerPower();
			ExternDevice.closeFingerPower();
		} finally {
			System.setOut(out);
		}
		// Trimming and collapsing whitespace makes the check pass whether the words are printed on
		// separate lines or separated by spaces.
		assertEquals("id_on id_off dipper_on dipper_off", printed.toString().trim().replaceAll("\\s+", " "));
	}
}
