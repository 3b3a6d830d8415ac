/*
 * Helpers that tests call to drive the app under Robolectric. serve and login set up the server
 * data and a logged-in session; await and settle pump the main looper until a condition holds or
 * the network pool has drained; media installs a fake MediaStore provider; open, started and
 * follow move between activities; texts reads what is visible. DhNet's answers reach the app only
 * when the main looper is idled, so every wait goes through await. settle reads DhNet's private
 * executor by reflection and belongs at the end of a test.
 */
package com.dalritor.dealer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.server.Server;
import com.dalritor.dealer.server.TestServer;

import net.duohuo.dhroid.net.DhNet;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: the stand-in server, answers on the main looper, moving from screen to screen. */
public final class Jobs {

	/** Starts the stand-in server (once) with its seed state and points the app at it. */
	public static Server serve() {
		// reset returns the server to its seed data, so each test starts from the same state
		// whether or not start created a new server; the checked exception is wrapped so callers
		// need no throws clause.
		Server server = TestServer.start();
		try {
			server.reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return server;
	}

	/** Logs in as the stand-in's dealer through the app's own UserManager, so screens have a session. */
	public static void login() {
		// A one-element array lets the anonymous callback set a flag that the await lambda can
		// read, since both may capture only effectively final locals.
		boolean[] done = { false };
		new UserManager(RuntimeEnvironment.getApplication()).login("13800000000", "123456",
				new UserManager.OnLoginResponse() {
					public void onLoginSuccess(UserManager userManager) {
						done[0] = true;
					}

					public void onLoginError(String msg) {
						throw new AssertionError(msg);
					}
				});
		await(() -> done[0]);
	}

	/**
	 * Stands in for the device's media store: its images are the given files, and the media scan
	 * of a camera's output file gives the file itself.
	 */
	public static void media(String... paths) {
		// The field is static because Robolectric creates the provider instance itself, so paths
		// must be set before setupContentProvider.
		Media.paths = paths;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	public static class Media extends ContentProvider {
		static String[] paths;

		public boolean onCreate() {
			return true;
		}

		/**
		 * The uri, selection and order are ignored and each path becomes a one-value row, so the
		 * caller's projection must have exactly one column; with media() called with no paths the
		 * cursor is empty.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (String path : paths) {
				c.addRow(new Object[] { path });
			}
			return c;
		}

		/**
		 * The method name is ignored: arg is taken as a file path and answered as a file Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper until done holds: answers from DhNet's threads arrive only then. */
	public static void await(BooleanSupplier done) {
		// Deadline of 15 seconds from now; the loop fails with an AssertionError rather than
		// hanging.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs everything already posted to the main looper, including answers that
			// DhNet's threads posted since the last pass, and only then is the condition checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep gives background threads time to finish and post before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Waits until no request of this test is still under way and its answers have run, so that
	 * none answers into the next test (the app's singletons outlive a test).
	 */
	public static void settle() {
		ThreadPoolExecutor pool;
		try {
			// executor is a private static field, so get(null) reads it; renaming that field in
			// DhNet breaks settle.
			Field field = DhNet.class.getDeclaredField("executor");
			field.setAccessible(true);
			pool = (ThreadPoolExecutor) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// All three must hold together: no running task, nothing queued, and nothing pending on
		// the main looper. A task that posts between the checks simply makes await loop again.
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Lets posted work due within the given time run (the splash's delay, countdowns). */
	public static void pass(Duration time) {
		// idleFor advances the looper's clock, so delayed posts due within time run now; later
		// ones stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, so the returned screen is
		// visible and laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity that from (or, with from null, the application) started, or null. */
	public static Intent started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started intents in order and give null once none are left.
		return from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				: shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen that intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Intent intent) {
		try {
			// Only explicit intents work here; an intent without a component makes getComponent
			// null.
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			return open(type, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts (or, in empty fields, the hints) a person sees on the screen, one a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// The hint is used only when the text is empty, as a person sees it in an empty field.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first recursion, so lines come out in view-tree order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
