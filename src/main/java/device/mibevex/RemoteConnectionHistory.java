/*
 * The remote MibeVex URLs connected before, most recent first, kept one per line in
 * remotehistory.txt in the application data directory.
 */
package device.mibevex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class RemoteConnectionHistory {
	private static Logger logger = Logger.getLogger(RemoteConnectionHistory.class);

	public static final String HISTORY_FILE_NAME = "remotehistory.txt";

	private static RemoteConnectionHistory g_instance;

	private List<String> fList = new ArrayList<String>();

	public static synchronized RemoteConnectionHistory getHistory() {
		if (g_instance == null) {
			g_instance = new RemoteConnectionHistory();
			File f = getFile();
			if (f.isFile()) {
				try {
					for (String line : FileUtils.readLines(f, StandardCharsets.UTF_8)) {
						if (line.trim().length() > 0) g_instance.fList.add(line.trim());
					}
				} catch (IOException e) {
					logger.error("Failed to read remote history", e);
				}
			}
		}
		return g_instance;
	}

	private static File getFile() {
		return new File(MibeVexConfiguration.getInstance().getApplicationDataDirectory() + File.separator + HISTORY_FILE_NAME);
	}

	public List<String> getList() {
		return fList;
	}

	/**
	 * Moves the URL to the top of the list and writes the list out.
	 */
	public synchronized void add(String url) {
		fList.remove(url);
		fList.add(0, url);
		try {
			FileUtils.writeLines(getFile(), StandardCharsets.UTF_8.name(), fList);
		} catch (IOException e) {
			logger.error("Failed to save remote history", e);
		}
	}
}
