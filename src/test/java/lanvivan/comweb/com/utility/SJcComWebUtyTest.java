/*
 * Checks that getDkcJettyPort reads SJ_PROXY_PORT_NO from the named DKC's JETTY_PROPERTY file and
 * gives null for a DKC without that file.
 */
package lanvivan.comweb.com.utility;

import static lanvivan.comweb.servlet.proxy.WebAppTestUty.write;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanvivan.comweb.com.SJcComDefine;

public class SJcComWebUtyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getDkcJettyPortReadsThePortOrGivesNull() throws Exception {
		File comweb = new File(tmp.getRoot(), SJcComDefine.COMWEB_PATH);
		comweb.mkdirs();
		System.setProperty("SN_DataPath", comweb.getPath() + File.separator);
		System.setProperty("Cmn_DataPath", comweb.getPath() + File.separator);
		// Only DKC001 gets the file, so DKC002 gives the null case below.
		write(new File(tmp.getRoot(), "wk" + File.separator + "DKC001" + File.separator + SJcComDefine.JETTY_PROPERTY),
			"SJ_PROXY_PORT_NO=8101\n");

		assertEquals("8101", SJcComWebUty.getDkcJettyPort("DKC001"));
		assertNull(SJcComWebUty.getDkcJettyPort("DKC002"));
	}
}
