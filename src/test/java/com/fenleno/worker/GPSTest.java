/*
 * Tests GPSReaderNew against NMEA text written by StandIn, GPSDataParser's chunk handling and
 * helpers, and LocationGPSData's parcel round trip. Readers are built with reader(), which
 * attaches a Fixes listener and sets the started flag. The loop keeps reading until the flag is
 * cleared, and the test then joins its thread.
 */
package com.fenleno.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenleno.GPSControl;
import com.fenleno.GPSDataParser;
import com.fenleno.StandIn;
import com.fenleno.StandIn.Fixes;
import com.fenleno.deviceInterface.ListenerBDGPSInfoInterface;
import com.fenleno.deviceInterface.LocationGPSData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** GPS fixes from the stand-in port's NMEA, their way over binder, and the value helpers. */
@RunWith(RobolectricTestRunner.class)
public class GPSTest {
	/**
	 * The first test, the one-shot test and the parser test all expect this sentence's time,
	 * 123519.00, in the fix it gives.
	 */
	static final String GGA = "$GPGGA,123519.00,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

	static String[] fields(LocationGPSData d) {
		return new String[] { d.getTime(), d.getLatitude(), d.getLongitude(), d.getStatus(), d.getAltitude(),
				d.getAccuracy() };
	}

	static GPSReaderNew reader(Fixes fixes) {
		GPSReaderNew gps = new GPSReaderNew(new Semaphore(1));
		gps.setmBDListener(fixes);
		gps.setmGpsStarted(true);
		return gps;
	}

	@Test
	public void eachGgaSentenceGivesAFixAndTellsTheObservers() throws Exception {
		StandIn.putNmea(GGA,
				"$GPRMC,123520.00,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A",
				"$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75",
				"$GNGGA,123521.00,3351.000,S,15112.000,W,1,08,0.5,10.0,M,,M,,*47",
				"$GPGGA,123522.00,4807.038,N,01131.000,E,1,08");
		Fixes fixes = new Fixes();
		GPSReaderNew gps = reader(fixes);
		List<Object> told = new CopyOnWriteArrayList<>();
		gps.addObserver((o, arg) -> told.add(o));
		Thread t = WorkerTest.start(gps);

		LocationGPSData north = fixes.next();
		assertEquals("123519.00", north.getTime());
		// 4807.038 N is 48 degrees plus 7.038 minutes, so 48 + 7.038 / 60 = 48.1173; 01131.000 E
		// gives 11 + 31 / 60 = 11.516667.
		assertEquals(48.1173, Double.parseDouble(north.getLatitude()), 1e-9);
		assertEquals(11.516667, Double.parseDouble(north.getLongitude()), 1e-6);
		assertEquals("545.4", north.getAltitude());
		// HDOP 0.9 times 5 gives 4.5.
		assertEquals("4.5", north.getAccuracy());
		LocationGPSData south = fixes.next();
		assertEquals("123521.00", south.getTime());
		// South and west come out negative: 33 + 51 / 60 = 33.85 and 151 + 12 / 60 = 151.2.
		assertEquals(-33.85, Double.parseDouble(south.getLatitude()), 1e-9);
		assertEquals(-151.2, Double.parseDouble(south.getLongitude()), 1e-9);
		// HDOP 0.5 gives 2.5, raised to the floor of 3
		assertEquals("3.0", south.getAccuracy());
		// RMC, GSV and the GGA with too few fields give none
		assertNull(fixes.got.poll(600, TimeUnit.MILLISECONDS));

		gps.setmGpsStarted(false);
		t.join();
		// Observers are told once per fix, so twice here.
		assertEquals(2, told.size());
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);
	}

	@Test
	public void theParserTakesChunksInTurnAndABadSentenceLosesNoOther() throws Exception {
		BlockingQueue<LocationGPSData> got = new LinkedBlockingQueue<>();
		Semaphore held = new Semaphore(0);
		GPSDataParser parser = new GPSDataParser();
		parser.setCallBack(data -> {
			got.add(data);
			held.acquireUninterruptibly();
		});
		// The first sentence has an x in its latitude; it is dropped, and the GGA after it still
		// gives a fix.
		parser.parseGPSData("$GPGGA,123518.00,48x7.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n" + GGA);
		assertEquals("123519.00", got.poll(15, TimeUnit.SECONDS).getTime());
		// while the first fix is being delivered, the next chunk waits
		parser.parseGPSData("$GNGGA,123521.00,3351.000,S,15112.000,W,1,08,0.5,10.0,M,,M,,*47");
		assertNull(got.poll(300, TimeUnit.MILLISECONDS));
		// Two permits: one lets the waiting callback return, and the other keeps the next callback
		// from blocking.
		held.release(2);
		assertEquals("123521.00", got.poll(15, TimeUnit.SECONDS).getTime());
		parser.release();
	}

	@Test
	public void oneShotStopsAfterTheFirstSentenceAndClosesThePort() throws Exception {
		StandIn.putNmea(GGA, GGA, GGA);
		Fixes fixes = new Fixes();
		GPSReaderNew gps = reader(fixes);
		gps.setOne(true);
		WorkerTest.start(gps).join();
		assertEquals("123519.00", fixes.next().getTime());
		// The test expects no GPS data from GPSControl once the one-shot read has closed the port.
		assertNull(GPSControl.getGPSData2());
		assertNull(fixes.got.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void fixesCrossToAnotherProcessWhole() throws Exception {
		Fixes fixes = new Fixes();
		LocationGPSData sent = new LocationGPSData("123519.00", "11.516667", "48.1173", "0", "545.4", "4.5");
		ListenerBDGPSInfoInterface.Stub.asInterface(StandIn.remote(fixes)).changeGpsInfo(sent);
		// All six getters must match after the parcel round trip.
		assertArrayEquals(fields(sent), fields(fixes.next()));
	}

	@Test
	public void valueHelpers() throws Exception {
		LocationGPSData d = new LocationGPSData();
		// Digits only, divided by a million: 116397128 gives 116.397128, while empty, null, signed
		// or dotted text gives -1.
		assertEquals(116.397128, d.formateGpsData("116397128"), 1e-9);
		for (String rejected : new String[] { "", null, "-116397128", "116.397128" }) {
			assertEquals(-1.0, d.formateGpsData(rejected), 0);
		}
		assertEquals("0aff", GPSDataParser.bytesToHexString(new byte[] { 0x0A, (byte) 0xFF }));
		assertNull(GPSDataParser.bytesToHexString(null));
		// The low three bytes come out big-endian, and the high byte 0x78 is dropped.
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56 }, GPSDataParser.intToByteArray(0x78123456));
		GPSDataParser parser = new GPSDataParser();
		// 0x414142 is 4276546 in decimal; its bytes 0x41, 0x41 and 0x42, read as US-ASCII, give
		// AAB.
		assertEquals("AAB", parser.addStringWithCharset(String.valueOf(0x414142), "US-ASCII"));
		// An unknown charset name gives null instead of an exception.
		assertNull(parser.addStringWithCharset("1", "no-such-charset"));
		parser.release();
	}
}
