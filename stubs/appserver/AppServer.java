/*
 * Stand-in for LighthouseDA's servers, on the JDK alone: it plays app-host.example (the app list
 * and the icons), apk-host.example and the test host on port 8088 (the APK files) on 127.0.0.1.
 * The app reaches it as its HTTP proxy (http.proxyHost, http.proxyPort), so its URLs stay as they
 * are and no request leaves this machine. The list comes from catalogue.tsv beside this file, the
 * files from files/, by path whatever the host.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {

	/** Open for tests that need an answer of their own on some path. */
	public final HttpServer http;
	private final File folder;
	private final ExecutorService threads = Executors.newCachedThreadPool();

	/** Serves the folder that holds catalogue.tsv and files/ on 127.0.0.1 at port (0: any free one). */
	public AppServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(threads);
		http.start();
	}

	/** Points this JVM's HTTP requests at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	public void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String call = query.get("r");
		File file = new File(folder, "files" + path);
		if (path.endsWith("/index.php") && ("api/GetSwByCategoryId".equals(call) || "api/GetSwByCategoryId3".equals(call))) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer(exchange, 200, "application/json; charset=utf-8",
					list(form(body).get("CategoryId")).getBytes(StandardCharsets.UTF_8));
		} else if (file.isFile()) {
			// Not image/png: the JDK's URL.getContent() gives the body as a stream only for other types.
			answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The catalogue's entries of one category, in the JSON that the app reads. */
	private String list(String categoryId) throws IOException {
		List<String> rows = Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), StandardCharsets.UTF_8);
		String[] keys = rows.get(0).split("\t");
		StringBuilder json = new StringBuilder("{\"resultcode\":0,\"list_sws\":[");
		String separator = "";
		for (String row : rows.subList(1, rows.size())) {
			String[] values = row.split("\t");
			if (!values[1].equals(categoryId)) {
				continue;
			}
			json.append(separator).append('{');
			for (int i = 0; i < keys.length; i++) {
				json.append(i == 0 ? "" : ",").append(quote(keys[i])).append(':').append(quote(values[i]));
			}
			json.append('}');
			separator = ",";
		}
		return json.append("]}").toString();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] field = pair.split("=", 2);
			fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
					field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
