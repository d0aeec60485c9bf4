/*
 * Runs JsonRpcClient against a local HttpServer under Robolectric. The server records each
 * request's path, Cookie header and body, and replies according to the JSON-RPC method name. The
 * tests check that the mu.server system property redirects requests and that session cookies are
 * shared between clients. They also check how parameters are encoded and that errors and failures
 * give null results.
 */
package com.fm.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonRpcClientTest {

	private HttpServer server;
	private String local;
	/** path, Cookie header and body of each request */
	private final List<String[]> requests = new ArrayList<String[]>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and local is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String text = body.toString("UTF-8");
			requests.add(new String[] { exchange.getRequestURI().getPath(),
					exchange.getRequestHeaders().getFirst("Cookie"), text });
			// Each request body must be a JSON object with a method, and the reply echoes its id.
			JsonObject request = JsonParser.parseString(text).getAsJsonObject();
			String method = request.get("method").getAsString();
			String reply;
			if (method.equals("broken")) {
				// A length of -1 sends no body, so the client gets an HTTP error.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			} else if (method.equals("login")) {
				// The cookie the client must send with later calls, even from other client
				// instances.
				exchange.getResponseHeaders().add("Set-Cookie", "SESSION=s1; Path=/");
				reply = "\"result\":{\"userId\":7}";
			} else if (method.equals("unknown")) {
				// A JSON-RPC error object in place of a result.
				reply = "\"error\":{\"code\":-32601,\"message\":\"Method not found\"}";
			} else {
				// Every other method gets the number 120.
				reply = "\"result\":120";
			}
			byte[] out = ("{\"jsonrpc\":\"2.0\",\"id\":" + request.get("id") + "," + reply + "}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		local = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// the setting stays on this machine, so a call still under way goes nowhere else
		System.setProperty("mu.server", local);
		server.stop(0);
	}

	@Test
	public void callsReachTheServerSettingShareOneSessionAndDecodeResults() {
		// With mu.server set, the clients below reach the local server whatever host their URLs
		// name; only the path is kept.
		System.setProperty("mu.server", local);
		Map<String, Object> named = new LinkedHashMap<String, Object>();
		named.put("phoneOrId", "13800000000");
		named.put("platform", 0);
		// Named parameters, which are sent as a JSON object.
		Object user = new JsonRpcClient("https://rpc.service.example/mu/remote/loginService", false)
				.invoke("login", named, Object.class);
		// Gson decodes untyped numbers as doubles, so userId 7 comes back as 7.0.
		assertEquals(7.0, ((LinkedTreeMap<?, ?>) user).get("userId"));

		// another client, another path: positional params, numeric code, the login's cookie
		Object code = new JsonRpcClient("https://rpc.service.example/mu/remote/depositService", false)
				.invoke("applyDeposit", new Object[] { 3, 100.0, "x", named }, Object.class);
		assertEquals(120.0, code);
		// With Integer.class the same 120 is decoded as an int.
		Integer status = new JsonRpcClient("http://203.0.113.1:16000/mu/heartbeat", false)
				.invoke("checkHeartbeat", new Object[0], Integer.class);
		assertEquals(120, (int) status);

		assertEquals("/mu/remote/loginService", requests.get(0)[0]);
		assertEquals("/mu/remote/depositService", requests.get(1)[0]);
		assertEquals("/mu/heartbeat", requests.get(2)[0]);
		JsonObject login = JsonParser.parseString(requests.get(0)[2]).getAsJsonObject();
		assertEquals("2.0", login.get("jsonrpc").getAsString());
		assertEquals("{\"phoneOrId\":\"13800000000\",\"platform\":0}", login.get("params").toString());
		assertEquals("[3,100.0,\"x\",{\"phoneOrId\":\"13800000000\",\"platform\":0}]",
				JsonParser.parseString(requests.get(1)[2]).getAsJsonObject().get("params").toString());
		// The first request goes out before any cookie has been set.
		assertNull(requests.get(0)[1]);
		// The cookie set by login reaches requests made through different client instances.
		assertTrue(requests.get(1)[1].contains("SESSION=s1"));
		assertTrue(requests.get(2)[1].contains("SESSION=s1"));
	}

	@Test
	public void errorsFailuresAndMismatchedResultsGiveNull() {
		// no setting: the code's own URL stands
		System.clearProperty("mu.server");
		JsonRpcClient client = new JsonRpcClient(local + "/mu/remote/loginService", false);
		// A single non-array parameter is sent as the params value itself, not wrapped in an
		// array.
		assertEquals("\"110101199001011234\"", JsonParser.parseString(
				sent(client, "validateIdCard", "110101199001011234")).getAsJsonObject().get("params").toString());
		// A JSON-RPC error gives null rather than an exception.
		assertNull(client.invoke("unknown", new Object[0], Object.class));
		// An HTTP 500 also gives null.
		assertNull(client.invoke("broken", new Object[0], Object.class));
		// The result 120 does not fit Boolean, so invoke gives null.
		assertNull(client.invoke("openWFun", new Object[0], Boolean.class));
		// With the server stopped the connection fails, and invoke still returns null.
		server.stop(0);
		assertNull(client.invoke("getUser", new Object[0], Object.class));
	}

	private String sent(JsonRpcClient client, String method, Object params) {
		// A null result type still decodes the number, as the double 120.0.
		Object code = client.invoke(method, params, null);
		assertEquals(120.0, code);
		// The body of the last recorded request, which belongs to this call.
		return requests.get(requests.size() - 1)[2];
	}
}
