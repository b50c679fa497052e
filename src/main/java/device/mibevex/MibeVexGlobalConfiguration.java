/*
 * Reads an optional XML file naming a remote extension jar and class, searched first in the parent
 * of the application home path and then in the home path itself. getInstance caches the result;
 * when no file is found or reading fails, an empty configuration is used and nothing is written.
 * getRemoteExtensionClass loads the named class from the jar through a URLClassLoader, once per
 * process, and returns null whenever the jar or class cannot be resolved.
 */
package device.mibevex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;

/**
 * This class is used to store global configuration for this device. Specifically,
 * it stores remote extension class and jar.
 */
@XmlRootElement(name="GlobalConfig")
public class MibeVexGlobalConfiguration {

	private static Logger logger = LoggerFactory.getLogger("glbcfg");
	
	public static final String CONFIG_FILE_NAME = "waveshaperglobalconfig.xml";
	
	private static MibeVexGlobalConfiguration g_instance;
	
	@XmlElement (name="remoteExtensionClass")
	protected String extensionClass;
	@XmlElement (name="remoteExtensionJar")
	protected String extensionJar;
	
	
    /**
     * Return MibeVexGlobalConfiguration singleton object, load or create if not loaded
     */
    public static MibeVexGlobalConfiguration getInstance()
    {
    	if (g_instance==null)
    	{
    		// First try load configuration
    		g_instance = loadConfiguration();
    		// If configuration not found, then create default one
    		if (g_instance==null)
    		{
    			g_instance = createDefaultConfiguration();
    		}
    	}
    	return g_instance;
    }
    
    /**
     * Create a default MibeVexGlobalConfiguration object.
     * <p>Create an empty one where both Remote extension class and jar is empty.
     */
	private static MibeVexGlobalConfiguration createDefaultConfiguration() {
		MibeVexGlobalConfiguration cfg=new MibeVexGlobalConfiguration();
		return cfg;
	}

	private MibeVexGlobalConfiguration()
	{
	}
	
	/**
	 * Load configuration from local disk configuration file, waveshaperglobalconfig.xml
	 * <p>First look one directory above the application home path. If "waveshaperglobalconfig.xml" 
	 * is not found there, then check the application home path itself.
	 */
    private static MibeVexGlobalConfiguration loadConfiguration()
    {
        MibeVexGlobalConfiguration config = null;
		
		// The parent directory is tried first, so a file there wins when both locations have one.
		File configxml = new File(AppContext.getInstance().getApplicationHomePath() + 
								File.separator +
								".."+
								File.separator+
								MibeVexGlobalConfiguration.CONFIG_FILE_NAME);
	    	// isFile is false both for a missing path and for a directory.
	    	if (!configxml.isFile())
	    	{
	    		configxml = new File(AppContext.getInstance().getApplicationHomePath() + 
							File.separator +
							MibeVexGlobalConfiguration.CONFIG_FILE_NAME);
	    	}
	    	if (configxml.isFile()) 
	    	{
	    		try {
		        	JAXBContext context = JAXBContext.newInstance(MibeVexGlobalConfiguration.class);
		        	Unmarshaller unmarshaller = context.createUnmarshaller();
	    			config = (MibeVexGlobalConfiguration) unmarshaller.unmarshal(configxml);
		        } catch (JAXBException e) {
		            e.printStackTrace();
		        }
	    	} 
		// Null when neither location has the file or unmarshalling failed.
		return config;
	}

	@XmlTransient
	private static RemoteExtensionLoader remoteExtClassLoader=null;
	
	/**
	 * Return path or URL of the Remote Extension JAR file.
	 * If none is configured, it will return null.
	 */
	@XmlTransient
	public String getRemoteExtensionJar() {
		// Trimmed, so a blank value becomes an empty string rather than null.
		return extensionJar==null?null:extensionJar.trim();
	}
	
	@XmlTransient
	public String getRemoteExtensionClassName() {
		return extensionClass==null?null:extensionClass.trim();
	}
	
	/**
	 * Return IMibeVexRemote subclass. It will load Remote extension class if specified,
	 * otherwise or on failure it returns null
	 */
	@XmlTransient
	public Class<? extends IMibeVexRemote> getRemoteExtensionClass() {
		// The loader is an inner class, so it reads jar and class names from this instance.
		if (remoteExtClassLoader==null)
			remoteExtClassLoader = new RemoteExtensionLoader();
		return remoteExtClassLoader.getRemoteExtensionClass();
	}
	
	/**
	 * Helper class to load remote class from jar
	 */
	class RemoteExtensionLoader {
		private Class<? extends IMibeVexRemote> remoteClass;
		
		public RemoteExtensionLoader() {
			String jar = getRemoteExtensionJar();
			String cls = getRemoteExtensionClassName();
			try {
				URL jarurl = null;
				try {
					// First treats the value as a URL, kept only if it is a file URL to an
					// existing file, e.g. "file:/opt/ext/remote.jar"; non-file URLs fail
					// conversion to File and are dropped.
					jarurl = new URL(jar);
					if (new File(jarurl.toURI()).isFile()==false)
						jarurl=null;
				} catch (Throwable t) {
					jarurl = null;
				}
				logger.info("Try load jar from URL: "+jarurl);
				if (jarurl==null) {
					// Otherwise treats the value as a plain path, e.g. "ext/remote.jar" relative
					// to the working directory; a null value throws and is caught.
					try {
						if (new File(jar).isFile())
							jarurl=new File(jar).toURI().toURL();
					} catch (Throwable t) {
						jarurl = null;
					}
					logger.info("Try load jar from File: "+jarurl);
				}
				if (jarurl!=null) {
				    // The parent loader is this class's own, so the extension sees the same
				    // IMibeVexRemote type and the asSubclass check can pass.
				    URLClassLoader loader = URLClassLoader.newInstance(
				        new URL[] { jarurl },
				        getClass().getClassLoader()
				    );
				    // Loads and initializes the class, running its static initializers; an unknown
				    // or null name throws and is caught below.
				    Class<?> clazz = Class.forName(cls, true, loader);
				    // Throws ClassCastException if the class does not implement IMibeVexRemote.
				    remoteClass = clazz.asSubclass(IMibeVexRemote.class);
				}
			} catch (Throwable e) {
				// Any failure leaves no class, so callers receive null.
				remoteClass = null;
				logger.info("Failed to load Remote Extension Jar ", e);
			}
		}		

		public Class<? extends IMibeVexRemote> getRemoteExtensionClass() {
			return remoteClass;
		}
	}
}
