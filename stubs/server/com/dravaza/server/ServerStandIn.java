// Stand-in for the app's content and quiz servers (content.example, content-bucket.example,
// quizserver.example), used by the tests and the start command. It serves on 127.0.0.1, http on
// port 80 and https on port 443: a GET for host H and path P returns the file <data>/H/P (404 if
// missing), a POST appends its body as one line to <data>/H/P.posts and answers the number of
// posts stored there so far. Everything served comes from the data folder.
// The key and certificate in stubs/standin.p12 were made with:
//   keytool -genkeypair -keystore stubs/standin.p12 -storetype PKCS12 -storepass changeit -alias standin -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500 -dname CN=content.example -ext SAN=dns:content.example,dns:content-bucket.example,dns:quizserver.example
//   keytool -exportcert -keystore stubs/standin.p12 -storepass changeit -alias standin -file /tmp/standin.crt && keytool -importcert -noprompt -keystore stubs/standin.p12 -storepass changeit -alias standin-ca -file /tmp/standin.crt
package com.dravaza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {
	private final File data;
	private HttpServer http;
	private HttpsServer https;

	private ServerStandIn(File data) {
		this.data = data;
	}

	public static ServerStandIn start(File data) throws Exception {
		ServerStandIn s = new ServerStandIn(data);
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/standin.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		s.http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		s.https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.http.createContext("/", s::handle);
		s.https.createContext("/", s::handle);
		s.http.start();
		s.https.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private synchronized void handle(HttpExchange ex) {
		try (ex) {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase();
			File file = new File(new File(data, host), ex.getRequestURI().getPath());
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				File posts = new File(file.getPath() + ".posts");
				posts.getParentFile().mkdirs();
				Files.writeString(posts.toPath(), body + "\n", StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				send(ex, "text/plain", String.valueOf(Files.readAllLines(posts.toPath()).size()).getBytes());
			} else if (file.isFile()) {
				send(ex, file.getName().endsWith(".json") ? "application/json" : "text/plain",
						Files.readAllBytes(file.toPath()));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
