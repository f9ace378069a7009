package ch.weltatra.portlet.importer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Serves JSON feeds on 127.0.0.1 for the tests.
 */
public class FeedServer {

	/**
	 * Serves the json at the path and returns its URL.
	 */
	public static synchronized String serve(String path, String json)
		throws IOException {

		if (_httpServer == null) {
			_httpServer = HttpServer.create(
				new InetSocketAddress("127.0.0.1", 0), 0);

			_httpServer.start();
		}

		final byte[] bytes = json.getBytes("UTF-8");

		_httpServer.createContext(
			path,
			exchange -> {
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});

		return "http://127.0.0.1:" + _httpServer.getAddress().getPort() +
			path;
	}

	private static HttpServer _httpServer;

}
