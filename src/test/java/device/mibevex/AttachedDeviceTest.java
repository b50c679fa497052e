/*
 * Starts the test application and checks how two attached units are handled. For 123456, a
 * SN123456.wsconfig file is written and a bandpass filter applies and reads back 1.5. For 654321,
 * only the "MibeVex detected" prompt appears, and neither a file nor a device is created.
 */
package device.mibevex;

import static org.junit.Assert.*;
import static wavemanager.TestApp.*;

import java.io.File;

import org.junit.Test;

import wavemanager.AppContext;

public class AttachedDeviceTest {
	private final String wsconfigDir = MibeVexConfiguration.getInstance().getWsconfigDir();

	@Test
	public void largeEmbeddedConfigurationIsDownloadedAndDeviceWorks() throws Exception {
		start();
		MibeVexDevice device = deviceWithView("123456");
		assertTrue(new File(wsconfigDir, "SN123456.wsconfig").isFile());
		assertEquals(MibeVexStatus.READY, applyBandpass(device, 194.0f, 1.5f, 2));
		assertEquals(1.5f, readAttn(device, 194.0f), 1e-6f);
	}

	@Test
	public void smallEmbeddedConfigurationPromptsInsteadOfDownloading() throws Exception {
		start();
		assertEquals("MibeVex detected", detectedPrompt);
		assertFalse(new File(wsconfigDir, "SN654321.wsconfig").exists());
		assertNull(AppContext.getInstance().getDevice("654321"));
	}
}
