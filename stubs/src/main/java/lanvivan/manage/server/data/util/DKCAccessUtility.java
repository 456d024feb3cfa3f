/*
 * Stand-in for the management server's own DKCAccessUtility, written from ComWeb's calls; see
 * stubs/ in README.md.
 */
package lanvivan.manage.server.data.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DKCAccessUtility {

	/** The management server's settings, under the common base path. */
	public static final String SETTINGS_FILE = "manage" + File.separator + "manage.properties";

	/**
	 * The port of the management server's RMI registry: RMI_PORT in SETTINGS_FILE.
	 * @throws IOException where the file can't be read; NumberFormatException where RMI_PORT
	 *         is missing or no number
	 */
	public static int getServerPort(String basePath) throws IOException {
		Properties conf = new Properties();
		InputStream in = new FileInputStream(new File(basePath, SETTINGS_FILE));
		try {
			conf.load(in);
		} finally {
			in.close();
		}
		return Integer.parseInt(conf.getProperty("RMI_PORT"));
	}
}
