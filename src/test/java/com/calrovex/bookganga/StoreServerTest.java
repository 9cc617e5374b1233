package com.calrovex.bookganga;

import android.app.Application;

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
	}
}
