/*
 * The replacement backend, a stand-in for the app's two servers on one loopback port: the
 * delivery server under /StandardBluetooth and the grab-order e8Service under /e8Service.asmx.
 * Its state lives in memory (see State), seeded from seed.json beside it.
 */
package wuxi.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
	private static final String SERVER = "/StandardBluetooth";
	private static final String E8 = "/e8Service.asmx/";
	private final HttpServer server;
	private final State state;

	private Backend(HttpServer server) {
		this.server = server;
		this.state = new State("http://127.0.0.1:" + port() + SERVER + "/pictures/");
	}

	/** Binds 127.0.0.1 on the port (0 for a free one) and serves from there on. */
	public static Backend start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Backend backend = new Backend(server);
		server.createContext("/", backend::handle);
		server.start();
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Puts the state back as seed.json has it. */
	public void reset() {
		state.reset();
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(Integer.parseInt(args[0]));
		System.out.println("backend on http://127.0.0.1:" + backend.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			List<State.Upload> files = new ArrayList<State.Upload>();
			read(exchange, params, files);
			if (path.startsWith(SERVER + "/pictures/")) {
				State.Upload picture = state.picture(path.substring(path.lastIndexOf('/') + 1));
				if (picture != null) {
					answer(exchange, 200, URLConnection.guessContentTypeFromName(picture.filename), picture.data);
					return;
				}
			} else if (path.startsWith(SERVER + "/")) {
				Object answer = state.answer(path.substring(SERVER.length()), params, files);
				if (answer != null) {
					answer(exchange, 200, "application/json", answer.toString());
					return;
				}
			} else if (path.startsWith(E8)) {
				Object answer = state.e8(path.substring(E8.length()), params);
				if (answer != null) {
					answer(exchange, 200, answer instanceof String ? "text/plain" : "application/json", answer.toString());
					return;
				}
			}
			answer(exchange, 404, "text/plain", "no such path: " + path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
		answer(exchange, code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The query, then a url-encoded or multipart body, into fields and uploaded files. */
	private static void read(HttpExchange exchange, Map<String, String> params, List<State.Upload> files)
			throws IOException {
		urlEncoded(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			multipart(body, boundary.group(1), params, files);
		} else {
			urlEncoded(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void urlEncoded(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Parts between "--boundary" lines: a text field unless Content-Disposition names a filename. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, List<State.Upload> files) {
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 >= data.length || data[start] == '-' && data[start + 1] == '-') {
				return;
			}
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
			if (next < 0) {
				return;
			}
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				files.add(new State.Upload(filename, content));
			} else if (name != null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i + part.length <= data.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}
}
