/*
 * Drives the main screen, the system-message list, the settings screen and the web page under
 * Robolectric. Each test first stores a logged-in driver with storeLogin so the screens find an
 * account. Results are read from the activity's shadow (next started activity or service), from
 * the latest toast and from the latest dialog. Answers from the backend arrive asynchronously and
 * are awaited with waitFor. The order of taps and reads matters because reading a shadow's next
 * started intent consumes it.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetia.driver.activity.LLAuthenticationActivity;
import com.solmetia.driver.activity.LLMainActivity;
import com.solmetia.driver.activity.LLSetActivity;
import com.solmetia.driver.activity.LLSystemMessageActivity;
import com.solmetia.driver.activity.LLThenLiveActivity;
import com.solmetia.driver.activity.LLWebActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.service.LLLocationService;
import com.welrenia.android.car.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen, system messages, settings and the web page. */
public class MainScreenTest extends AppTestBase {

	/** taps tile n of the main grid as the user does, on its image */
	private static void tapTile(LLMainActivity main, int n) {
		// A fresh tile view is built from the grid's adapter rather than taken from a laid-out
		// child, so the tap does not depend on the grid having been measured.
		GridView grid = (GridView) main.findViewById(R.id.gv_list);
		click(grid.getAdapter().getView(n, null, grid).findViewById(R.id.iv_img));
	}

	@Test
	public void mainScreenShowsDriverDialsHotLineAndStartsLocation() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLMainActivity main = start(LLMainActivity.class, new Intent());
		assertEquals("张师傅", text(main, R.id.tv_name));
		assertEquals(PHONE, text(main, R.id.tv_phone));
		assertEquals("客服热线：4006008000", text(main, R.id.btn_custom));
		assertEquals(R.drawable.authenty, shadowOf(main.findViewById(R.id.tv_anthenty).getBackground()).getCreatedFromResId());
		// Starting the screen must already have launched the location service;
		// getNextStartedService removes it from the shadow's queue, so the dial intent below is
		// the next activity read.
		assertEquals(LLLocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// The hotline button must produce an ACTION_DIAL intent whose tel: URI carries the same
		// number the button shows.
		click(main.findViewById(R.id.btn_custom));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4006008000", dial.getDataString());

		// Tile indexes follow the adapter's order: 0 opens orders to take and 4 opens system
		// messages, each read back with nextActivity.
		tapTile(main, 0);
		assertEquals(LLThenLiveActivity.class.getName(), nextActivity(main));
		tapTile(main, 4);
		assertEquals(LLSystemMessageActivity.class.getName(), nextActivity(main));

		// The first back press only shows the warning toast and keeps the screen open; the second
		// press, sent straight after, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void tilesNeedingAuthenticationSendUnauthenticatedDriverThere() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLMyDBDriver db = new LLMyDBDriver(app, LLMyConstant.DRIVER_USER);
		// Rewrites the stored JSON so isAuthenty reads 2. If the stored text spelled the field
		// differently, the replace would change nothing and the toast assertion would fail.
		db.setData(db.getData().replace("\"isAuthenty\":1", "\"isAuthenty\":2"));
		LLMainActivity main = start(LLMainActivity.class, new Intent());
		tapTile(main, 2);
		assertEquals("认证未通过！请重新认证", toast());
		assertEquals(LLAuthenticationActivity.class.getName(), nextActivity(main));
		// Tile 1 is not gated on authentication, so whatever it starts must not be the
		// authentication screen.
		tapTile(main, 1);
		assertNotEquals(LLAuthenticationActivity.class.getName(), nextActivity(main));
	}

	@Test
	public void autoLoginLogsInAgainWithStoredAccount() throws Exception {
		storeLogin(PHONE, PASSWORD);
		// The new name exists only on the backend, so it can reach the screen only if the
		// isAutoLogin extra makes the main screen log in again.
		backend.driver(PHONE).addProperty("userName", "张大师傅");
		LLMainActivity main = start(LLMainActivity.class, new Intent().putExtra("isAutoLogin", true));
		waitFor("name from the new login", () -> text(main, R.id.tv_name).equals("张大师傅"));
	}

	@Test
	public void systemMessagesAreListed() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLSystemMessageActivity system = start(LLSystemMessageActivity.class, new Intent());
		ListView list = (ListView) system.findViewById(R.id.lv_system);
		waitFor("messages", () -> list.getAdapter() != null);
		// Two rows are the backend's system messages; the header name comes from the stored
		// driver.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("【系统消息】 冬季路面结冰，请注意行车安全", ((TextView) row.findViewById(R.id.tv_system)).getText().toString());
		assertEquals("张师傅", text(system, R.id.tv_name));
	}

	@Test
	public void settingsOpenPagesAndCheckForUpdate() throws Exception {
		storeLogin(PHONE, PASSWORD);
		LLSetActivity set = start(LLSetActivity.class, new Intent());
		click(set.findViewById(R.id.lay_about));
		Intent about = shadowOf(set).getNextStartedActivity();
		assertEquals(LLWebActivity.class.getName(), about.getComponent().getClassName());
		// The captured intent is started for real so the web screen builds its title and page from
		// it.
		LLWebActivity web = start(LLWebActivity.class, about);
		assertEquals("关于我们", text(web, R.id.title));
		assertEquals("http://wapp.freight-app.example/Hz/gywm.html",
				shadowOf((WebView) web.findViewById(R.id.web_url)).getLastLoadedUrl());

		click(set.findViewById(R.id.lay_update));
		// The update check is asynchronous; waiting on both the dialog type and its message skips
		// any progress dialog shown first.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().equals("更新到版本：1.1"));

		// leaving while the check runs: its progress dialog closes and the answer finds no screen
		ActivityController<LLSetActivity> leaving = Robolectric.buildActivity(LLSetActivity.class).setup();
		// A separate controller lets this screen be destroyed while its check is in flight; right
		// after the click the latest dialog is the progress dialog.
		leaving.get().findViewById(R.id.lay_update).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		leaving.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// The sleep lets the backend answer, and idling runs its callback; assertSame proves that
		// callback opened no new dialog for the destroyed screen.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void signOutClosesEveryScreenAndDropsTheDriver() throws Exception {
		storeLogin(PHONE, PASSWORD);
		// The main screen is built with a controller so it stays alive behind settings and can be
		// torn down after sign-out.
		ActivityController<LLMainActivity> main = Robolectric.buildActivity(LLMainActivity.class).setup();
		LLSetActivity set = start(LLSetActivity.class, new Intent());
		click(set.findViewById(R.id.lay_signout));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(set.isFinishing());
		// Sign-out must finish every open screen, not only settings.
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		// After sign-out the stored driver data is the empty string.
		assertEquals("", new LLMyDBDriver(app, LLMyConstant.DRIVER_USER).getData());
	}
}
