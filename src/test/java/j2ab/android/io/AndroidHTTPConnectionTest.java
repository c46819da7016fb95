/*
 * Each test gets a fresh JDK HttpServer on a free port, and it is stopped again afterwards. The
 * echo handler answers every request with 201 and a text/plain body made of the request method, a
 * colon and the request body. The answer helper reduces one connection to four strings: the status
 * line, the type, the length and the body. The test then sends one request without a body and one
 * with a body through the same path.
 */
package j2ab.android.io;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.microedition.io.HttpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A GET and a POST through the bridge's HttpConnection to a server on 127.0.0.1 that answers
 * with the method and the body it received.
 */
public class AndroidHTTPConnectionTest {

	private HttpServer server;
	private String url;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = (exchange.getRequestMethod() + ":" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// Passing the body length sends a Content-Length header, so getLength gives a number
			// instead of -1.
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String[] answer(HttpConnection connection) throws Exception {
		// The response code and message are read before the input stream is opened, and the
		// connection is closed after the body is read.
		String[] answer = {connection.getResponseCode() + " " + connection.getResponseMessage(), connection.getType(), "" + connection.getLength(),
				new String(connection.openInputStream().readAllBytes(), StandardCharsets.UTF_8)};
		connection.close();
		return answer;
	}

	@Test
	public void getAndPostWithContentLengthReadTheAnswer() throws Exception {
		HttpConnection get = new AndroidHTTPConnection(url);
		get.setRequestMethod("GET");
		// "GET:" is 4 bytes, because a GET sends no body.
		assertArrayEquals(new String[] {"201 Created", "text/plain", "4", "GET:"}, answer(get));

		byte[] data = "name=Alrik".getBytes(StandardCharsets.UTF_8);
		HttpConnection post = new AndroidHTTPConnection(url);
		post.setRequestMethod("POST");
		// The property is set before the output stream is opened, since properties must come
		// before the streams.
		post.setRequestProperty("Content-Length", "" + data.length);
		OutputStream out = post.openOutputStream();
		out.write(data);
		out.close();
		// "POST:" plus the 10 bytes of "name=Alrik" makes 15 bytes.
		assertArrayEquals(new String[] {"201 Created", "text/plain", "15", "POST:name=Alrik"}, answer(post));
	}
}
