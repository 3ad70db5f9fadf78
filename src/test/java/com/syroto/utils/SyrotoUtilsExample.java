/*
 * Prints what SyrotoUtils reports on a Robolectric application context, then fetches the APP page
 * through getJSONData. Since the app server is out of reach, URL_APP_IP is pointed at a loopback
 * HTTP server that answers every path with JSON naming the requested URI.
 */
package com.syroto.utils;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library at work, with Robolectric as its Android host. A small HTTP server on
 * 127.0.0.1 stands in for the app server, which can't be had.
 * Run: mvn -q test -Dtest=SyrotoUtilsExample
 */
@RunWith(RobolectricTestRunner.class)
public class SyrotoUtilsExample {

	@Test
	public void run() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SyrotoUtils utils = SyrotoUtils.getInstance();
		System.out.println("deviceAgent: " + utils.deviceAgent);
		System.out.println("MAC: " + utils.getMacAddress(ctx, utils.MAC_TYPE_STRING)
				+ " / " + utils.getMacAddress(ctx, utils.MAC_TYPE_INTEGER));
		System.out.println("version: " + utils.getVerCode(ctx) + " / " + utils.getVerName(ctx));
		System.out.println("network available: " + utils.isNetworkAvailable(ctx));
		// Steps through every int from APP to PT_IP_PORT inclusive, so any value between them that
		// GetURL has no case for is printed as well.
		for (int type = utils.APP; type <= utils.PT_IP_PORT; type++) {
			System.out.println("GetURL(" + type + "): " + utils.GetURL(type, ctx));
		}

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("{\"page\":\"" + exchange.getRequestURI() + "\"}").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Binding to port 0 lets the OS choose the port, so it is read back here to build the
		// address.
		utils.URL_APP_IP = "127.0.0.1:" + server.getAddress().getPort();
		try {
			System.out.print("getJSONData(GetURL(APP)): " + utils.getJSONData(utils.GetURL(utils.APP, ctx)));
		} finally {
			server.stop(0);
		}
	}
}
