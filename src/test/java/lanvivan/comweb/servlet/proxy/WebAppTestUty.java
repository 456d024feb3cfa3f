package lanvivan.comweb.servlet.proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Helpers of the tests: files of a temporary tree, free ports, and the web app in an embedded
 * Jetty as web.xml joins it.
 */
public class WebAppTestUty {

	public static File write(File file, String text) throws IOException {
		// Missing folders are created and an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The port is free only when checked and is released before returning. Tests use it either
	 * with nothing listening or for a server they start next.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Starts /storage with jetty.home two folders below root, so root holds wk/supervisor, and
	 * java.io.tmpdir at root/tmp, where SJsvlInitialize removes stale start*.properties.
	 */
	public static Server startWebApp(File root) throws Exception {
		System.setProperty("jetty.home", new File(root, "wk" + File.separator + "jetty").getPath());
		File tmpDir = new File(root, "tmp");
		tmpDir.mkdirs();
		// Set before start, so the web app's initialization sees it.
		System.setProperty("java.io.tmpdir", tmpDir.getPath());
		// Port 0 takes any free port. request reads the one actually bound.
		Server server = new Server(new InetSocketAddress("localhost", 0));
		// The path is relative to the working folder, so tests must run from the project root.
		server.setHandler(new WebAppContext("src/main/webapp", "/storage"));
		server.start();
		return server;
	}

	/** A request to the web app, not yet sent unless it has a body. */
	public static HttpURLConnection request(Server server, String method, String path, String body)
			throws IOException {
		int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection)new URL("http", "localhost", port, path).openConnection();
		// Redirects are not followed, so the 302 and its Location can be checked.
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		// Writing the body connects, after which setRequestProperty throws IllegalStateException.
		// A caller that needs headers passes null and writes the body itself.
		if (body != null) {
			con.setDoOutput(true);
			con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return con;
	}

	public static String body(HttpURLConnection con) throws IOException {
		try (InputStream in = con.getInputStream()) {
			// getInputStream throws IOException for error statuses, so this reads only successful
			// answers.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
