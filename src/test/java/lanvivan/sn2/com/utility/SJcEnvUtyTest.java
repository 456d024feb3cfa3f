/*
 * Loads a startup file with one numeric and one non-numeric setting into the shared properties
 * manager, then checks that getProperty2int parses the numeric one and gives the default for the
 * other and for a key that is absent.
 */
package lanvivan.sn2.com.utility;

import static lanvivan.comweb.servlet.proxy.WebAppTestUty.write;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvivan.sn2.base.property.SJbaseSystemPropertiesManager;

public class SJcEnvUtyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getProperty2intGivesTheDefaultWhenMissingOrNoNumber() throws Exception {
		// Log lines written during initialize go under this folder, not the working folder.
		System.setProperty("SN_DataPath", tmp.getRoot().getPath());
		System.setProperty("SN_EnvFile",
			write(new File(tmp.getRoot(), "SN2_Startup.properties"), "SET=12\nWORD=ten\n").getPath());
		((SJbaseSystemPropertiesManager)SJcSingletonManagerUty.getInstance(SJbaseSystemPropertiesManager.class)).initialize(0);

		assertEquals(12, SJcEnvUty.getProperty2int("SET", 5));
		assertEquals(5, SJcEnvUty.getProperty2int("WORD", 5));
		assertEquals(5, SJcEnvUty.getProperty2int("MISSING", 5));
	}
}
