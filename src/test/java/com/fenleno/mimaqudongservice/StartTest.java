/*
 * Checks the service's start-up wiring under Robolectric. A boot broadcast starts the service and
 * stops it exactly 1000 ms later on the main looper. Creating the service takes a wake lock that
 * destroy releases, and only the ID-card action yields a binder.
 */
package com.fenleno.mimaqudongservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.fenleno.deviceInterface.DeviceIDCardInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** The boot start through the manifest, and the bind. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void bootBroadcastStartsTheServiceAndStopsItASecondLater() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver before the started service
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ExternalDeviceDriverService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStoppedService());

		// 999 ms pass without a stop and one more millisecond brings it, which pins the delay to
		// exactly one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(shadowOf(app).getNextStoppedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(ExternalDeviceDriverService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void onlyTheIdCardActionBindsAndTheWakeLockLastsUntilDestroy() {
		ServiceController<ExternalDeviceDriverService> controller =
				Robolectric.buildService(ExternalDeviceDriverService.class).create();
		ExternalDeviceDriverService service = controller.get();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		IBinder binder = service.onBind(new Intent("com.fenleno.IDCARDACTION"));
		// assertSame holds because the Stub registers itself with attachInterface, so asInterface
		// finds it locally instead of wrapping it.
		assertSame(binder, DeviceIDCardInterface.Stub.asInterface(binder));
		// The GPS action and an intent with no action both get null.
		assertNull(service.onBind(new Intent("com.fenleno.GPSACTION")));
		assertNull(service.onBind(new Intent()));

		controller.destroy();
		assertFalse(lock.isHeld());
	}
}
