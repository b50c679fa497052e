/*
 * Drives the singleton MibeVexBus directly with simulated units created from a .wsconfig file on
 * the "simport" port. It checks the configuration they report, filter loading and read-back, and
 * the refusal of bad filter text. Each test creates its unit under its own name and deletes it in
 * finally, so a failed assertion leaves no unit behind for the other test.
 */
package device.mibevex;

import static org.junit.Assert.*;

import org.junit.Test;

import mibevex.device.MibeVexAPI;

public class MibeVexBusTest {
	private final MibeVexBus bus = MibeVexBus.getInstance();

	@Test
	public void simulatedDeviceReportsItsConfiguration() {
		assertEquals(0, bus.createMibeVex("bustest1", "baseconfig/wsconfig/SN1234.wsconfig", "simport", "", 1));
		try {
			assertEquals(4, bus.getPortCount("bustest1"));
			assertEquals(191.25f, bus.getStartFrequency("bustest1"), 1e-4);
			assertEquals(196.25f, bus.getStopFrequency("bustest1"), 1e-4);
			assertEquals("1102302", bus.getPartNumber("bustest1"));
			// Creating a unit through the API again, under a name the bus already holds, is
			// expected to return -3.
			assertEquals(MibeVexAPI.ws_create_mibevex3("bustest1", "simport", "", "", 1), -3);
		} finally {
			bus.deleteMibeVex("bustest1");
		}
		// Once deleted, the name answers like an unknown unit: zero ports and a negative result
		// from loadFilter.
		assertTrue(bus.getPortCount("bustest1") == 0 && bus.loadFilter("bustest1", "193 0 0 1") < 0);
	}

	@Test
	public void loadedFilterReadsBackAndMalformedTextIsRefused() {
		assertEquals(0, bus.createMibeVex("bustest2", "baseconfig/wsconfig/SN1234.wsconfig", "simport", "", 1));
		try {
			// Two tab-separated lines of frequency, attenuation, phase and port, 0.001 THz (1 GHz)
			// apart.
			assertEquals(0, bus.loadFilter("bustest2", "193.000\t5.5\t0.25\t2\n193.001\t7\t0\t3\n"));
			float[] attn = new float[1], phase = new float[1];
			int[] port = new int[1];
			assertEquals(0, bus.getFreqencyPointSetting("bustest2", 193.0f, attn, phase, port, 0));
			assertArrayEquals(new float[] {5.5f, 0.25f, 2}, new float[] {attn[0], phase[0], port[0]}, 1e-6f);
			assertEquals(0, bus.getFreqencyPointSetting("bustest2", 193.001f, attn, phase, port, 0));
			assertArrayEquals(new float[] {7f, 0f, 3}, new float[] {attn[0], phase[0], port[0]}, 1e-6f);
			// outside the loaded span the unit keeps blocking
			assertEquals(0, bus.getFreqencyPointSetting("bustest2", 194.0f, attn, phase, port, 0));
			assertEquals(60f, attn[0], 1e-6f);
			// 200 THz lies past the configured stop of 196.25 THz, so the query itself fails.
			assertTrue(bus.getFreqencyPointSetting("bustest2", 200.0f, attn, phase, port, 0) < 0);

			int rc = bus.loadFilter("bustest2", "193.000 abc 0 1\n");
			assertEquals(MibeVexAPI.WS_INVALID_FILTERFORMAT, rc);
			assertEquals("Invalid filter format", MibeVexBus.getErrorCodeDescription(rc));
			// The refused text leaves the earlier filter in place, so 193.0 still reads 5.5.
			assertEquals(0, bus.getFreqencyPointSetting("bustest2", 193.0f, attn, phase, port, 0));
			assertEquals(5.5f, attn[0], 1e-6f);
		} finally {
			bus.deleteMibeVex("bustest2");
		}
	}
}
