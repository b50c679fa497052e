/*
 * Keeps the application's directory settings in an XML file inside a data directory, taken from
 * the WAVEMANAGER_APPDATA environment variable or else ./config, and holds them in one lazily
 * built static instance. getInstance loads the file through JAXB. If nothing is loaded, it builds
 * defaults and writes them back, then makes sure the four data directories exist, filling any
 * newly created one from a matching ./baseconfig subfolder. Directory getters fill unset paths
 * from the data directory on first call, so later saves persist them. The version string is read
 * from the manifest of the jar holding this class.
 */
package device.mibevex;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.io.FileUtils;

/**
 * This class is used to store location of directories used by the application
 *
 */
@XmlRootElement(name="AppConfig")
public class MibeVexConfiguration {
	/**
	 * Load and save both join this name to the data directory, so a changed name makes earlier
	 * files invisible.
	 */
	public static final String CONFIG_FILE_NAME = "waveshaperconfig.xml";
	
	/**
	 * Stays null until the first getInstance call and is never replaced afterwards, so edits to
	 * the file on disk are not reread.
	 */
	private static MibeVexConfiguration g_instance;
	
	/**
	 * Store the location of all data files used by this layer
	 */
	@XmlElement (name="applicationDataDirectory")
	protected String applicationDataDirectory;
	
	/**
	 * A directory element missing from the XML leaves its field null, and the matching getter then
	 * derives it under the data directory.
	 */
	@XmlElement (name="wsconfigDirectory")
	protected String wsconfigDirectory;
	@XmlElement (name="ucfDirectory")
	protected String ucfDirectory;
	@XmlElement (name="wspDirectory")
	protected String wspDirectory;
	@XmlElement (name="flexgridDirectory")
	protected String flexgridDirectory;
	/**
	 * getVersion overwrites this with the manifest value on every call, so a value read from XML
	 * is not kept.
	 */
	@XmlElement (name="version")
	protected String version;
	@XmlElement (name="remoteExtensionClass")
	protected String extensionClass;
	@XmlElement (name="remoteExtensionJar")
	protected String extensionJar;
	@XmlElement (name="allowUpdateCheck")
	protected String allowUpdateCheck;
	
	
    /**
     * Return MibeVexConfiguration singleton object, load or create if not loaded
     */
    public static MibeVexConfiguration getInstance()
    {
    	// Only the first call pays for loading, creating and directory checks; later calls return
    	// the cached object.
    	if (g_instance==null)
    	{
    		// First try load configuration
    		g_instance = loadConfiguration();
    		// If configuration not found, then create default one and save it 
    		if (g_instance==null)
    		{
    			// loadConfiguration also returns null when the file exists but fails to unmarshal;
    			// that file is kept for the user to mend, and the defaults are not saved over it.
    			g_instance = createDefaultConfiguration();
    			if (!new File(g_instance.getApplicationDataDirectory(), CONFIG_FILE_NAME).exists())
    				saveConfiguration(g_instance);
    		}
    		// verify all its related directory and copy default files if missing
    		// Set default for empty ones.
    		// By setting it here, then nobody needs to worry about file availability 
			String baseconfig="."+File.separator+"baseconfig"+File.separator;

			// Runs for loaded configurations too, so a data directory deleted since the last run
			// is recreated and reseeded; existing directories are left untouched.
			initializeDirectory(g_instance.getGridDir(), baseconfig+ "wsgrid");
			initializeDirectory(g_instance.getUCFDir(), baseconfig+ "ucf");
			initializeDirectory(g_instance.getWsconfigDir(), baseconfig+ "wsconfig");
			initializeDirectory(g_instance.getWSPDir(), baseconfig+ "wsp");
    	}
    	return g_instance;
    }
    
    /**
     * Load MibeVexConfiguration object from file, if it exists in expected location.
     */
	private static MibeVexConfiguration loadConfiguration() {
		// A null result tells getInstance to build and save defaults.
		MibeVexConfiguration config = null;
		String applicationDataDirectory = determineApplicationDataDirectory();
		File dir = new File(applicationDataDirectory);
		// With no data directory there is nothing to read, so defaults are used.
		if (dir.exists() && dir.isDirectory()) {
			File configxml = new File(applicationDataDirectory
					+ File.separator
					+ MibeVexConfiguration.CONFIG_FILE_NAME);
			if (configxml.exists()) {
				try {
					JAXBContext context = JAXBContext.newInstance(MibeVexConfiguration.class);
					Unmarshaller unmarshaller = context.createUnmarshaller();
					// The data directory stored in the XML is used as read, not recomputed from
					// the environment.
					config = (MibeVexConfiguration) unmarshaller.unmarshal(configxml);
				} catch (JAXBException e) {
					e.printStackTrace();
				}
			}
		}
		return config;
	}

	/**
	 * Return path to configuration folder.
	 * <p>Attempt to locate the location using system's environment variable 'WAVEMANAGER_APPDATA'
	 */
	private static String determineApplicationDataDirectory() {
		String applicationDataDirectory=null;
		String appdataenv = System.getenv("WAVEMANAGER_APPDATA");
		// An empty variable counts as unset.
		if (appdataenv==null || appdataenv.isEmpty()) {
			appdataenv="."+File.separator+"config";
		}
		File appDir = new File(appdataenv);
		try {
			// Resolves relative parts, e.g. ./config with working directory /opt/app gives
			// /opt/app/config.
			applicationDataDirectory=appDir.getCanonicalPath();
		} catch (IOException e) {
			// Falls back to the uncanonicalized relative path.
			applicationDataDirectory="."+File.separator+"config";
			e.printStackTrace();
		}
		return applicationDataDirectory;
	}
    
	/**
	 * Create a default MibeVexConfiguration object.
	 */
	private static MibeVexConfiguration createDefaultConfiguration() {
		MibeVexConfiguration cfg=new MibeVexConfiguration();
		// Must come first, because every directory getter builds its default from this value.
		cfg.setApplicationDataDirectory(MibeVexConfiguration.determineApplicationDataDirectory());
		/**
		 * verify if application data directory exist, create if missing.
		 */
		MibeVexConfiguration.initializeDirectory(cfg.getApplicationDataDirectory(), null);
		String baseconfig="."+File.separator+"baseconfig"+File.separator;

		MibeVexConfiguration.initializeDirectory(cfg.getGridDir(), baseconfig+ "wsgrid");
		MibeVexConfiguration.initializeDirectory(cfg.getUCFDir(), baseconfig+ "ucf");
		MibeVexConfiguration.initializeDirectory(cfg.getWsconfigDir(), baseconfig+ "wsconfig");
		MibeVexConfiguration.initializeDirectory(cfg.getWSPDir(), baseconfig+ "wsp");
		
		// Called only to fill the version field from the manifest, so the saved XML carries it.
		cfg.getVersion();
		return cfg;
	}
	
	/**
	 * Returns whether dir ends up as an existing directory; the callers here ignore it. Seeding
	 * happens only for a directory this call created, and a failed copy still yields true.
	 */
	static private boolean initializeDirectory(String dir, String copyfrom) {
		boolean rc=false;
		File dirFile = new File(dir);
		if (dirFile.exists() && dirFile.isDirectory()) {
			rc=true;
		} else  {
			// does not exist, create it
			dirFile.mkdirs();
			if (dirFile.exists() && dirFile.isDirectory()) {
				if (copyfrom!=null) {
					try {
						// Copies the contents of copyfrom into the new directory; a missing source
						// raises IOException, which is printed and skipped.
						FileUtils.copyDirectory(new File(copyfrom), dirFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				rc=true;
			}
		}
		return rc;
	}
	
	public static void saveConfiguration(MibeVexConfiguration cfg) {
    	if (cfg==null)
    		return;
        try {
            // Writes into the data directory, which must already exist; createDefaultConfiguration
            // creates it before the first save.
            File cfgfile = new File(cfg.getApplicationDataDirectory() + File.separator + MibeVexConfiguration.CONFIG_FILE_NAME);
            JAXBContext context = JAXBContext.newInstance(MibeVexConfiguration.class);
            Marshaller mar = context.createMarshaller();
            mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            mar.marshal(cfg, cfgfile);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Private, so objects come only from createDefaultConfiguration or JAXB unmarshalling.
	 */
	private MibeVexConfiguration()
	{
		
	}
	
	@XmlTransient
	public String getApplicationDataDirectory() {
		// A null value becomes "." and is stored, so a later save persists it; only the returned
		// copy is trimmed.
		if  (applicationDataDirectory==null)
			applicationDataDirectory=".";
		return applicationDataDirectory.trim();
	}

	public void setApplicationDataDirectory(String applicationDataDirectory) {
		this.applicationDataDirectory = applicationDataDirectory;
	}

	@XmlTransient
	public String getWsconfigDir() {
		// For example, data directory /opt/app/config gives /opt/app/config/wsconfig on Unix,
		// stored so later saves write it out.
		if (wsconfigDirectory==null) {
			String rootdir = getApplicationDataDirectory();
			wsconfigDirectory = rootdir+File.separator+"wsconfig";
		}
		return wsconfigDirectory.trim();
	}
	public void setWsconfigDir(String value) {
		wsconfigDirectory = value;
	}

	@XmlTransient
	public String getUCFDir() {
		if (ucfDirectory==null) {
			String rootdir = getApplicationDataDirectory();
			ucfDirectory = rootdir+File.separator+"ucf";
		}
		return ucfDirectory.trim();
	}
	public void setUCFDir(String value) {
		ucfDirectory = value;
	}

	@XmlTransient
	public String getWSPDir() {
		if (wspDirectory==null) {
			String rootdir = getApplicationDataDirectory();
			wspDirectory = rootdir+File.separator+"wsp";
		}
		return wspDirectory.trim();
	}
	public void setWSPDir(String value) {
		wspDirectory = value;
	}

	@XmlTransient
	public String getGridDir() {
		if (flexgridDirectory==null) {
			String rootdir = getApplicationDataDirectory();
			flexgridDirectory = rootdir+File.separator+"wsgrid";
		}
		return flexgridDirectory.trim();
	}
	public void setGridDir(String value) {
		flexgridDirectory = value;
	}

	@XmlTransient
	public String getVersion() {
		// Both branches reread the manifest.
		if (version==null) {
			version = getJarVersion();
		} else {
			version = getJarVersion();
		}
		return version.trim();
	}
	public void setVersion(String ver) {
		version=ver;
	}
	
	
	/**
	 * Measurement wavelength unit for all device. 
	 */
	@XmlTransient
	public int getWavelengthUnit() {
		// Defaults to 0, which equals THZ, when the XML has no wavelenUnit element.
		return wavelenUnit;
	}
	public void setWavelengthUnit(int unit) {
		this.wavelenUnit=unit;
	}
	
	@XmlTransient
	public String getAllowUpdateCheck() {
		// Returns null when the element is absent from the XML.
		return allowUpdateCheck;
	}
	public void setAllowUpdateCheck(String flag) {
		this.allowUpdateCheck=flag;
	}
	

	/**
	 * Return version string of application
	 */
	@XmlTransient
	private String getJarVersion() {
		String ver="0.0.0";
		try{
            // Finds the jar that loaded this class; when the code runs from a class directory the
            // JarFile call throws, the error is swallowed and "0.0.0" is returned, as it is when
            // the manifest lacks the version attribute.
            JarFile jarFile = new JarFile(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()));
            try (jarFile) {
                Manifest manifest = jarFile.getManifest();
                Attributes attrs = manifest.getMainAttributes();
                ver = Objects.requireNonNullElse(attrs.getValue("WaveManager-Version"), ver);
            }
		} catch (Throwable e) {
		}
		return ver;
	}

	/**
	 * Codes stored in wavelenUnit.
	 */
	public static int THZ=0;
	public static int NM=1;
	
	/**
	 * Wavelength unit preference setting. 
	 */
	@XmlElement (name="wavelenUnit")
	protected int wavelenUnit;
}
