package com.calrovex.bookganga;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrovex.bookganga.util.BookUtility;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Points the app's settings at this machine and runs the main looper while background tasks finish. */
public final class TestSupport
{
	private TestSupport()
	{
	}

	/** Sets the database and files folders to the app's own, and the backend URLs to base ("http://127.0.0.1:port"). */
	public static void pointAt(Context context, String base)
	{
		DataBaseHelper.DB_PATH = context.getDatabasePath(DataBaseHelper.DB_NAME).getParent() + "/";
		DataBaseHelper.DATA_PATH = context.getFilesDir().getAbsolutePath() + "/";
		BookUtility.FreeBooksUrl = base + "/eBooks/home/GatewayNew";
		BookUtility.imgConcatUrl = base + "/eBooks";
		BookUtility.SoapServiceUrl = base + "/eBooks/BookDownloadService.asmx";
	}

	/** Runs the main looper (its clock 50 ms a step, so delayed posts run) until the condition holds, for at most 20 seconds. */
	public static void await(BooleanSupplier condition)
	{
		for (int i = 0; i < 2000; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
			{
				return;
			}
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity)
	{
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the intent names, through its whole start-up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException
	{
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
