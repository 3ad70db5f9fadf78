/*
 * Checks SyrotoUtils on a Robolectric application context: MAC address, URL building per type,
 * version, connectivity, and getJSONData against loopback servers. getJSONData must end each body
 * line with "\n" and return an empty string on a refused connection, an empty URL, an error status
 * or a truncated body.
 */
package com.syroto.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyrotoUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SyrotoUtils utils = SyrotoUtils.getInstance();

	/**
	 * Answers every path with the given status and UTF-8 body on an OS-chosen loopback port;
	 * callers read the port from getAddress and must stop the server.
	 */
	private static HttpServer serve(int status, String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void macAddressInBothForms() {
		assertEquals("10:48:b1", utils.getMacAddress(ctx, utils.MAC_TYPE_STRING));
		assertEquals("1672177", utils.getMacAddress(ctx, utils.MAC_TYPE_INTEGER));
	}

	@Test
	public void urlForEachType() {
		assertEquals("http://ott.tvportal.example:12080/ott-auth/user/authoriry?stbid=10:48:b1",
				utils.GetURL(utils.AUTH, ctx));
		assertEquals("http://ott.tvportal.example/update/Syroto_Brolife_LiXiJiSuanQi/version.json",
				utils.GetURL(utils.UPDATE_VERSION, ctx));
		assertEquals("http://ott.tvportal.example/update/Syroto_Brolife_LiXiJiSuanQi/Syroto_Brolife_LiXiJiSuanQi.apk",
				utils.GetURL(utils.UPDATE_APPNAME, ctx));
		// A type with no URL mapping yields only the scheme prefix.
		assertEquals("http://", utils.GetURL(0, ctx));
		String appIp = utils.URL_APP_IP;
		utils.URL_APP_IP = "127.0.0.1";
		try {
			assertEquals("http://127.0.0.1/app/xm/syroto/brolife/interest/index.htm", utils.GetURL(utils.APP, ctx));
			assertEquals("http://127.0.0.1/app/xm/syroto/brolife/index.htm", utils.GetURL(utils.APP_BACK_URL, ctx));
			assertEquals("http://127.0.0.1:9080", utils.GetURL(utils.PROXY_IP_PORT, ctx));
			assertEquals("http://127.0.0.1:20080", utils.GetURL(utils.PT_IP_PORT, ctx));
		} finally {
			utils.URL_APP_IP = appIp;
		}
	}

	@Test
	public void jsonDataReadLineByLine() throws Exception {
		// The CRLF and the missing final newline both come back as "\n" after each line, and the
		// non-ASCII name must survive the UTF-8 round trip.
		HttpServer server = serve(200, "{\"name\":\"利息\"}\r\n{\"code\":2}");
		try {
			assertEquals("{\"name\":\"利息\"}\n{\"code\":2}\n",
					utils.getJSONData("http://127.0.0.1:" + server.getAddress().getPort() + "/version.json"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void jsonDataEmptyOnFailure() throws Exception {
		// Once this socket closes, nothing listens on its port, so the first fetch is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		assertEquals("", utils.getJSONData("http://127.0.0.1:" + closedPort + "/version.json"));
		assertEquals("", utils.getJSONData(""));

		HttpServer server = serve(404, "Not Found");
		try {
			assertEquals("", utils.getJSONData("http://127.0.0.1:" + server.getAddress().getPort() + "/version.json"));
		} finally {
			server.stop(0);
		}

		// This raw socket announces Content-Length 100 but sends 11 bytes and closes, so the read
		// ends early; that truncation must also give an empty string.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				try (Socket client = socket.accept()) {
					client.getOutputStream().write(
							"HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":2}\n".getBytes(UTF_8));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			answer.start();
			assertEquals("", utils.getJSONData("http://127.0.0.1:" + socket.getLocalPort() + "/version.json"));
			// Joined after the assertion; an exception in the writer stays in its own thread.
			answer.join();
		}
	}

	@Test
	public void versionFromManifest() {
		assertEquals(1, utils.getVerCode(ctx));
		assertEquals("1.0", utils.getVerName(ctx));
	}

	@Test
	public void networkAvailableOnlyWhenConnected() {
		// The connectivity shadow starts with a connected active network; a disconnected one, then
		// none, must both report false.
		assertTrue(utils.isNetworkAvailable(ctx));
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertFalse(utils.isNetworkAvailable(ctx));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(utils.isNetworkAvailable(ctx));
	}
}
