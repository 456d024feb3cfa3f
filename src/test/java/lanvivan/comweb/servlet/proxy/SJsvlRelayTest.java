/*
 * Runs the web app in embedded Jetty once for the whole class. It talks to a StandInServer that
 * lists five DKCs over RMI and starts web servers for the DKCs whose settings exist when it
 * starts, plus a plain HTTP server that answers 503 for DKC003. The tests request
 * /storage/lanvivan and /storage/raidinf and check the redirect, the relayed method, headers and
 * parameters, and the status given for each DKC case. StandInServer reads the DKC list at each
 * call, so a test that rewrites the list puts it back in a finally block.
 */
package lanvivan.comweb.servlet.proxy;

import static lanvivan.comweb.servlet.proxy.WebAppTestUty.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import lanvivan.comweb.com.SJcComDefine;
import lanvivan.manage.server.StandInServer;
import lanvivan.manage.server.data.util.DKCAccessUtility;

/**
 * The two relays through the web app, with the stand-in management server and DKC web servers.
 */
public class SJsvlRelayTest {

	/** DKC001 not ready; DKC002 served by the stand-in; DKC003 answers 503; DKC004 down; DKC005 has no webappctrl.properties. */
	private static final String DKCS =
		"DKC001,410001,0\nDKC002,410002,1\nDKC003,410003,1\nDKC004,410004,1\nDKC005,410005,1\n";

	/**
	 * One temporary tree for the class, since the servers and files set up in start serve every
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Saved at class load, before the web app replaces the standard streams, and put back in stop.
	 */
	private static final PrintStream out = System.out;
	private static final PrintStream err = System.err;
	private static File supervisor;
	private static StandInServer standIn;
	private static HttpServer unavailable;
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		File root = tmp.getRoot();
		supervisor = new File(root, SJcComDefine.SUPERVISOR_PATH);
		write(new File(supervisor, DKCAccessUtility.SETTINGS_FILE), "RMI_PORT=" + freePort() + "\n");
		write(new File(supervisor, StandInServer.DKC_LIST), DKCS);
		// DKC001 gets a port but status 0, so the relay has to refuse it for not being ready
		// rather than for lacking a port.
		webappctrl("DKC001", freePort());
		webappctrl("DKC002", freePort());
		standIn = new StandInServer(supervisor.getPath());
		standIn.start();

		// Written after the stand-in started, so that it serves neither port.
		unavailable = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Every path answers 503 with no body (length -1), which the relay is expected to pass on
		// for DKC003.
		unavailable.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		unavailable.start();
		webappctrl("DKC003", unavailable.getAddress().getPort());
		// Nothing listens on this free port, so the connection to DKC004 is refused.
		webappctrl("DKC004", freePort());

		server = startWebApp(root);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		System.setOut(out);
		System.setErr(err);
		unavailable.stop(0);
		standIn.stop();
	}

	/**
	 * Writes SJ_PROXY_PORT_NO for a DKC into its JETTY_PROPERTY file, under the DKC's folder next
	 * to the supervisor folder.
	 */
	private static void webappctrl(String dkcId, int port) throws Exception {
		write(new File(supervisor, ".." + File.separator + dkcId + File.separator + SJcComDefine.JETTY_PROPERTY),
			"SJ_PROXY_PORT_NO=" + port + "\n");
	}

	/**
	 * Sends a GET with no body and returns only the status; getResponseCode is the call that sends
	 * the request.
	 */
	private static int status(String path) throws Exception {
		return request(server, "GET", path, null).getResponseCode();
	}

	@Test
	public void lanvivanRedirectsToTheFirstReadyDkc() throws Exception {
		// request turns off redirect following, so the 302 and its Location header can be read.
		HttpURLConnection con = request(server, "GET", "/storage/lanvivan", null);
		assertEquals(302, con.getResponseCode());
		// DKC001 comes first in the list but is not ready, so the first ready DKC, DKC002, is the
		// target.
		assertEquals("https://localhost/dev/storage/DKC002/", con.getHeaderField("Location"));

		// With only a DKC that is not ready in the list, there is nowhere to redirect and 404
		// comes back; the finally block restores the full list for the other tests.
		write(new File(supervisor, StandInServer.DKC_LIST), "DKC001,410001,0\n");
		try {
			assertEquals(404, status("/storage/lanvivan"));
		} finally {
			write(new File(supervisor, StandInServer.DKC_LIST), DKCS);
		}
	}

	@Test
	public void raidinfRelaysToTheDkcWebServer() throws Exception {
		// The request has not been sent yet, so the header set next still goes with it; sn=410002
		// picks DKC002 by its serial number.
		HttpURLConnection con = request(server, "GET", "/storage/raidinf?sn=410002&x=1", null);
		con.setRequestProperty("X-Test", "hello");
		assertEquals(200, con.getResponseCode());
		assertEquals("text/plain;charset=utf-8", con.getContentType().toLowerCase());
		String body = body(con);
		// The relay sends the GET on as a POST, as the first line of the echo shows.
		assertTrue(body, body.startsWith("DKC DKC002 POST\n"));
		// The name arrives as X-test because the JDK HTTP server keeps only the first letter of a
		// header name upper case.
		assertTrue(body, body.contains("header X-test: hello\n"));
		assertTrue(body, body.contains("param sn: 410002\nparam x: 1\n"));

		// Form fields in the body reach the DKC as parameters, next to the query parameter.
		con = request(server, "POST", "/storage/raidinf?sn=410002", "a=1&b=two");
		assertEquals(200, con.getResponseCode());
		body = body(con);
		assertTrue(body, body.contains("param a: 1\nparam b: two\n"));

		// A body that is no form is not passed on, so its type is not either.
		con = request(server, "POST", "/storage/raidinf?sn=410002&x=1", null);
		con.setRequestProperty("Content-Type", "text/plain");
		con.setDoOutput(true);
		con.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
		body = body(con);
		// The forwarded request carries the form type instead of the client's text/plain.
		assertTrue(body, body.contains("header Content-type: application/x-www-form-urlencoded\n"));
	}

	@Test
	public void raidinfAnswers404WithoutAReadyDkcAndItsPort() throws Exception {
		// 999999 matches no listed serial number; 410001 is DKC001, listed but not ready; 410005
		// is DKC005, ready but without a port file.
		assertEquals(404, status("/storage/raidinf?sn=999999"));
		assertEquals(404, status("/storage/raidinf?sn=410001"));
		assertEquals(404, status("/storage/raidinf?sn=410005"));
	}

	@Test
	public void raidinfPassesOnTheDkcStatusAnd500WhenItIsDown() throws Exception {
		// DKC003's own 503 comes back unchanged, while the refused connection to DKC004 becomes
		// 500.
		assertEquals(503, status("/storage/raidinf?sn=410003"));
		assertEquals(500, status("/storage/raidinf?sn=410004"));
	}
}
