package com.calrovex.bookganga;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.navigationdrawer.MainActivity_Nav;
import com.calrovex.bookganga.util.BookUtility;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

	/** The app's start: the splash, then the main screen it opens (the shelf's first-run start stays queued). */
	public static MainActivity_Nav startApp() throws ClassNotFoundException
	{
		ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
		return start(nextStarted(launch));
	}

	/** Waits for the activity to start one of this type, passing over others it starts before (the first-run download). */
	public static Intent nextStarted(Activity from, Class<?> type)
	{
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	/** Waits for the activity to start one of this type (passing over others) and starts it. */
	public static <T extends Activity> T opened(Activity from, Class<T> type) throws ClassNotFoundException
	{
		return start(nextStarted(from, type));
	}

	/** Taps the main screen's drawer row. */
	public static void clickDrawerRow(MainActivity_Nav main, int row)
	{
		ListView drawer = (ListView) main.findViewById(R.id.list_Drawer);
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
	}

	/** Fills in the login screen and presses its login button. */
	public static void typeLogin(ActivityLogin login, String user, String password)
	{
		((EditText) login.findViewById(R.id.al_edt_UserName)).setText(user);
		((EditText) login.findViewById(R.id.al_edt_pwd)).setText(password);
		login.findViewById(R.id.al_btn_Register).performClick();
	}

	/** Stores a login the way ActivityLogin does on success (the seeded profile id 1001). */
	public static void storeLogin(String firstName, String user, String password)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit().putString("userfirstnameKey", firstName)
				.putString("loginidKey", user).putString("passwordKey", password).putString("profileIdKey", "1001").commit();
	}

	public static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The latest CustomToast's text (its own view), or "" when there is none. */
	public static String toastText()
	{
		Toast toast = ShadowToast.getLatestToast();
		TextView text = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_Toast);
		return text == null ? "" : text.getText().toString();
	}
}
