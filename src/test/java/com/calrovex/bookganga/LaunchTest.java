/*
 * Robolectric tests of the launch screen without a store server. One points the app at a local
 * port where nothing listens, so the version check fails and the splash opens the main screen,
 * which is then checked for its drawer rows, shelf fragment and title. The other removes every
 * network, presses back on the splash and destroys it, then lets time pass to show no screen is
 * started afterwards.
 */
package com.calrovex.bookganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.android.navigationdrawer.HomeFragment;
import com.android.navigationdrawer.MainActivity_Nav;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchOpensMainScreenWithDrawerAndShelf() throws Exception
	{
		// No server listens on port 9: the version check fails and the splash goes straight on.
		TestSupport.pointAt(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9");
		ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
		Intent next = TestSupport.nextStarted(launch);
		assertEquals(MainActivity_Nav.class.getName(), next.getComponent().getClassName());
		// A normal launch marks the main screen's Intent with this extra.
		assertEquals("activitylaunch", next.getStringExtra("activityname"));

		MainActivity_Nav main = TestSupport.start(next);
		ListView drawer = (ListView) main.findViewById(R.id.list_Drawer);
		// Ten drawer rows, the indices 0 to 9 that DrawerTest taps.
		assertEquals(10, drawer.getAdapter().getCount());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		assertEquals("My shelf", ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
	}

	@Test
	public void backOnOfflineSplashOpensNothing()
	{
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both calls together leave the app with no active network.
		shadowOf(net).clearAllNetworks();
		shadowOf(net).setActiveNetworkInfo(null);
		ActivityController<ActivityLaunch> launch = Robolectric.buildActivity(ActivityLaunch.class).setup();
		launch.get().onBackPressed();
		launch.pause().stop().destroy();
		// Runs the main looper 4 seconds on, so any start the splash had posted with a delay would
		// come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(launch.get()).getNextStartedActivity());
	}
}
