/*
 * Reads GPS data from a serial device and pushes each parsed fix to a remote listener. work marks
 * the shared state as GPS reading and shows a notification. It then opens the device and polls it
 * every 100 ms while mGpsStarted is true, decoding each buffer and passing it to GPSDataParser.
 * The parser calls parseCall, which forwards the fix to mBDListener and notifies this Observable's
 * observers. mGpsStarted must be set true before run, or the device is opened and closed at once.
 */
package com.fenleno.worker;

import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;

import com.fenleno.GPSControl;
import com.fenleno.GPSDataParser;
import com.fenleno.deviceInterface.ListenerBDGPSInfoInterface;
import com.fenleno.deviceInterface.LocationGPSData;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;

/**
 * GPS获取线程
 */
public class GPSReaderNew extends BaseReader {

	private static String TAG = "GPSReader";

	// 是否串口准备好了数据
	private volatile boolean mGpsStarted = false;
	private volatile ListenerBDGPSInfoInterface mBDListener = null;
	private boolean isOne=false;
	private static final int MSG_BD_UPDATE_LOCATION = 15;
	private static final int MSG_BD_UPDATE_NMEA = 16;
	private static final int MSG_BD_UPDATE_SV_STATE = 17;
	private static final int ULP_LOCATION_IS_FROM_HYBRID = 1;
	private static final int ULP_LOCATION_IS_FROM_GNSS = 2;
	private static final int ULP_PROVIDER_SOURCE_GNSS = 1;
	private static final int ULP_PROVIDER_SOURCE_HYBRID = 2;

	public boolean isOne() {
		return isOne;
	}

	public void setOne(boolean isOne) {
		this.isOne = isOne;
	}

	public void setmBDListener(ListenerBDGPSInfoInterface mBDListener) {
		this.mBDListener = mBDListener;
	}

	private Semaphore semp = null;

	public GPSReaderNew(Semaphore semp) {
		this.semp = semp;
		dataParser = new GPSDataParser();
		dataParser.setCallBack(parseCall);
	}

	private GPSDataParser.ParseCallBack parseCall = new GPSDataParser.ParseCallBack() {

		@Override
		public void parseComplete(LocationGPSData gpsData) {
			// The volatile listener is read once into a local, so release setting it to null
			// cannot cause a null call between the check and the call. Observers are notified only
			// when a listener is set.
			ListenerBDGPSInfoInterface listener = mBDListener;
			if (listener != null) {
				try {
					listener.changeGpsInfo(gpsData);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				setChanged();
				notifyObservers();

			}
		}
	};
	/** 解析数据 */
	private GPSDataParser dataParser = null;

	private CountDownTimer counttimer = new CountDownTimer(2000, 500) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			if (ismGpsStarted()) {
				parseCall.parseComplete(new LocationGPSData());
				mGpsStarted = false;
			}

		}
	};

	@Override
	public void work() {
		this.mCurrentState = DEVICESTATE.GPSREAD;
		shownotification("ic_action_locate", "正在定位中...", "");
		GPSControl.switchDevice(0);

		GPSControl.openDevice("/dev/ttyHSL0");
			// 获取GPS数据
			while (mGpsStarted) {
				byte[] buff = GPSControl.getGPSData2();

				if (buff != null) {
					try {
						// ISO-8859-1 maps each byte to exactly one char, so any byte sequence
						// decodes without loss or replacement.
						String tempBuffer = new String(buff, 0, buff.length, "ISO-8859-1");
						dataParser.parseGPSData(tempBuffer);
						System.out.println("=====定位数据信息===="+tempBuffer);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				
					// In one-shot mode the loop ends after the first non-null buffer. A null read
					// still waits 100 ms and polls again.
					if (isOne) {
						break; 
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 关闭设备
			Log.d(TAG, "正在关闭串口设备");
			// The device is closed whenever the loop exits, whether the flag was cleared or
			// one-shot mode ended it.
			GPSControl.closeDevice();
	}

	public boolean ismGpsStarted() {
		return mGpsStarted;
	}

	public void setmGpsStarted(boolean mGpsStarted) {
		this.mGpsStarted = mGpsStarted;
	}
	
	@Override
	public void release() {
		// parseCall checks this field, so once it is null, later fixes are neither forwarded nor
		// passed to observers.
		mBDListener=null;
		super.release();
		dataParser.release();
	}

}
