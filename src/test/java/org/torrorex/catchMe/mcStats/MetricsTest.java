/*
 * Uses a local HTTP server as the statistics address and lets CatchMe load and send its first
 * report. Then checks that a Metrics whose settings opt out sends nothing.
 */
package org.torrorex.catchMe.mcStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.torrorex.catchMe.CatchMe;
import org.torrorex.catchMe.Hosted;

public class MetricsTest {
	@Test
	public void sendsNameVersionAndAreasUnlessOptedOut() throws Exception {
		final List<String> reports = new CopyOnWriteArrayList<String>();
		// Port 0 picks a free port. Each request body is read whole and answered 200 with no body,
		// which post() accepts.
		HttpServer stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stats.createContext("/", exchange -> {
			reports.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		stats.start();
		try {
			Hosted hosted = new Hosted("http://127.0.0.1:" + stats.getAddress().getPort() + "/");
			// Loading alone starts Metrics, which reports at once, ahead of its 15-minute
			// interval.
			hosted.plugins.loadAll();
			Hosted.waitFor(() -> !reports.isEmpty());
			String report = reports.get(0);
			assertTrue(report, report.startsWith("plugin=CatchMe&version=1.0&guid="));
			// The last field comes from a plotter named Areas, which is 0 while no region exists.
			assertTrue(report, report.endsWith("&Areas=0"));
			
			// Opted out in the settings: nothing is sent.
			File file = new File(hosted.server.getPluginsFolder(), "PluginMetrics/config.properties");
			Properties settings = new Properties();
			settings.setProperty("opt-out", "true");
			settings.setProperty("url", "http://127.0.0.1:" + stats.getAddress().getPort() + "/");
			settings.store(new FileOutputStream(file), null);
			// The constructor reads opt-out as true and only adds the missing guid, so start
			// returns without scheduling and the count stays 1.
			new Metrics(CatchMe.getInstance()).start();
			Thread.sleep(1000);
			assertEquals(1, reports.size());
		} finally {
			stats.stop(0);
		}
	}
}
