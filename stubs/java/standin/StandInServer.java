/*
 * Stand-in for the vendor's servers, which can't be had: a small JDK HttpServer on 127.0.0.1.
 * It serves the files of one folder under /files/ with Content-Length and byte ranges (206),
 * as the download servers do; the plugin descriptions in its plugindesc/ subfolder under
 * /pandora/plugindesc/; and the vendor's TLV protocol: /pandora/checkshortcut answers from
 * this server's own settings, /appLog/clientLog keeps the uploaded log JSON.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.mellario.commons.codec.bean.CodecUtils;
import com.mellario.commons.codec.bean.annotation.ClassAttribute;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;
import com.mellario.pandora.shortcut.CheckShortCutReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;

public class StandInServer {

	private final HttpServer server;
	private final File root;

	/** What /pandora/checkshortcut answers: 1 asks the client to create the named entries. */
	public volatile int shortCutStatus = 0;
	public volatile long createDelayTime = 0;
	public final List<String> appNames = new CopyOnWriteArrayList<String>();
	/** The shortcut checks received, and the log JSON uploaded. */
	public final List<CheckShortCutReq> checks = new CopyOnWriteArrayList<CheckShortCutReq>();
	public final List<String> logs = new CopyOnWriteArrayList<String>();

	/** The server's side of the check answer. */
	public static class ShortCutAnswer {
		@TLVAttribute(tag = 41910201)
		int status;
		@ClassAttribute(clazz = String.class)
		@TLVAttribute(tag = 41910202)
		ArrayList<String> appNames;
		@TLVAttribute(tag = 41910203)
		Long createDelayTime;
	}

	/** The server's side of a log upload: the deflated log JSON. */
	public static class LogUpload {
		@TLVAttribute(tag = 2033)
		byte[] logData;
	}

	public StandInServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		handle("/files/", this::serveFile);
		handle("/pandora/plugindesc/", this::serveDescription);
		handle("/pandora/checkshortcut", this::checkShortCut);
		handle("/appLog/clientLog", this::clientLog);
		server.start();
	}

	public void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void serveDescription(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/pandora/plugindesc/".length());
		File file = new File(root, "plugindesc/" + name);
		answer(exchange, file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : "{}".getBytes());
	}

	private void checkShortCut(HttpExchange exchange) throws IOException {
		checks.add(CodecUtils.decode(read(exchange.getRequestBody()), CheckShortCutReq.class));
		ShortCutAnswer answer = new ShortCutAnswer();
		answer.status = shortCutStatus;
		answer.appNames = new ArrayList<String>(appNames);
		answer.createDelayTime = createDelayTime;
		byte[] body = CodecUtils.encode(answer);
		answer(exchange, body == null ? new byte[0] : body);
	}

	private void clientLog(HttpExchange exchange) throws IOException {
		LogUpload upload = CodecUtils.decode(read(exchange.getRequestBody()), LogUpload.class);
		try (InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(upload.logData))) {
			logs.add(new String(read(in), StandardCharsets.UTF_8));
		}
		answer(exchange, new byte[0]);
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			start = Long.parseLong(bounds[0]);
			if (!bounds[1].isEmpty()) {
				end = Math.min(end, Long.parseLong(bounds[1]));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(status, end - start + 1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[8192];
			long left = end - start + 1;
			int read;
			while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, read);
				left -= read;
			}
		}
	}
}
