/*
 * Stand-in for the server that com.brinenix.api.GeAPI posts to, which can't be had here: an HTTP
 * server on 127.0.0.1 that takes the form field data, decodes it as GeAPI encodes it (URL-safe
 * Base64, then Security with the key it was given), keeps what it received and answers with the
 * same JSON encoded the same way. Start: java -cp target/classes:target/test-classes
 * com.brinenix.stubs.ApiServer PORT KEY
 */
package com.brinenix.stubs;

import com.brinenix.api.Security;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ApiServer {
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private final HttpServer server;
	private final Security security;

	public ApiServer(int port, String key) throws IOException {
		security = new Security(key);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		int status = 400;
		byte[] answer = new byte[0];
		if (body.startsWith("data=")) {
			String json = security.decode(Base64.getUrlDecoder().decode(body.substring(5).replaceAll("\\s", "")));
			received.add(json);
			status = 200;
			answer = Base64.getUrlEncoder().encode(security.encode(json));
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		new ApiServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Listening on http://127.0.0.1:" + args[0] + "/");
	}
}
