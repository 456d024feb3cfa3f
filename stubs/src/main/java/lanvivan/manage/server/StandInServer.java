/*
 * Stand-in for the management server and for each DKC's own web server, which are outside programs
 * that ComWeb talks to; see stubs/ in README.md. JDK classes only.
 *
 *   java -cp target/classes lanvivan.manage.server.StandInServer <Cmn_BasePath>
 *
 * - RMI: a registry on the port that DKCAccessUtility.getServerPort reads, with a DKCAccessAgent
 *   bound under BIND_NAME whose getServiceInfo() lists the DKCs of DKC_LIST (read at each call).
 * - HTTP: for each listed DKC that has <Cmn_BasePath>/../<dkcId>/WEBAPPCTRL, a web server on
 *   localhost at its SJ_PROXY_PORT_NO that answers /lanvivan/raidinf with the DKC's id, the
 *   request's method, headers and parameters as text, and other paths with 404.
 */
package lanvivan.manage.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lanvivan.manage.server.data.DKCAccessAgent;
import lanvivan.manage.server.data.ManagedDKCInfo;
import lanvivan.manage.server.data.util.DKCAccessUtility;

public class StandInServer implements DKCAccessAgent {

	/** The managed DKCs, one a line: id,serial number,status (ManagedDKCInfo.STATUS_NORMAL = ready); # starts a comment. */
	public static final String DKC_LIST = "manage" + File.separator + "dkcinfo.csv";
	/** A DKC's web server settings, below its folder. */
	public static final String WEBAPPCTRL = "DKC200/san/SN2/SN2Files/data/webappctrl/webappctrl.properties";

	private final File base;
	private Registry registry;
	private final List<HttpServer> webServers = new ArrayList<>();

	public StandInServer(String basePath) {
		base = new File(basePath);
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(args[0]).start();
		System.out.println("Stand-in management server and DKC web servers started; Ctrl-C stops them.");
	}

	public void start() throws Exception {
		// The agent's stub must name this machine's loopback, not whatever the host name resolves to.
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		registry = LocateRegistry.createRegistry(DKCAccessUtility.getServerPort(base.getPath()));
		registry.bind(BIND_NAME, UnicastRemoteObject.exportObject(this, 0));

		for (ManagedDKCInfo dkc : getServiceInfo()) {
			File ctrl = new File(base, ".." + File.separator + dkc.getDkcId() + File.separator + WEBAPPCTRL);
			if (!ctrl.isFile()) {
				continue;
			}
			Properties conf = load(ctrl);
			int port = Integer.parseInt(conf.getProperty("SJ_PROXY_PORT_NO").trim());
			HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			String dkcId = dkc.getDkcId();
			server.createContext("/", exchange -> reply(dkcId, exchange));
			server.start();
			webServers.add(server);
			System.out.println("DKC " + dkcId + ": http://localhost:" + port + "/lanvivan/raidinf");
		}
	}

	public void stop() throws Exception {
		for (HttpServer server : webServers) {
			server.stop(0);
		}
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	@Override
	public ManagedDKCInfo[] getServiceInfo() throws RemoteException {
		List<ManagedDKCInfo> dkcs = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(base, DKC_LIST).toPath())) {
				String[] fields = line.trim().split("\\s*,\\s*");
				if (fields.length == 3 && !fields[0].startsWith("#")) {
					dkcs.add(new ManagedDKCInfo(fields[0], fields[1], Integer.parseInt(fields[2])));
				}
			}
		} catch (IOException ex) {
			throw new RemoteException("DKC list unreadable", ex);
		}
		return dkcs.toArray(new ManagedDKCInfo[0]);
	}

	private static Properties load(File file) throws IOException {
		Properties conf = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			conf.load(in);
		}
		return conf;
	}

	private static void reply(String dkcId, HttpExchange exchange) throws IOException {
		if (!"/lanvivan/raidinf".equals(exchange.getRequestURI().getPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		StringBuilder text = new StringBuilder("DKC " + dkcId + " " + exchange.getRequestMethod() + "\n");
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			text.append("header ").append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
		}
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : ((query == null ? "" : query + "&") + body).split("&")) {
			if (!pair.isEmpty()) {
				String[] nameValue = pair.split("=", 2);
				text.append("param ").append(URLDecoder.decode(nameValue[0], "UTF-8")).append(": ")
					.append(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "").append('\n');
			}
		}
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
