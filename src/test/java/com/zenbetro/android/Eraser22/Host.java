/*
 * Plays the system's part for the Robolectric runs. It wires a service binding into the shadow
 * application, reads and writes small files, clears the package's /data folder, and polls a
 * condition while draining the main looper.
 */
package com.zenbetro.android.Eraser22;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** What the Android system and the PC side do around the program, for the tests and the start. */
public class Host {
	/**
	 * Tests write here as the app's files folder, and removeData clears its parent folder after
	 * them.
	 */
	public static final File FILES = new File("/data/data/com.zenbetro.android.Eraser22/files");

	/** Connects erAceME's binding with the IEraseService action to a created eraseService. */
	public static eraseService bindEraseService() {
		Application app = RuntimeEnvironment.getApplication();
		eraseService service = Robolectric.setupService(eraseService.class);
		Intent intent = new Intent(IEraseService.class.getName()).setPackage(app.getPackageName());
		// With this mapping, a bindService call from erAceME with the same action and package
		// connects to this instance and its binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, eraseService.class), service.onBind(intent));
		return service;
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Removes the package's folder under /data that a test made, and /data/data and /data when left empty. */
	public static void removeData() {
		delete(FILES.getParentFile());
		// File.delete fails on a folder that isn't empty, so /data/data and /data are removed only
		// when nothing else is in them.
		FILES.getParentFile().getParentFile().delete();
		new File("/data").delete();
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Waits up to the given seconds for the condition, idling the main looper meanwhile. */
	public static boolean await(int seconds, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Robolectric's paused main looper runs posted work, such as runOnUiThread updates and
			// service connection calls, only when it is idled.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
