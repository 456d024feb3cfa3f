/*
 * Starts the web app in embedded Jetty over a temporary tree, prints to stdout, stops it, and then
 * reads the logs it left behind. It checks what initialization logged, that console output reached
 * StdOut.log, that a stale start file was removed, and that no ConnectionThread outlives the stop.
 * The standard streams are saved before the start and put back after the stop, because the web app
 * replaces them.
 */
package lanvivan.comweb.servlet.proxy;

import static lanvivan.comweb.servlet.proxy.WebAppTestUty.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintStream;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.manage.server.data.util.DKCAccessUtility;

public class SJsvlInitializeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsAndStopsInJetty() throws Exception {
		File root = tmp.getRoot();
		File supervisor = new File(root, SJcComDefine.SUPERVISOR_PATH);
		File comweb = new File(root, SJcComDefine.COMWEB_PATH);
		// No management server: the lookup thread keeps retrying until Jetty stops.
		write(new File(supervisor, DKCAccessUtility.SETTINGS_FILE), "RMI_PORT=" + freePort() + "\n");
		write(new File(comweb, SJcComDefine.ENV_FILE_PATH),
			"RMI_RETRY_INTERVAL=50\nRMI_CONNECT_RETRY_COUNT=100000\n");
		// The name matches start*.properties, which the startup removes from java.io.tmpdir.
		File stale = write(new File(root, "tmp" + File.separator + "start42.properties"), "");

		PrintStream out = System.out;
		PrintStream err = System.err;
		Server server = startWebApp(root);
		try {
			System.out.println("printed to stdout");
		} finally {
			server.stop();
			System.setOut(out);
			System.setErr(err);
		}

		String log = read(new File(comweb, "web" + File.separator + "ComWeb.log"));
		// The logged paths are expected in canonical form with a trailing separator.
		String base = supervisor.getCanonicalPath() + File.separator;
		String data = comweb.getCanonicalPath() + File.separator;
		assertTrue(log.contains("[SJsvlInitialize] [initEnvInformation] Cmn_BasePath = " + base + "\n"));
		assertTrue(log.contains("Cmn_DataPath = " + data + "\n"));
		assertTrue(log.contains("SN_DataPath = " + data + "\n"));
		assertTrue(log.contains("SN_EnvFile = " + data + SJcComDefine.ENV_FILE_PATH + "\n"));
		assertTrue(log.contains("RMI_RETRY_INTERVAL = 50\n"));
		// The startup file sets no RMI_GET_RETRY_COUNT, so 1 is the value logged without it.
		assertTrue(log.contains("RMI_GET_RETRY_COUNT = 1\n"));
		assertTrue(log.contains("[ConnectionThread.run] Start.\n"));
		assertTrue(log.contains("[finishManager] End."));
		assertTrue(read(new File(comweb, "web" + File.separator + "StdOut.log")).contains("printed to stdout\n"));
		assertFalse(stale.exists());
		// getAllStackTraces lists only live threads, so this shows the lookup thread ended with
		// the stop.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread.getClass().getName().endsWith("ConnectionThread"));
		}
	}
}
