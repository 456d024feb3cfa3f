/*
 * Checks that SJcDKCManager gives null for its DKC information when nothing answers on the
 * configured registry port. It points SN_DataPath and Cmn_BasePath at a temporary folder, writes
 * the settings file with a free port, and loads a startup file with short retry settings into the
 * shared properties manager before initializing the manager.
 */
package lanvivan.comweb.com.dkcman;

import static lanvivan.comweb.servlet.proxy.WebAppTestUty.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvivan.manage.server.data.util.DKCAccessUtility;
import lanvivan.sn2.base.property.SJbaseSystemPropertiesManager;
import lanvivan.sn2.com.utility.SJcSingletonManagerUty;

public class SJcDKCManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getDkcInfoGivesNullWhenNoRegistryAnswers() throws Exception {
		String base = tmp.getRoot().getPath() + File.separator;
		System.setProperty("SN_DataPath", base);
		System.setProperty("Cmn_BasePath", base);
		// freePort gives a port that was free a moment earlier, so no registry answers there.
		write(new File(base, DKCAccessUtility.SETTINGS_FILE), "RMI_PORT=" + freePort() + "\n");
		// A single connect retry keeps the failing lookup short.
		System.setProperty("SN_EnvFile", write(new File(base, "SN2_Startup.properties"),
			"RMI_RETRY_INTERVAL=10\nRMI_CONNECT_RETRY_COUNT=1\n").getPath());
		((SJbaseSystemPropertiesManager)SJcSingletonManagerUty.getInstance(SJbaseSystemPropertiesManager.class)).initialize(0);

		SJcDKCManager manager = new SJcDKCManager();
		manager.initialize();
		try {
			assertNull(manager.getDkcInfo());
		} finally {
			// finish runs even when the assertion fails, so the manager is shut down whatever the
			// result.
			manager.finish();
		}
	}
}
