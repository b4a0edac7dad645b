/*
 * Tests IDReader and GPSReaderNew, each run on its own thread, sharing one device through the
 * static BaseReader.mCurrentState, which must return to NONE when a reader stops or fails. Each
 * test scripts tags, cards or NMEA sentences through StandIn, starts a reader, takes results from
 * Tags or Fixes, then stops and joins the reader before checking the state. The last test checks
 * that notices carry the drawable found by name under id 1000.
 */
package com.fenleno.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.fenleno.StandIn;
import com.fenleno.StandIn.Fixes;
import com.fenleno.StandIn.Tags;
import com.fenleno.deviceInterface.ListenerDisplay;
import com.fenleno.deviceInterface.RFIDData;
import com.fenleno.mimaqudongservice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The readers that share the device through BaseReader, and their notices. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

	@Before
	@After
	public void clear() throws Exception {
		// Runs both before and after each test, so scripted device data and static state from one
		// test never reach the next.
		StandIn.clear();
	}

	/**
	 * Returns the thread so a test can join it after stopping the reader, and only then check the
	 * shared state.
	 */
	static Thread start(Runnable reader) {
		Thread t = new Thread(reader);
		t.start();
		return t;
	}

	@Test
	public void idReaderReportsEachTagsOwnSerialInBothBranches() throws Exception {
		StandIn.putTag("04A1B2C3", "b0", "block one");
		Tags tags = new Tags();
		IDReader reader = new IDReader();
		reader.setRepeat(true);
		reader.setmIntervalTime(50);
		// With RFID settings set, each pass also reads the block content along with the serial.
		reader.setmSetData(new IDReader.RFIDSetData((byte) 0x60, (byte) 1, StandIn.KEY));
		reader.setmRFIDListener(tags);
		Thread t = start(reader);
		RFIDData tag = tags.next();
		assertEquals("04A1B2C3", StandIn.text(tag.getMSN()));
		assertEquals("block one", StandIn.text(tag.getContent()));
		// A tag put with only a serial has no block data, so this read gives null content.
		StandIn.putTag("7F000001");
		tag = tags.next();
		assertEquals("7F000001", StandIn.text(tag.getMSN()));
		assertNull(tag.getContent());
		reader.setRunning(false);
		t.join();
		// The device goes back to NONE only after the reader's thread has ended, which is why the
		// join comes first.
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);

		// without RFID settings: the serial only, pass after pass
		reader = new IDReader();
		reader.setRepeat(true);
		reader.setmIntervalTime(50);
		reader.setmRFIDListener(tags);
		t = start(reader);
		// The tag put in the first branch is still there, so the first pass reports 7F000001.
		assertEquals("7F000001", StandIn.text(tags.next().getMSN()));
		StandIn.putTag("04A1B2C3");
		assertEquals("04A1B2C3", StandIn.text(tags.next().getMSN()));
		reader.setRunning(false);
		t.join();
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);
	}

	@Test
	public void gpsAndIdReaderTakeTurns() throws Exception {
		StandIn.putCard(StandIn.CARD);
		StandIn.putNmea(GPSTest.GGA);
		Fixes fixes = new Fixes();
		GPSReaderNew gps = GPSTest.reader(fixes);
		Thread gpsThread = start(gps);
		// Waiting for a first fix makes sure GPS holds the device before the ID reader starts.
		fixes.next();
		AtomicReference<BaseReader.DEVICESTATE> stateAtRead = new AtomicReference<>();
		Semaphore read = new Semaphore(0);
		IDReader id = new IDReader();
		id.setRepeat(false);
		id.setmListener(new ListenerDisplay.Stub() {
			@Override
			public void display() {
				stateAtRead.set(BaseReader.mCurrentState);
				read.release();
			}
		});
		Thread idThread = start(id);
		Thread.sleep(300);
		// The ID reader is blocked waiting for the device, while the state stays GPSREAD.
		assertEquals(Thread.State.WAITING, idThread.getState());
		assertEquals(BaseReader.DEVICESTATE.GPSREAD, BaseReader.mCurrentState);

		// Stopping GPS frees the device; the ID reader then reads, and display records IDREAD
		// within the 15 second bound.
		gps.setmGpsStarted(false);
		gpsThread.join();
		assertTrue(read.tryAcquire(15, TimeUnit.SECONDS));
		assertEquals(BaseReader.DEVICESTATE.IDREAD, stateAtRead.get());
		idThread.join();
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);
	}

	@Test
	public void aReaderThatFailsStillFreesTheDevice() throws Exception {
		StandIn.putCard(StandIn.CARD);
		IDReader id = new IDReader();
		id.setRepeat(false);
		id.setmListener(new ListenerDisplay.Stub() {
			@Override
			public void display() {
				throw new IllegalStateException("the client's listener failed");
			}
		});
		start(id).join();
		// Even when the listener throws, the device is freed to NONE.
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);

		StandIn.putNmea(GPSTest.GGA);
		Fixes fixes = new Fixes();
		GPSReaderNew gps = GPSTest.reader(fixes);
		gps.setOne(true);
		// With setOne set, the reader ends after one fix, so this join returns; 123519.00 is the
		// time from the GGA sentence.
		start(gps).join();
		assertEquals("123519.00", fixes.next().getTime());
	}

	@Test
	public void noticesShowTheDrawableFoundByNameUntilCleared() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
		GPSReaderNew gps = new GPSReaderNew(new Semaphore(1));
		gps.setmContext(app);
		gps.shownotification("ic_action_locate", "正在定位中...", "");
		assertEquals(R.drawable.ic_action_locate, notices.getNotification(1000).icon);
		gps.clearNotification();
		assertNull(notices.getNotification(1000));

		IDReaderWork work = new IDReaderWork();
		work.setmContext(app);
		work.shownotification("id", "正在读卡...", "");
		assertEquals(R.drawable.id, notices.getNotification(1000).icon);
		work.clearNotification();
		assertNull(notices.getNotification(1000));
	}
}
