/*
 * Tests four small parts, each against files under FILES that removeData clears after every test.
 * The delete screen must run one polling thread and close once result.txt says the script is done.
 * The device admin receiver must leave its flag file. The wake service must hold one lock for its
 * own action and take a tagged lock on keepWake. A shutdown broadcast must log one line.
 */
package com.zenbetro.android.Eraser22;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.zenbetro.android.Eraser22.util.FileHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import static com.zenbetro.android.Eraser22.Host.FILES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9: the delete screen, the device admin, the wake service and the shutdown log. */
@RunWith(RobolectricTestRunner.class)
public class SideJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void removeData() {
		Host.removeData();
	}

	@Test
	public void deleteViewShowsParamsCountAndClosesWhenScriptIsDone() throws Exception {
		Host.write(new File(FILES, "s.sh"), "echo\n");
		// The screen's count, 12, is read from these saved params.
		FileHandler.SaveParams(app, "12000001ABCDEFGHIJKL11100110");
		final ActivityController<deleteView> shown = Robolectric.buildActivity(deleteView.class).setup();
		TextView count = shown.get().findViewById(R.id.textView3);
		assertEquals("12", count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
		// Resuming twice must not start a second polling thread.
		shown.pause().resume().pause().resume();
		Thread.sleep(1500);
		// Without result.txt the screen stays open.
		assertFalse(shown.get().isFinishing());
		// one resume, one polling thread
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith(deleteView.class.getName() + "$")).count());

		// Once result.txt reports the script done, the polling thread closes the screen.
		Host.write(new File(FILES, "result.txt"), "pm uninstall\nscript done\n");
		assertTrue(Host.await(5, () -> shown.get().isFinishing()));

		// Params of two characters hide the count; the result.txt written above is still there, so
		// this screen closes as well.
		FileHandler.SaveParams(app, "12");
		final ActivityController<deleteView> hidden = Robolectric.buildActivity(deleteView.class).setup();
		assertEquals(View.INVISIBLE, hidden.get().findViewById(R.id.textView3).getVisibility());
		assertTrue(Host.await(5, () -> hidden.get().isFinishing()));
	}

	@Test
	public void deviceAdminEnabledLeavesActivationFlag() throws Exception {
		FILES.mkdirs();
		// The receiver is called directly, with no broadcast.
		new deviceAdmin().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		assertEquals("ACTIVATION OK", Host.read(new File(FILES, "dpm")));
		// the PC side reads the flag; no one else may write it
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(FILES, "dpm").toPath())));
	}

	@Test
	public void wakeServiceKeepsWakeOnlyForItsAction() throws Exception {
		ServiceController<wakeupService> controller = Robolectric.buildService(wakeupService.class).create();
		wakeupService service = controller.get();
		IBinder binder = service.onBind(new Intent(IWakeupService.class.getName()));
		PowerManager.WakeLock bound = service.mWl;
		// A second bind keeps the same lock held.
		service.onBind(new Intent(IWakeupService.class.getName()));
		assertTrue(bound.isHeld());
		// keepWake answers 0 and must then take a wake lock tagged WakeupThread, which the wait
		// below looks for.
		assertEquals(0, IWakeupService.Stub.asInterface(binder).keepWake());
		assertTrue(Host.await(5, () -> {
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			return lock != null && lock.isHeld() && "WakeupThread".equals(shadowOf(lock).getTag());
		}));
		// Any other action gets no binder.
		assertNull(service.onBind(new Intent("com.zenbetro.android.Eraser22.other")));
		controller.destroy();
		// Destroying the service releases the lock: the first one and any now in mWl.
		assertFalse(bound.isHeld() || service.mWl.isHeld());
	}

	@Test
	public void shutdownIsLogged() {
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		// The broadcast is delivered only when the main looper is idled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("SHUTDOWN", ShadowLog.getLogsForTag("ERASER_SHUTDOWN").get(0).msg);
	}
}
