package device.mibevex;

import static org.junit.Assert.*;
import static wavemanager.TestApp.*;

import java.io.File;

import org.junit.Test;

import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import wavemanager.AppContext;

public class AttachedDeviceTest {
	private final String wsconfigDir = MibeVexConfiguration.getInstance().getWsconfigDir();

	@Test
	public void largeEmbeddedConfigurationIsDownloadedAndDeviceWorks() throws Exception {
		start();
		MibeVexDevice device = deviceWithView("123456");
		assertTrue(new File(wsconfigDir, "SN123456.wsconfig").isFile());
		FunctionFilter basic = device.getBasicFilter();
		basic.setupFilter(FilterType.BANDPASS, 194.0f, 0.1f, 1.5f, 0, 2, 0.1f, false);
		basic.update();
		assertEquals(MibeVexStatus.READY, runAndAwaitLoad(device, new ApplyFilterCmd("123456", basic)));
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
