package com.calrovex.bookganga;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/** A test against the stand-in store server: each test starts its own on a free port and points the app's settings at it. */
public abstract class StoreServerTest
{
	/** The seeded free starter book that the first run puts on the shelf. */
	protected static final String STARTER = "5484870175061616156";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected StoreServer server;

	@Before
	public void startServer() throws Exception
	{
		server = StoreServer.start(0);
		TestSupport.pointAt(app, server.baseUrl);
	}

	@After
	public void stopServer()
	{
		server.stop();
		StoreServer.paymentOutcome = orderId -> "Failure";
	}

	/** Posts a form to the gateway, as a setup step that must succeed; returns the answer. */
	protected String post(String form) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(server.gatewayUrl).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer.contains("\"status\":\"true\""));
		return answer;
	}
}
