// A small working replacement for the remote app-list server that RemoteAppList fetches from, which can't be had
// here. It serves get_native_list.php (the first cnt apps of a list file, one app a line, joined by ';', in
// windows-1251) and get_app_image.php (an image file by name from a folder, 404 when there is none). The app
// reaches it through the JVM's proxy setting, so it takes absolute-URI request lines too.
// Run: java stubs/appserver/AppListServer.java PORT [LIST_FILE IMAGE_FOLDER] (defaults: the sample data beside it)
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AppListServer {

	public static void main(String[] args) throws IOException {
		Path list = Paths.get(args.length > 1 ? args[1] : "stubs/appserver/apps.txt");
		Path images = Paths.get(args.length > 2 ? args[2] : "stubs/appserver/images");
		HttpServer server = start(Integer.parseInt(args[0]), list, images);
		System.out.println("app list server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, Path list, Path images) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apps_new/get_native_list.php", exchange -> {
			int count = Integer.parseInt(query(exchange, "cnt"));
			List<String> apps = new ArrayList<>();
			for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
				if (!line.isBlank() && apps.size() < count) {
					apps.add(line.trim());
				}
			}
			answer(exchange, 200, String.join(";", apps).getBytes(Charset.forName("windows-1251")));
		});
		server.createContext("/apps_new/get_app_image.php", exchange -> {
			Path image = images.resolve(query(exchange, "name"));
			if (Files.isRegularFile(image)) {
				answer(exchange, 200, Files.readAllBytes(image));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server;
	}

	private static String query(HttpExchange exchange, String name) {
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
