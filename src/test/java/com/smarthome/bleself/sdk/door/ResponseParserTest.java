/*
 * Feeds ResponseParser.dispatchResults reply frames built in memory, with no Bluetooth involved.
 * It checks which callback, and which code, each state byte selects, and which frame lists are
 * refused.
 */
package com.smarthome.bleself.sdk.door;

import com.smarthome.bleself.sdk.BleCallbacks;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ResponseParserTest {

	/** The code of the 0x81 reply carrying this state byte: onSuccess as +code, onFailure as -code. */
	private static int codeOf(int state) {
		final int[] code = new int[1];
		// The frame is AA, length 4, 0, command 0x81, the state byte and a trailing 0. It is
		// passed with command 0x01 as the first argument.
		byte[] frame = {(byte) 0xAA, 0x04, 0x00, (byte) 0x81, (byte) state, 0};
		new ResponseParser().dispatchResults((byte) 0x01, new ArrayList<>(Arrays.asList(frame)),
				new BleCallbacks.ResultCallback<Object>() {
					public void onSuccess(Object result) {
						code[0] = (Integer) result;
					}

					public void onFailure(int c, String message) {
						code[0] = -c;
					}
				});
		// The array stays at 0 if neither callback is called.
		return code[0];
	}

	@Test
	public void eachStateBitGivesItsReason() {
		assertEquals(1020, codeOf(0x00));
		assertEquals(2024, codeOf(0x08));
		assertEquals(2023, codeOf(0x04));
		assertEquals(1022, codeOf(0x02));
		assertEquals(1021, codeOf(0x01));
		assertEquals(-1000, codeOf(0x80));
		assertEquals(-1004, codeOf(0x88));
		assertEquals(-1003, codeOf(0x84));
		assertEquals(-1002, codeOf(0x82));
		assertEquals(-1001, codeOf(0x81));
		// the higher bit wins
		assertEquals(-1004, codeOf(0x8F));
	}

	@Test
	public void aFrameLongerThanItsBytesIsRefused() {
		// The length byte 9 claims more than the 6 bytes present. An empty frame list is also
		// refused; both checks pass a null callback.
		byte[] frame = {(byte) 0xAA, 0x09, 0x00, (byte) 0x81, 0x00, 0};
		assertFalse(new ResponseParser().dispatchResults((byte) 0x01, new ArrayList<>(Arrays.asList(frame)), null));
		assertFalse(new ResponseParser().dispatchResults((byte) 0x01, new ArrayList<byte[]>(), null));
	}
}
