/*
 * Stand-in for the company's file server of URL mode, the web server named by the setting
 * HOME_PATH (host:port/path/, read as "http://" + HOME_PATH) that the deployment provides and the
 * sources do not hold. On the JDK's own HTTP server it serves the files of its folder (GET and
 * HEAD, with their length and last-modified) and does the work of the pages that FileManager calls
 * in the folder's data/, answering a last line "ok" when done, else an error line:
 *   create.php?path=P          makes the directory data/P
 *   move.php?from=F&to=T       moves the directory data/F to data/T
 *   upload.php?path=P          stores the file of the multipart body (CopyFileServeur) in data/P
 *   delete.php?path=P&file=N   deletes data/P/N
 * The company schema is read from its files/createTable<databaseVersion>.sql.
 *
 *     java -cp target/classes homepath.HomePathServer PORT FOLDER
 *
 * It prints the setting HOME_PATH=127.0.0.1:PORT/ to give the program.
 */
package homepath;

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
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class HomePathServer {

	private final File folder;
	private final File data;

	public HomePathServer(File folder) {
		this.folder = folder;
		this.data = new File(folder, "data");
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java homepath.HomePathServer PORT FOLDER");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("HOME_PATH=127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Serves the folder on the port of this machine (0: a free one). */
	public static HttpServer start(int port, File folder) throws IOException {
		HomePathServer files = new HomePathServer(folder);
		files.data.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", files::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String page = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> query = query(exchange.getRequestURI().getQuery());
			switch (page) {
			case "create.php":
				File directory = new File(data, query.get("path"));
				answer(exchange, directory.isDirectory() || directory.mkdirs() ? "ok" : "error: cannot create " + directory);
				break;
			case "move.php":
				File from = new File(data, query.get("from"));
				File to = new File(data, query.get("to"));
				to.getParentFile().mkdirs();
				answer(exchange, from.isDirectory() && !to.exists() && from.renameTo(to) ? "ok" : "error: cannot move " + from + " to " + to);
				break;
			case "upload.php":
				answer(exchange, upload(new File(data, query.get("path")), exchange));
				break;
			case "delete.php":
				File file = new File(new File(data, query.get("path")), query.get("file"));
				answer(exchange, file.delete() ? "ok" : "error: cannot delete " + file);
				break;
			default:
				send(exchange, new File(folder, page));
			}
		} catch (RuntimeException e) {
			answer(exchange, "error: " + e);
		} finally {
			exchange.close();
		}
	}

	/** Serves a file of the folder; 404 when it is not there. */
	private static void send(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Last-Modified",
				DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	/**
	 * Stores the part of a multipart body (boundary of the Content-Type) under the name of its
	 * header's filename= (URL-encoded) in the directory, made when missing.
	 */
	private static String upload(File directory, HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary="))
			return "error: no multipart body";
		byte[] body = exchange.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = text.indexOf("\r\n\r\n");
		int end = text.lastIndexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9));
		int name = text.indexOf("filename=\"");
		if (head < 0 || end < head || name < 0 || name > head)
			return "error: no file in the body";
		String fileName = URLDecoder.decode(text.substring(name + 10, text.indexOf("\r\n", name)).replace("\"", ""), StandardCharsets.UTF_8);
		directory.mkdirs();
		Files.write(new File(directory, fileName).toPath(), Arrays.copyOfRange(body, head + 4, end));
		return "ok";
	}

	/** The parameters of the query, as the program writes them (not encoded). */
	private static Map<String, String> query(String query) {
		Map<String, String> values = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
				values.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
		return values;
	}

	private static void answer(HttpExchange exchange, String line) throws IOException {
		byte[] answer = (line + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
