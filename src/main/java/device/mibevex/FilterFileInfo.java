/*
 * A filter file on disk; getFilterText returns its text, or an empty string when it can't be read.
 */
package device.mibevex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class FilterFileInfo {
	private static Logger logger = Logger.getLogger(FilterFileInfo.class);

	private String fPath;

	public FilterFileInfo(String path) {
		fPath = path;
	}

	public String getFilterText() {
		try {
			return FileUtils.readFileToString(new File(fPath), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("Failed to read filter file " + fPath, e);
			return "";
		}
	}
}
