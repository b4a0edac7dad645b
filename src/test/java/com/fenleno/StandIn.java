/*
 * Shared fixtures for the reader tests. Card, tag and NMEA data are written as files under paths
 * named by environment variables, and the readers under test pick them up. The listener subclasses
 * record each callback, so tests can wait for a count or take results in order. clear() and
 * awaitReaders() let a test begin only after every reader thread from an earlier test has ended,
 * and remote() forces calls through full parcelling.
 */
package com.fenleno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenleno.deviceInterface.ListenerBDGPSInfoInterface;
import com.fenleno.deviceInterface.ListenerDisplay;
import com.fenleno.deviceInterface.ListenerMHFDData;
import com.fenleno.deviceInterface.LocationGPSData;
import com.fenleno.deviceInterface.RFIDData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: what lies on the stand-in devices, listeners that count their calls, and a binder
 * seen as another process's.
 */
public final class StandIn {
	/**
	 * Both variables must be set, because new File(null) throws NullPointerException and that
	 * fails the class's initialisation.
	 */
	public static final File READER = new File(System.getenv("IDCREAD_STANDIN"));
	public static final File NMEA = new File(System.getenv("GPSCONTROL_NMEA"));
	public static final String CARD = "张三 10119900101北京市东城区东长安街1号 110101199001011234北京市公安局东城分局 2010010120300101";

	public static final byte[] KEY = { -1, -1, -1, -1, -1, -1 };

	private StandIn() {
	}

	public static class Displays extends ListenerDisplay.Stub {
		/**
		 * Starts with 0 permits, and each display() adds one, so availablePermits() counts the
		 * calls not yet awaited.
		 */
		public final Semaphore calls = new Semaphore(0);

		@Override
		public void display() {
			calls.release();
		}

		public boolean await(int n) throws InterruptedException {
			// True only when n calls arrive within 15 seconds, and those permits are then used up.
			return calls.tryAcquire(n, 15, TimeUnit.SECONDS);
		}
	}

	public static class Tags extends ListenerMHFDData.Stub {
		public final BlockingQueue<RFIDData> got = new LinkedBlockingQueue<>();

		@Override
		public void getMFHLData(RFIDData data) {
			got.add(data);
		}

		public RFIDData next() throws InterruptedException {
			// Gives null when nothing arrives within 15 seconds, so a missing result shows as null
			// instead of blocking.
			return got.poll(15, TimeUnit.SECONDS);
		}
	}

	public static class Fixes extends ListenerBDGPSInfoInterface.Stub {
		public final BlockingQueue<LocationGPSData> got = new LinkedBlockingQueue<>();

		@Override
		public void changeGpsInfo(LocationGPSData data) {
			got.add(data);
		}

		public LocationGPSData next() throws InterruptedException {
			return got.poll(15, TimeUnit.SECONDS);
		}
	}

	public static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	/** Takes the card and the tag off the reader and waits until no reader thread is left. */
	public static void clear() throws InterruptedException {
		new File(READER, "card").delete();
		new File(READER, "tag").delete();
		awaitReaders();
	}

	public static void putCard(String text) throws IOException {
		// Encoded as UTF-16LE, the encoding UnicodeToUTF decodes.
		put(new File(READER, "card"), text.getBytes(StandardCharsets.UTF_16LE));
	}

	/** The serial, then block 0, block 1, ... */
	public static void putTag(String... lines) throws IOException {
		put(new File(READER, "tag"), String.join("\n", lines).getBytes(StandardCharsets.US_ASCII));
	}

	public static void removeTag() {
		new File(READER, "tag").delete();
	}

	public static void putNmea(String... sentences) throws IOException {
		// Every sentence ends with CR LF, the last one included.
		put(NMEA, (String.join("\r\n", sentences) + "\r\n").getBytes(StandardCharsets.US_ASCII));
	}

	/** Written whole, then moved in place, so a reader never sees half a file. */
	public static void put(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		// The temporary file sits beside the target, so the atomic move stays on one file system.
		Path tmp = new File(file.getParentFile(), file.getName() + ".tmp").toPath();
		Files.write(tmp, content);
		Files.move(tmp, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Waits for every thread that runs one of the readers to end. */
	public static void awaitReaders() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				// Only threads alive when getAllStackTraces takes its snapshot are checked, and
				// each is joined for at most 15 seconds.
				if (e.getClassName().startsWith("com.fenleno.worker.") && e.getMethodName().equals("run")) {
					t.join(15000);
					break;
				}
			}
		}
	}

	/** A binder whose calls are parcelled as between two processes before they reach local. */
	public static IBinder remote(final IBinder local) {
		return new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				// Returning null makes asInterface build a Proxy, so every argument is written to
				// a parcel and read back from it.
				return null;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		};
	}
}
