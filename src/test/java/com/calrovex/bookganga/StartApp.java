/*
 * Starts the local store server and points the app's folders and backend URLs at it. It runs the
 * launch activity until that activity starts another, then starts the started activity as the main
 * screen. It prints the screen's title, drawer name and rows, shelf cell count, and any activity
 * the screen starts next. The finally block stops the server even when a step throws.
 */
package com.calrovex.bookganga;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.navigationdrawer.MainActivity_Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/**
 * The app's start in Robolectric (README: "Start the app"): starts the stand-in store server, opens
 * ActivityLaunch, follows it to the main screen and prints what that screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		StoreServer server = StoreServer.start(0);
		try
		{
			// This runs before any activity is built, so the activities built below see the local
			// paths and URLs.
			TestSupport.pointAt(RuntimeEnvironment.getApplication(), server.baseUrl);
			ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
			// Runs the main looper in 50 ms steps for up to 20 seconds, and fails if no activity
			// is started in that time.
			Intent next = TestSupport.nextStarted(launch);
			MainActivity_Nav main = TestSupport.start(next);
			System.out.println("Screen: " + main.getClass().getSimpleName() + " \"" + main.getSupportActionBar().getTitle() + "\"");
			System.out.println("Drawer: " + ((TextView) main.findViewById(R.id.txt_ProfileName)).getText());
			ListView drawer = (ListView) main.findViewById(R.id.list_Drawer);
			for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			{
				System.out.println("  " + i + " " + drawer.getAdapter().getItem(i));
			}
			GridView shelf = (GridView) main.findViewById(R.id.books_list);
			// A shelf with no adapter yet counts as 0 cells.
			System.out.println("Shelf: " + (shelf.getAdapter() == null ? 0 : shelf.getAdapter().getCount()) + " cells");
			// Peeking leaves the intent queued.
			Intent started = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
			if (started != null)
			{
				System.out.println("Then starts: " + started.getComponent().getShortClassName());
			}
		} finally
		{
			server.stop();
		}
	}
}
