/*
 * One product's entry in the SoftwareVersions XML: its name, newest version, download link and
 * release notes. Versions compare part by part as numbers, so "1.10" is newer than "1.9".
 */
package wavemanager.versionchecker;

import javax.xml.bind.annotation.XmlElement;

public class ProductVersion {
	@XmlElement(name = "Product")
	public String product;
	@XmlElement(name = "Version")
	public String version;
	@XmlElement(name = "Link")
	public String link;
	@XmlElement(name = "Information")
	public String information;

	/**
	 * Negative when version a is older than b, 0 when equal, positive when newer; a missing part
	 * counts as 0, so "1.2" equals "1.2.0".
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int nb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (na != nb)
				return Integer.compare(na, nb);
		}
		return 0;
	}
}
