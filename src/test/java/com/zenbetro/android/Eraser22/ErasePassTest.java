/*
 * Runs whole erase passes through eraseService's binder against the in-memory phone providers, a
 * temporary card folder and registered StatFs figures. setUp gives every provider place two rows
 * and puts a photo and a check file on the card. startPass binds, registers a Recorder and waits
 * for the report-wait state. finishPass checks that the pass stays there until the progress file
 * is deleted. The tests cover a fresh pass, resumes from a saved wiping or erased state, and the
 * card flag off.
 */
package com.zenbetro.android.Eraser22;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import com.zenbetro.android.Eraser22.util.FileHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import phone.PhoneProviders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: the erase pass through eraseService's binder, and the branches it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ErasePassTest {
	static final String PARAMS = "00000001ABCDEFGHIJKL11100110";
	/**
	 * These content URIs are seeded in setUp and counted by rows(); the last is the one
	 * RemoveContents empties.
	 */
	static final String[] PLACES = { "calendar/events", "com.android.contacts/contacts", "contacts/people",
			"call_log/calls", "browser/bookmarks", "sms", "mms", "media/external/file" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private PhoneProviders providers;
	private File card;
	private eraseService service;

	@Before
	public void setUp() throws Exception {
		providers = PhoneProviders.register();
		for (String place : PLACES) {
			// ids that are not 0..n-1, and the nine columns of a contact
			for (int id : new int[] { 7, 12 }) {
				ContentValues row = new ContentValues();
				row.put("_id", id);
				for (int c = 1; c < 9; c++)
					row.put("c" + c, "v" + c);
				app.getContentResolver().insert(Uri.parse("content://" + place), row);
			}
		}
		card = folder.newFolder("card");
		Host.write(new File(card, "DCIM/photo.jpg"), "photo");
		Host.write(new File(card, "Android/data/com.zenbetro.android.Eraser22/essadicheck"), "rnd:1\r\n");
		// StatFs figures are registered per path, so the wipes of the card and of the files folder
		// see small, fixed free space and each fill stays quick.
		ShadowStatFs.registerStats(card, 512, 32, 32);
		ShadowStatFs.registerStats(app.getFilesDir(), 512, 16, 16);
		// Saves the mount list, one entry a line, since no start screen runs here to save it.
		FileHandler.SaveMounts(app, card.getPath() + "\nNOSD:/proc");
	}

	/** Binds eraseService as a client does and starts a pass; returns once it waits for the report. */
	private Recorder startPass(String params) throws Exception {
		service = Robolectric.setupService(eraseService.class);
		IEraseService binder = IEraseService.Stub.asInterface(service.onBind(new Intent(IEraseService.class.getName())));
		final Recorder recorder = new Recorder(app.getFilesDir());
		binder.registerCallback(recorder);
		binder.doStart(params);
		// The whole erase, wipe included, must reach the report wait within 30 seconds.
		assertTrue(Host.await(30, () -> recorder.states.contains(EraseState.EerAceWaitReportDeletion)));
		return recorder;
	}

	/** Deletes the report as the PC side does once it has read it; the pass then ends in state 4. */
	private Recorder finishPass(final Recorder recorder) throws Exception {
		// Holding for 1.5 seconds while the progress file exists shows that the pass doesn't end
		// before the report is read.
		Thread.sleep(1500);
		assertFalse(recorder.states.contains(EraseState.EerAceErased));
		new File(app.getFilesDir(), "progress").delete();
		assertTrue(Host.await(10, () -> recorder.states.contains(EraseState.EerAceErased)));
		return recorder;
	}

	private int rows() {
		int rows = 0;
		for (String place : PLACES) {
			Cursor cursor = providers.query(Uri.parse("content://" + place), null, null, null, null);
			rows += cursor.getCount();
			cursor.close();
		}
		return rows;
	}

	private String fill(String place) {
		// Matches a Recorder entry: the place at 100%, a fill file of the reported size present,
		// and the saved state "wiping".
		return place + " 100 true wiping";
	}

	@Test
	public void wholePassErasesEverythingAndWaitsForTheReport() throws Exception {
		File progress = new File(app.getFilesDir(), "progress");
		File appCache = new File(card, "Android/data/com.zenbetro.android.Eraser22/cache");
		Host.write(new File(appCache, "old"), "old");
		Recorder recorder = startPass(PARAMS);
		assertEquals(0, rows());
		// Only the Android folder is left on the card; the DCIM photo and its folder are gone.
		assertEquals(Arrays.asList("Android"), Arrays.asList(card.list()));
		assertTrue(new File(card, "Android/data/com.zenbetro.android.Eraser22/essadicheck").exists());
		// the app's folders on the card stay, as the wipe can only write there
		assertArrayEquals(new String[0], appCache.list());
		String cardFiles = card.getPath() + "/Android/data/com.zenbetro.android.Eraser22/files";
		assertTrue(recorder.progress.contains(fill(app.getFilesDir().getPath())));
		assertTrue(recorder.progress.contains(fill(cardFiles)));
		assertEquals(100, (int) recorder.totals.get(recorder.totals.size() - 1));
		// The fill file on the card is deleted after its pass, as is the one in the files folder
		// checked next.
		assertEquals(0, new File(cardFiles).list().length);
		assertFalse(new File(app.getFilesDir(), "wipe22.fill").exists());
		assertTrue(Host.read(progress).endsWith("REPORT_END\r\n"));
		assertTrue(Host.read(progress).contains("DURATION:"));
		assertTrue(Host.read(new File(app.getFilesDir(), "report")).endsWith("REPORT_END\r\n"));
		assertEquals("erased", FileHandler.GetState(app));
		assertTrue(recorder.states.contains(EraseState.EerAceErasing));
		finishPass(recorder);
		// a second bind keeps the one screen lock, which ends with the service
		PowerManager.WakeLock bound = service.mWl;
		service.onBind(new Intent(IEraseService.class.getName()));
		assertTrue(bound.isHeld());
		service.onDestroy();
		// The first lock and whatever mWl holds now must both be released.
		assertFalse(bound.isHeld() || service.mWl.isHeld());
	}

	@Test
	public void savedWipingStateRerunsOnlyTheWipe() throws Exception {
		// The saved wiping state must make the service skip the content handlers: all 16 rows and
		// the card photo stay, and only the files folder is filled.
		FileHandler.SaveState(app, "wiping");
		Recorder recorder = finishPass(startPass(PARAMS));
		assertEquals(2 * PLACES.length, rows());
		assertTrue(new File(card, "DCIM/photo.jpg").exists());
		assertTrue(recorder.progress.contains(fill(app.getFilesDir().getPath())));
		assertEquals("erased", FileHandler.GetState(app));
	}

	@Test
	public void savedErasedStateOnlyReloadsTheReport() throws Exception {
		// With erased saved, no handler or wipe runs: the rows stay, no progress line reaches 100,
		// the erasing state never comes, and the old report is kept as it was.
		FileHandler.SaveState(app, "erased");
		FileHandler.SaveReport(app, "OLD\r\nREPORT_END\r\n");
		Recorder recorder = finishPass(startPass(PARAMS));
		assertEquals(2 * PLACES.length, rows());
		assertTrue(recorder.progress.stream().noneMatch(p -> p.contains("100")));
		assertFalse(recorder.states.contains(EraseState.EerAceErasing));
		assertEquals("OLD\r\nREPORT_END\r\n", FileHandler.GetReport(app));
	}

	@Test
	public void memoryCardFlagOffLeavesTheCard() throws Exception {
		// One character differs from PARAMS. With it the rows still go and the files folder is
		// still filled, but the card keeps its photo and no progress line names a card path.
		Recorder recorder = finishPass(startPass("00000001ABCDEFGHIJKL11100100"));
		assertEquals(0, rows());
		assertTrue(new File(card, "DCIM/photo.jpg").exists());
		assertTrue(recorder.progress.contains(fill(app.getFilesDir().getPath())));
		assertTrue(recorder.progress.stream().noneMatch(p -> p.startsWith(card.getPath())));
	}
}
