/*
 * Drives erAceME under Robolectric with the fake providers, registered free space, and the service
 * binding set up before each screen starts. The tests cover a fresh start, a boot resume from the
 * saved wiping state, and a focus loss during the pass. Each ends through finish, which holds the
 * screen on the report wait until the progress file is deleted.
 */
package com.zenbetro.android.Eraser22;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetro.android.Eraser22.util.FileHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import phone.PhoneProviders;

import static com.zenbetro.android.Eraser22.Host.FILES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 3 and 4: the start screen, the resume after a reboot and the screen back to front. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PhoneProviders providers;

	@Before
	public void setUp() {
		providers = PhoneProviders.register();
		ShadowStatFs.registerStats(app.getFilesDir(), 512, 16, 16);
		// This runs before the screen starts, so its bindService connects to a created
		// eraseService.
		Host.bindEraseService();
	}

	@After
	public void removeData() {
		Host.removeData();
	}

	private static String text(erAceME screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the report wait, deletes the report as the PC side does, then waits for the end. */
	private void finish(final erAceME screen) throws Exception {
		assertTrue(Host.await(30, () -> text(screen, R.id.TextView02).equals("Waiting for report deletion")));
		// the pass asks waitReport a second apart: it would end by now if the report counted as read
		Thread.sleep(2500);
		// Runs any posted state update, so a pass that ended early would show here.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Waiting for report deletion", text(screen, R.id.TextView02));
		new File(app.getFilesDir(), "progress").delete();
		assertTrue(Host.await(10, () -> text(screen, R.id.TextView02).equals("Erased")));
	}

	@Test
	public void startScreenSavesInfoAndShowsThePass() throws Exception {
		Intent intent = new Intent(app, erAceME.class).putExtra("params", ErasePassTest.PARAMS);
		erAceME screen = Robolectric.buildActivity(erAceME.class, intent).setup().get();
		// onCreate saves the params at once, before the device info thread runs.
		assertEquals(ErasePassTest.PARAMS, FileHandler.GetParams(app));
		assertTrue(Host.await(30, () -> text(screen, R.id.TextView02).equals("Waiting for report deletion")));
		String devinfo = Host.read(new File(app.getFilesDir(), "devinfo"));
		// apilevel is expected to be 35, the level this Robolectric run reports.
		assertTrue(devinfo.contains("apilevel:35\r\n"));
		assertTrue(devinfo.contains("APP_END\r\n"));
		assertTrue(new File(app.getFilesDir(), "mounts").exists());
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.ProgressBar01)).getProgress());
		// There is one pass in all, so the last message names pass 1 of 1 at 100%.
		assertEquals("100% Wiping 1/1", text(screen, R.id.TextView01));
		finish(screen);
	}

	@Test
	public void bootWithScriptDoneResumesTheSavedPass() throws Exception {
		ContentValues row = new ContentValues();
		row.put("body", "kept");
		// This SMS row only a full pass would delete; the saved wiping state must rerun the wipe
		// alone and keep it.
		app.getContentResolver().insert(Uri.parse("content://sms"), row);
		FileHandler.SaveParams(app, ErasePassTest.PARAMS);
		FileHandler.SaveState(app, "wiping");

		// Without result.txt the receiver turns airplane mode on and starts no screen.
		new bootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
		assertNull(shadowOf(app).getNextStartedActivity());

		Host.write(new File(FILES, "result.txt"), "pm uninstall\nscript done\n");
		// With the script done, the same broadcast starts erAceME.
		new bootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(erAceME.class.getName(), started.getComponent().getClassName());

		erAceME screen = Robolectric.buildActivity(erAceME.class, started).setup().get();
		finish(screen);
		assertEquals("100% Wiping 1/1", text(screen, R.id.TextView01));
		// The SMS row is still there after the resumed pass.
		assertEquals(1, providers.query(Uri.parse("content://sms"), null, null, null, null).getCount());
	}

	@Test
	public void focusLostWhileErasingBringsTheScreenBack() throws Exception {
		Intent intent = new Intent(app, erAceME.class).putExtra("params", ErasePassTest.PARAMS);
		erAceME screen = Robolectric.buildActivity(erAceME.class, intent).setup().get();
		assertTrue(Host.await(30, () -> text(screen, R.id.TextView02).equals("Waiting for report deletion")));
		// Starts left over from earlier steps are dropped, so the checks below see only the focus
		// reaction.
		shadowOf(app).clearNextStartedActivities();
		screen.onWindowFocusChanged(true);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Losing focus while the pass waits must start erAceME again to bring it back to the
		// front.
		screen.onWindowFocusChanged(false);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.zenbetro.android.Eraser22.erAceME", started.getComponent().getClassName());
		finish(screen);
	}
}
