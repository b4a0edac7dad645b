package com.fenleno.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenleno.StandIn;
import com.fenleno.StandIn.Tags;
import com.fenleno.deviceInterface.RFIDData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readers that share the device through BaseReader. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

	@Before
	@After
	public void clear() throws Exception {
		StandIn.clear();
	}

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
		reader.setmSetData(new IDReader.RFIDSetData((byte) 0x60, (byte) 1, StandIn.KEY));
		reader.setmRFIDListener(tags);
		Thread t = start(reader);
		RFIDData tag = tags.next();
		assertEquals("04A1B2C3", StandIn.text(tag.getMSN()));
		assertEquals("block one", StandIn.text(tag.getContent()));
		StandIn.putTag("7F000001");
		tag = tags.next();
		assertEquals("7F000001", StandIn.text(tag.getMSN()));
		assertNull(tag.getContent());
		reader.setRunning(false);
		t.join();
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);

		// without RFID settings: the serial only, pass after pass
		reader = new IDReader();
		reader.setRepeat(true);
		reader.setmIntervalTime(50);
		reader.setmRFIDListener(tags);
		t = start(reader);
		assertEquals("7F000001", StandIn.text(tags.next().getMSN()));
		StandIn.putTag("04A1B2C3");
		assertEquals("04A1B2C3", StandIn.text(tags.next().getMSN()));
		reader.setRunning(false);
		t.join();
		assertEquals(BaseReader.DEVICESTATE.NONE, BaseReader.mCurrentState);
	}
}
