/*
 * Drives ExternalDeviceDriverService through its binder, with card and tag files placed by
 * StandIn. Each test binds a freshly created service after clearing the reader files and threads.
 * Afterwards it destroys the service and clears again, so no reader loop or file carries into the
 * next test. Results come back through the counting listeners, and ID text is read back with
 * PersonData.parse(). The last tests wrap binders with StandIn.remote, so the same calls also pass
 * through Proxy and parcels.
 */
package com.fenleno.mimaqudongservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.fenleno.StandIn;
import com.fenleno.StandIn.Displays;
import com.fenleno.StandIn.Tags;
import com.fenleno.deviceInterface.DeviceIDCardInterface;
import com.fenleno.deviceInterface.ListenerDisplay;
import com.fenleno.deviceInterface.ListenerMHFDData;
import com.fenleno.deviceInterface.PersonData;
import com.fenleno.deviceInterface.RFIDData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** ID cards and RFID tags read through the bound service, as a client reads them. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
	ServiceController<ExternalDeviceDriverService> controller;
	IBinder binder;
	DeviceIDCardInterface service;

	@Before
	public void bind() throws Exception {
		StandIn.clear();
		controller = Robolectric.buildService(ExternalDeviceDriverService.class).create();
		// The IDCARDACTION intent is the one that gives a binder; StartTest shows that other
		// actions give null.
		binder = controller.get().onBind(new Intent("com.fenleno.IDCARDACTION"));
		service = DeviceIDCardInterface.Stub.asInterface(binder);
	}

	@After
	public void unbind() throws Exception {
		controller.destroy();
		StandIn.clear();
	}

	@Test
	public void readsOneCardAndTheClientParsesIt() throws Exception {
		StandIn.putCard(StandIn.CARD);
		Displays listener = new Displays();
		service.startReadIDCard(false, listener);
		// One display() call marks the read as finished. parse() then reads the decoded text file,
		// the same file the next test writes directly.
		assertTrue(listener.await(1));

		PersonData p = PersonData.parse();
		assertEquals("张三", p.getName());
		// According to these expectations, sex code 1 gives 男 and nation code 01 gives 汉.
		assertEquals("男", p.getSex());
		assertEquals("汉", p.getNation());
		assertEquals("19900101", p.getBirthYearMonthDay());
		assertEquals("北京市东城区东长安街1号", p.getAddress());
		assertEquals("110101199001011234", p.getIDCard());
		assertEquals("北京市公安局东城分局", p.getIssuingAuthority());
		assertEquals("20100101", p.getBeginDay());
		assertEquals("20300101", p.getEndDay());
	}

	@Test
	public void noCardGivesNoDisplayAndAShortTextLeavesTheLaterFieldsEmpty() throws Exception {
		Displays listener = new Displays();
		service.startReadIDCard(false, listener);
		StandIn.awaitReaders();
		// With no card file, no display() comes and no permit is left.
		assertEquals(0, listener.calls.availablePermits());

		// nation code cut off after one character; sex and name still come out
		StandIn.put(new File("/data/parsebmp/wzuni.txt"), "李四 20".getBytes(StandardCharsets.UTF_16LE));
		PersonData p = PersonData.parse();
		assertEquals("李四", p.getName());
		// Sex code 2 gives 女, and the lone nation digit yields null, as do all the fields after
		// it.
		assertEquals("女", p.getSex());
		assertNull(p.getNation());
		assertNull(p.getIDCard());
	}

	@Test
	public void repeatsAtTheIntervalMovesToTheNewListenerAndStops() throws Exception {
		StandIn.putCard(StandIn.CARD);
		Displays first = new Displays();
		Displays second = new Displays();
		service.setIntervalTime(50);
		service.startReadIDCard(true, first);
		assertTrue(first.await(1));
		// at 50 ms a pass, four more reads come well before the default 300 ms would allow
		long begin = System.nanoTime();
		assertTrue(first.await(4));
		assertTrue(System.nanoTime() - begin < 1_000_000_000L);
		service.setReadIdListener(second);
		// A display already under way for the first listener may still land, hence the allowance
		// of one permit below.
		first.calls.drainPermits();
		assertTrue(second.await(2));
		assertTrue(first.calls.availablePermits() <= 1);

		service.stopReadIDCard();
		StandIn.awaitReaders();
		second.calls.drainPermits();
		// The 300 ms wait is longer than several 50 ms passes, so no call arriving in it shows the
		// loop has ended.
		Thread.sleep(300);
		assertEquals(0, second.calls.availablePermits());
	}

	@Test
	public void reportsEachTagOnceUntilItLeaves() throws Exception {
		StandIn.putTag("04A1B2C3", "b0", "b1", "b2", "b3", "block four");
		Tags tags = new Tags();
		service.setIntervalTime(50);
		service.ReadRFIDCard(true, (byte) 0x60, (byte) 4, StandIn.KEY, tags);
		RFIDData first = tags.next();
		assertEquals("04A1B2C3", StandIn.text(first.getMSN()));
		assertEquals("block four", StandIn.text(first.getContent()));
		// The same serial is not reported again while the tag stays on the reader.
		assertNull(tags.got.poll(500, TimeUnit.MILLISECONDS));

		StandIn.removeTag();
		// The tag stays off for 500 ms, ten 50 ms passes, before it is put back.
		Thread.sleep(500);
		StandIn.putTag("04A1B2C3", "b0");
		RFIDData again = tags.next();
		assertEquals("04A1B2C3", StandIn.text(again.getMSN()));
		// no block 4 on this tag: the read fails and the content is empty
		assertEquals(0, again.getContent().length);

		StandIn.putTag("7F000001", "b0");
		assertEquals("7F000001", StandIn.text(tags.next().getMSN()));
		service.stopReadIDCard();
	}

	@Test
	public void addressZeroReadsOnlyTheSerialUntilTheRunningReadIsGivenAnAddress() throws Exception {
		StandIn.putTag("04A1B2C3", "b0");
		Tags tags = new Tags();
		service.setIntervalTime(50);
		service.ReadRFIDCard(true, (byte) 0x60, (byte) 0, StandIn.KEY, tags);
		RFIDData tag = tags.next();
		assertEquals("04A1B2C3", StandIn.text(tag.getMSN()));
		// Address 0 gives null content, whereas a failed block read gives an empty array.
		assertNull(tag.getContent());

		// a second call while the repeat read runs returns at once, and the loop takes its settings
		FutureTask<Void> call = new FutureTask<>(() -> {
			service.ReadRFIDCard(true, (byte) 0x60, (byte) 1, StandIn.KEY, tags);
			return null;
		});
		new Thread(call).start();
		// Finishing within 5 seconds shows that the second call does not wait for the running
		// loop.
		call.get(5, TimeUnit.SECONDS);
		StandIn.putTag("7F000001", "b0", "block one");
		tag = tags.next();
		assertEquals("7F000001", StandIn.text(tag.getMSN()));
		assertEquals("block one", StandIn.text(tag.getContent()));
		service.stopReadIDCard();
	}

	@Test
	public void aTagWhoseContentWasClearedCrossesToAnotherProcessWhole() throws Exception {
		RFIDData sent = new RFIDData("04A1B2C3".getBytes(StandardCharsets.US_ASCII),
				"block one".getBytes(StandardCharsets.US_ASCII), "4");
		// Null content must survive the parcel as null, not turn into an empty array.
		sent.setContent(null);
		Tags tags = new Tags();
		ListenerMHFDData.Stub.asInterface(StandIn.remote(tags)).getMFHLData(sent);
		RFIDData got = tags.next();
		assertEquals("04A1B2C3", StandIn.text(got.getMSN()));
		assertNull(got.getContent());
		assertEquals("4", got.getAddress());
	}

	@Test
	public void callsFromAnotherProcessGiveTheSameResults() throws Exception {
		StandIn.putCard(StandIn.CARD);
		StandIn.putTag("0A0B0C0D", "b0", "block one");
		Displays first = new Displays();
		Displays second = new Displays();
		Tags tags = new Tags();
		DeviceIDCardInterface remote = DeviceIDCardInterface.Stub.asInterface(StandIn.remote(binder));
		// The wrapper hides the local interface, so this is a Proxy and every call is parcelled.
		assertFalse(remote instanceof DeviceIDCardInterface.Stub);

		assertEquals(0, remote.readIDCard());
		remote.setIntervalTime(50);
		remote.ReadRFIDCard(true, (byte) 0x60, (byte) 1, StandIn.KEY,
				ListenerMHFDData.Stub.asInterface(StandIn.remote(tags)));
		RFIDData tag = tags.next();
		assertEquals("0A0B0C0D", StandIn.text(tag.getMSN()));
		assertEquals("block one", StandIn.text(tag.getContent()));
		remote.setReadIdListener(ListenerDisplay.Stub.asInterface(StandIn.remote(first)));
		// The test expects a listener set while the repeat RFID read runs to still get one
		// display.
		assertTrue(first.await(1));
		remote.stopReadIDCard();
		// Waiting for the loop to end before the one-shot read keeps the two reads from
		// overlapping.
		StandIn.awaitReaders();
		remote.startReadIDCard(false, ListenerDisplay.Stub.asInterface(StandIn.remote(second)));
		assertTrue(second.await(1));

		PersonData p = PersonData.parse();
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		PersonData back = PersonData.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// All eleven fields, nulls included, must match after the parcel round trip.
		assertArrayEquals(fields(p), fields(back));
		assertEquals("张三", back.getName());
	}

	static String[] fields(PersonData p) {
		return new String[] { p.getName(), p.getSex(), p.getNation(), p.getAddress(), p.getBirthYearMonthDay(),
				p.getIDCard(), p.getIssuingAuthority(), p.getBeginDay(), p.getEndDay(), p.getSexCode(),
				p.getNationCode() };
	}
}
