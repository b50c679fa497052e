/*
 * Runs a local Python HTTP server on the stubs/versionserver folder and points VersionChecker at
 * it through a system property. It checks the sign testVersion returns and the details it fills in
 * for a newer release. A second test covers ProductVersion's numeric comparison.
 */
package wavemanager;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

import wavemanager.versionchecker.ProductVersion;

public class VersionCheckerTest {

	@Test
	public void serverListingNewerEqualOrOlderVersion() throws Exception {
		// Port 0 lets the system pick a free port, and -u keeps output unbuffered so the startup
		// line that names the port arrives at once.
		Process server = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
				"--directory", "stubs/versionserver").redirectErrorStream(true).start();
		try {
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			String port = line.replaceAll(".* port (\\d+).*", "$1");
			System.setProperty(VersionChecker.URL_PROPERTY, "http://127.0.0.1:" + port + "/SoftwareVersions.xml");
			String[] info = new String[1], link = new String[1], newver = new String[1];
			assertTrue(VersionChecker.testVersion("1.0.0", info, link, newver) < 0);
			assertEquals("1.1.0", newver[0]);
			assertEquals("http://localhost:8765/", link[0]);
			assertTrue(info[0].startsWith("Sample release notes"));
			String[] none = new String[1];
			assertEquals(0, VersionChecker.testVersion("1.1.0", none, none, none));
			assertTrue(VersionChecker.testVersion("1.10", none, none, none) > 0);
			assertNull(none[0]);
			// A missing listing gives 0, the same as an equal version.
			System.setProperty(VersionChecker.URL_PROPERTY, "http://127.0.0.1:" + port + "/missing.xml");
			assertEquals(0, VersionChecker.testVersion("1.0.0", none, none, none));
		} finally {
			System.clearProperty(VersionChecker.URL_PROPERTY);
			server.destroy();
		}
	}

	@Test
	public void versionsCompareNumericallyPartByPart() {
		assertTrue(ProductVersion.compareVersions("1.10", "1.9") > 0);
		// Missing parts count as zero, so 1.2 equals 1.2.0.
		assertEquals(0, ProductVersion.compareVersions("1.2", "1.2.0"));
		assertTrue(ProductVersion.compareVersions("0.0.0", "1.0") < 0);
	}
}
