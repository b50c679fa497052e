/*
 * Data holder that maps a SoftwareVersions XML root to its list of ProductVersion elements.
 */
package wavemanager.versionchecker;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SoftwareVersions")
public class SoftwareVersions{
	@XmlElement(name = "ProductVersion")
	public List<ProductVersion> productVersions;
}
