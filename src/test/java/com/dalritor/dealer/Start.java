/*
 * Runs the app from a plain main: JUnit runs the single Robolectric test, which starts the server,
 * opens the splash, steps the clock until the splash starts its next screen, then opens that
 * screen and prints its class name and texts. Failure traces are printed, and the exit code is 0
 * only when the test passed.
 */
package com.dalritor.dealer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalritor.dealer.activity.main.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server on 127.0.0.1, then the app under Robolectric (DealerApplication,
 * SplashActivity), and the screen the splash leads to, printed. Run as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// JUnitCore runs the class from main, and the @RunWith annotation still makes Robolectric
		// run it.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Robolectric's main thread and the analytics pools don't end by themselves.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Jobs.serve();
		SplashActivity splash = Jobs.open(SplashActivity.class);
		// The splash waits 3 s, after the login answer where a login is stored.
		Jobs.await(() -> {
			// Each poll moves the clock one second rather than waiting in real time, so the splash
			// delay passes within a few polls.
			Jobs.pass(Duration.ofSeconds(1));
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		Activity screen = Jobs.follow(Jobs.started(splash));
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Jobs.texts(screen));
	}
}
