// Stand-in for the app's web servers (image search, online gallery listing, uploads), serving one folder of images on this machine.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GET /ajax/services/search/images?q=..&rsz=..&start=.. searches the folder's images by file name,
 * GET /listImages.php lists them (both as {"responseData":{"results":[{"tbUrl","url"}]}}),
 * GET /name serves one, POST /uploader.php stores a multipart "uploadedfile" under its "name".
 */
public class ImageServer {

	private final File folder;
	private final HttpServer http;

	public ImageServer(File folder, int port) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ImageServer s = new ImageServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/uploader.php")) {
				upload(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/ajax/services/search/images")) {
				String q = param(query, "q", "").toLowerCase();
				int start = Integer.parseInt(param(query, "start", "0"));
				int rsz = Integer.parseInt(param(query, "rsz", "8"));
				List<String> found = new ArrayList<String>();
				// Only the folder's file names that contain every word of the query count as hits,
				// with no real image search behind it; an empty query splits to one empty word,
				// which every name contains, so it lists all.
				for (String name : images()) {
					boolean all = true;
					for (String word : q.split("\\s+")) {
						all &= name.toLowerCase().contains(word);
					}
					if (all) {
						found.add(name);
					}
				}
				int from = Math.min(start, found.size());
				send(ex, 200, "application/json", results(base, found.subList(from, Math.min(from + rsz, found.size()))));
			} else if (path.equals("/listImages.php")) {
				send(ex, 200, "application/json", results(base, images()));
			} else {
				File f = new File(folder, new File(path).getName());
				if (f.isFile() && images().contains(f.getName())) {
					send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private List<String> images() {
		List<String> names = new ArrayList<String>();
		String[] all = folder.list();
		if (all != null) {
			Arrays.sort(all);
			for (String n : all) {
				if (n.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
					names.add(n);
				}
			}
		}
		return names;
	}

	private static byte[] results(String base, List<String> names) throws IOException {
		StringBuilder json = new StringBuilder("{\"responseData\":{\"results\":[");
		for (int i = 0; i < names.size(); i++) {
			String url = base + URLEncoder.encode(names.get(i), "UTF-8").replace("+", "%20");
			// Thumbnail and full-image URLs are the same file here, so a thumbnail is the whole
			// image rather than a smaller copy as the public image search service gave.
			json.append(i > 0 ? "," : "").append("{\"tbUrl\":\"").append(url).append("\",\"url\":\"").append(url).append("\"}");
		}
		return json.append("]},\"responseStatus\":200}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String param(String query, String key, String def) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(key + "=")) {
					return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
				}
			}
		}
		return def;
	}

	/** Stores the "uploadedfile" part as name.jpg (name from the "name" part, made file-safe). */
	private void upload(String contentType, byte[] body) throws IOException {
		byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String name = "upload";
		byte[] data = null;
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int head = at + boundary.length + 2;
			int next = indexOf(body, boundary, head);
			int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (next < 0 || split < 0 || split > next) {
				break;
			}
			String headers = new String(body, head, split - head, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
			if (headers.contains("name=\"uploadedfile\"")) {
				data = content;
			} else if (headers.contains("name=\"name\"")) {
				name = new String(content, StandardCharsets.UTF_8).replaceAll("[^\\w.-]", "_");
			}
			at = next;
		}
		if (data == null) {
			throw new IllegalArgumentException("no uploadedfile part");
		}
		Files.write(new File(folder, name + ".jpg").toPath(), data);
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
