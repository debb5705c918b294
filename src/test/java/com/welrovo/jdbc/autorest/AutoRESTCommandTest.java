package com.welrovo.jdbc.autorest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.autorest.portal.impl.command.CommandRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import standin.autorest.AutoRESTStandIn;

class AutoRESTCommandTest {
	@Test
	void mainListsOptionsAndTheConfigPortalTestsAConnection() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			AutoRESTDriver.main(new String[] {"--options"});
		} finally {
			System.setOut(stdout);
		}
		String options = printed.toString(StandardCharsets.UTF_8);
		assertTrue(options.contains("RESTSamplePath (rsp)") && options.contains("AuthenticationMethod (am) default=None"), options);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CommandRunner runner = new CommandRunner(AutoRESTDriver.class, new PrintStream(out, true, StandardCharsets.UTF_8));
		assertEquals(1, runner.run(new String[] {"--nothing"}));
		assertEquals(0, runner.run(new String[] {"--config", "--port", "0"}));
		try (AutoRESTStandIn service = new AutoRESTStandIn(null)) {
			String portal = "http://localhost:" + runner.getPortal().getAddress().getPort();
			HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
			HttpResponse<String> types = http.send(HttpRequest.newBuilder(URI.create(portal + "/types")).timeout(Duration.ofSeconds(10)).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, types.statusCode());
			assertTrue(types.body().contains("\"VARCHAR\""), types.body());
			String body = "{\"url\": \"jdbc:welrovo:autorest://localhost:" + service.getPort() + "\", \"RESTSamplePath\": \"/people\"}";
			HttpResponse<String> test = http.send(HttpRequest.newBuilder(URI.create(portal + "/test")).timeout(Duration.ofSeconds(10))
					.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, test.statusCode(), test.body());
			assertTrue(test.body().contains("AUTOREST.PEOPLE"), test.body());
		} finally {
			runner.getPortal().stop(0);
		}
	}
}
