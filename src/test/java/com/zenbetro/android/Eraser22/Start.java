/*
 * Starts erAceME as the PC side would, with the params given on the command line, and prints each
 * change of the screen's two text lines until the pass is erased.
 */
package com.zenbetro.android.Eraser22;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import phone.PhoneProviders;

import static org.junit.Assert.assertTrue;

/**
 * The program's start in its host, Robolectric, left out of the plain test run:
 * mvn test -Dtest=Start -Dparams=00000001ABCDEFGHIJKL11100110
 * It plays only the Android system's part (the phone's providers, its storage figures, the service
 * binding) and the PC side's (it deletes the report once the screen waits for that).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// The program's Log.d lines go to stdout alongside the screen lines.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		PhoneProviders.register();
		ShadowStatFs.registerStats(app.getFilesDir(), 1024, 256, 256);
		// The binding must exist before the screen's bindService runs.
		Host.bindEraseService();
		// Without -Dparams the extra is null, so erAceME saves no params.
		Intent intent = new Intent(app, erAceME.class).putExtra("params", System.getProperty("params"));
		erAceME screen = Robolectric.buildActivity(erAceME.class, intent).setup().get();

		// A one-element array lets the lambda keep the last printed line.
		final String[] shown = { "" };
		assertTrue(Host.await(120, () -> {
			String state = ((TextView) screen.findViewById(R.id.TextView02)).getText().toString();
			String now = "SCREEN: [" + state + "] " + ((TextView) screen.findViewById(R.id.TextView01)).getText();
			if (!now.equals(shown[0]))
				System.out.println(now);
			shown[0] = now;
			// Deleting the progress file is the PC side's answer that it has read the report.
			if (state.equals("Waiting for report deletion"))
				new File(app.getFilesDir(), "progress").delete();
			return state.equals("Erased");
		}));
	}
}
