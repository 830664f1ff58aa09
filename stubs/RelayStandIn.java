// Stand-in for the relay server, which commands DVRs that the phone can't reach itself
// and can't be had here. It forwards each request to the DVR that the request names
// (ip=, port=): /login with the phone prefix taken off the user, /play with the channel
// numbered from 1 again; a login that reaches no DVR answers login=no+failedCode=101.
// It is one file, so that it runs on its own as the DVR stand-in does.
// Start: java stubs/RelayStandIn.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class RelayStandIn implements HttpHandler {
	private static final String USER_PREFIX = "_PhoneLogin_Prefix_201111181758_";

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new RelayStandIn());
		server.start();
		System.out.println("Relay stand-in on port " + server.getAddress().getPort());
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		System.out.println("Relay: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Map<String, String> fields = fields(exchange);
		String dvr = "http://" + fields.get("ip") + ":" + fields.get("port");
		String usr = fields.get("usr"), pwd = fields.get("pwd");
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/login")) {
			byte[] answer;
			try {
				answer = fetch(dvr + "/login?phone=1+usr=" + usr.replaceFirst("^" + USER_PREFIX, "") + "+pwd=" + pwd);
			} catch (IOException e) {
				answer = "login=no+failedCode=101".getBytes();
			}
			reply(exchange, 200, answer);
		} else if (path.equals("/play")) {
			try {
				reply(exchange, 200, fetch(dvr + "/play?chn=" + (Integer.parseInt(fields.get("chn")) + 1)
						+ "+usr=" + usr + "+pwd=" + pwd + "+ptz=" + fields.get("ptz")
						+ "+quality=" + fields.get("quality")));
			} catch (IOException | NumberFormatException e) {
				reply(exchange, 502, e.toString().getBytes());
			}
		} else {
			reply(exchange, 404, "unknown".getBytes());
		}
	}

	private static byte[] fetch(String request) throws IOException {
		URLConnection connection = new URL(request).openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(5000);
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static Map<String, String> fields(HttpExchange exchange) {
		Map<String, String> fields = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String field : (query == null ? "" : query).split("\\+")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				fields.put(field.substring(0, eq), field.substring(eq + 1));
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
