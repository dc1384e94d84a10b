// Stand-in for the two company servers the app talks to, which can't be had. It listens on
// 127.0.0.1 only:
// - POST /emailServer/servlet/SendMessage (form companyName, key), the about screen's request:
//   answers the '#'-joined contact details stored under "companyName.key" in
//   stubs/data/about_info.properties, 404 when there are none;
// - POST /emailServer/emailService, the SOAP 1.1 call doEmailforAndroid (subject, content,
//   contact) of the feedback screen: keeps the message (lastMessage(), or a GET on the same path)
//   and answers result 0; a call without content gets a SOAP fault.
// start() binds a free port and points the app's settings, the system properties
// vicard.about.url and vicard.feedback.url, at this server.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
	public static final String ABOUT_PATH = "/emailServer/servlet/SendMessage";
	public static final String FEEDBACK_PATH = "/emailServer/emailService";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static volatile Map<String, String> lastMessage;

	private final HttpServer server;
	private final File dataFile;

	private StandInServer(File dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(ABOUT_PATH, this::about);
		server.createContext(FEEDBACK_PATH, this::feedback);
		server.start();
	}

	/** Starts with stubs/data/about_info.properties (relative to the working directory). */
	public static StandInServer start() throws IOException {
		return start(new File("stubs/data/about_info.properties"));
	}

	public static StandInServer start(File dataFile) throws IOException {
		StandInServer s = new StandInServer(dataFile);
		System.setProperty("vicard.about.url", s.url(ABOUT_PATH) + "?");
		System.setProperty("vicard.feedback.url", s.url(FEEDBACK_PATH) + "?");
		return s;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** The last feedback taken: subject, content, contact; null before the first. */
	public static Map<String, String> lastMessage() {
		return lastMessage;
	}

	private void about(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(dataFile)) {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		String info = "POST".equals(exchange.getRequestMethod())
				? data.getProperty(form.get("companyName") + "." + form.get("key")) : null;
		reply(exchange, info == null ? 404 : 200, "text/plain;charset=utf-8", info == null ? "" : info);
	}

	private void feedback(HttpExchange exchange) throws IOException {
		if ("GET".equals(exchange.getRequestMethod())) {
			reply(exchange, lastMessage == null ? 404 : 200, "text/plain;charset=utf-8",
					lastMessage == null ? "" : lastMessage.toString());
			return;
		}
		String namespace = "";
		Map<String, String> message = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = firstChild(firstChild(root, "Body"), "doEmailforAndroid");
			namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			for (String name : new String[] { "subject", "content", "contact" }) {
				Element e = firstChild(call, name);
				message.put(name, e == null ? null : e.getTextContent());
			}
		} catch (Exception e) {
			message.clear();
		}
		if (message.get("content") == null) {
			reply(exchange, 500, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
					+ "<faultstring>doEmailforAndroid with content expected</faultstring></s:Fault></s:Body></s:Envelope>");
			return;
		}
		lastMessage = message;
		reply(exchange, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><ns:doEmailforAndroidResponse xmlns:ns=\""
				+ namespace.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
				+ "\"><result>0</result></ns:doEmailforAndroidResponse></s:Body></s:Envelope>");
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
