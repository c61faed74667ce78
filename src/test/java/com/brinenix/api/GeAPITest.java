/*
 * Robolectric tests for GeAPI's HTTP calls and for Security's encoding. They run against a local
 * ApiServer that decodes each posted form, queues the JSON it got and answers with the same JSON
 * encoded back. Before each test, setUp starts a fresh server and points GeAPI's static URL and
 * key at it, and tearDown stops it afterwards. Tests that change those static settings rely on the
 * next setUp to restore them.
 */
package com.brinenix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brinenix.stubs.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeAPITest {
	/**
	 * Given to both the server and GeAPI so both sides encode and decode alike.
	 */
	private static final String KEY = "k3y-for-tests";
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back through port().
		server = new ApiServer(0, KEY);
		GeAPI.setURL("http://127.0.0.1:" + server.port() + "/api");
		GeAPI.setKey(KEY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Turns the callback into a blocking call. If the handler is never called, get throws
	 * TimeoutException after 10 seconds, so the null checks below prove the handler is called with
	 * null rather than skipped.
	 */
	private static JSONObject request(JSONObject data) throws Exception {
		final CompletableFuture<JSONObject> answer = new CompletableFuture<JSONObject>();
		GeAPI.request(data, new GeAPI.ResponseHandler() {
			public void response(JSONObject response) {
				answer.complete(response);
			}
		});
		return answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void requestGetsTheServersAnswer() throws Exception {
		// new String(new char[100]) is 100 NUL characters, turned into a 100-character run of 'x'
		// for the text field.
		JSONObject data = new JSONObject().put("word", "makan").put("count", 3).put("text", new String(new char[100]).replace('\0', 'x'));
		assertEquals(data.toString(), request(data).toString());
		// The queue shows the server decoded exactly the JSON that GeAPI sent.
		assertEquals(data.toString(), server.received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void sendDeliversTheJson() throws Exception {
		JSONObject data = new JSONObject().put("event", "open").put("id", 7);
		GeAPI.send(data);
		// send takes no handler, so the test waits on the server's queue instead.
		assertEquals(data.toString(), server.received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void requestToNoServerGetsNull() throws Exception {
		// Binding port 0 and closing it again yields a port number that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		GeAPI.setURL("http://127.0.0.1:" + socket.getLocalPort() + "/");
		assertNull(request(new JSONObject().put("a", 1)));
	}

	@Test
	public void answerThatIsNotEncodedGetsNull() throws Exception {
		// Neither body is Base64 of Security output, so the handler must receive null for both.
		for (final String body : new String[] {"<html>Error</html>", "OK"}) {
			HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			page.createContext("/", exchange -> {
				// Both bodies are ASCII, so length() equals the number of bytes written.
				exchange.sendResponseHeaders(200, body.length());
				exchange.getResponseBody().write(body.getBytes());
				exchange.close();
			});
			page.start();
			GeAPI.setURL("http://127.0.0.1:" + page.getAddress().getPort() + "/");
			try {
				assertNull(request(new JSONObject().put("a", 1)));
			} finally {
				// Stopped in finally so that a failed assertion does not leave the page server
				// bound.
				page.stop(0);
			}
		}
	}

	@Test
	public void missingUrlOrKeyIsRefused() throws Exception {
		JSONObject data = new JSONObject().put("a", 1);
		GeAPI.setURL(null);
		try {
			// A null handler is enough here, because the call must throw IllegalStateException.
			GeAPI.request(data, null);
			fail();
		} catch (IllegalStateException expected) {
		}
		// A well-formed URL is set again so that only the missing key can make send refuse.
		GeAPI.setURL("http://127.0.0.1:1/");
		GeAPI.setKey(null);
		try {
			GeAPI.send(data);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void securityRoundTripsAndRejectsWrongKeyOrChangedBytes() {
		// Round trip with a text longer than the key.
		byte[] encoded = new Security(KEY).encode("teks rahasia yang lebih panjang dari kuncinya");
		assertEquals("teks rahasia yang lebih panjang dari kuncinya", new Security(KEY).decode(encoded));
		try {
			// A wrong key must be reported as corrupted data rather than decode into other text.
			new Security("other key").decode(encoded);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Data corrupted", e.getMessage());
		}
		// Flipping one bit of byte 20 must make decode reject the data with the same message.
		encoded[20] ^= 1;
		try {
			new Security(KEY).decode(encoded);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Data corrupted", e.getMessage());
		}
		try {
			// An empty key is refused when Security is constructed.
			new Security("");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
