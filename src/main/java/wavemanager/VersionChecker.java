/*
 * Asks the version server which WaveManager version is the newest. The server's address is the
 * system property wavemanager.versionurl; it serves a SoftwareVersions XML document.
 */
package wavemanager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.bind.JAXBContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.versionchecker.ProductVersion;
import wavemanager.versionchecker.SoftwareVersions;

public class VersionChecker {
	public static final String URL_PROPERTY = "wavemanager.versionurl";
	public static final String PRODUCT = "WaveManager";

	private static Logger logger = LoggerFactory.getLogger("version");

	/**
	 * Returns a negative value when the server lists a newer version than the given one, and then
	 * fills the first element of each array with that version's notes, link and number; 0 when
	 * it lists the same version, positive when an older one. An unset address, an unreachable
	 * server or a bad document is logged and gives 0.
	 */
	public static int testVersion(String version, String[] information, String[] link, String[] newver) {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null || url.isEmpty()) {
			logger.info("No version server set (" + URL_PROPERTY + ")");
			return 0;
		}
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			SoftwareVersions versions;
			try (InputStream in = connection.getInputStream()) {
				versions = (SoftwareVersions) JAXBContext.newInstance(SoftwareVersions.class).createUnmarshaller().unmarshal(in);
			}
			for (ProductVersion p : versions.productVersions) {
				if (PRODUCT.equals(p.product)) {
					int rc = ProductVersion.compareVersions(version, p.version);
					if (rc < 0) {
						information[0] = p.information;
						link[0] = p.link;
						newver[0] = p.version;
					}
					return rc;
				}
			}
			logger.info("No " + PRODUCT + " entry at " + url);
		} catch (Throwable e) {
			logger.warn("Version check failed: " + url, e);
		}
		return 0;
	}
}
