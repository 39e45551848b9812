/*
 * Starts BackendServer, builds the splash screen and follows the first activity it starts, using
 * the same intent. It then prints the visible text of the screen it reaches.
 */
package com.solmetia.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetia.driver.activity.LLSplashActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The host's part, and no more: starts the backend stand-in, taps the launcher icon under
 * Robolectric and prints the screen the app lands on. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

	@Test
	public void launch() throws Exception {
		// Port 0 picks a free port, and the server is left running for the rest of the run.
		System.setProperty("driver.server", new BackendServer(new File("stubs/backend/data.json")).start(0));
		Activity splash = Robolectric.buildActivity(LLSplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The class name is resolved by reflection, so whatever screen the splash chooses can be
		// shown.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("The app shows " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView(), "  ");
	}

	/**
	 * Walks the view tree depth-first at one indent. Visible TextViews, Buttons and EditTexts
	 * included, print their text in quotes or, when it is empty, their hint in brackets; other
	 * leaves print nothing.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView && view.isShown()) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			System.out.println(indent + view.getClass().getSimpleName() + " " + (text.length() > 0 ? "\"" + text + "\"" : "[" + hint + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
