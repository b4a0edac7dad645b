/*
 * Drives a card reader on a background thread. run() initializes the shared static Idcread,
 * releases it, initializes it again, then either makes one read attempt or polls until isRunning
 * is cleared. Each polling pass asks for a card serial number, optionally reads a block with the
 * caller's RFIDSetData, and hands a new RFIDData to the ListenerMHFDData. It then tries
 * Authenticate and ReadContent and calls the ListenerDisplay on success. Listeners, set data and
 * flags are volatile so other threads can swap them mid-run, and the countdown timer
 * re-initializes the reader under ReaderLock while the loop waits on isReinit.
 */
package com.fenleno.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.quameto.idcread.Idcread;
import com.fenleno.MResource;
import com.fenleno.deviceInterface.ListenerDisplay;
import com.fenleno.deviceInterface.ListenerMHFDData;
import com.fenleno.deviceInterface.PersonData;
import com.fenleno.deviceInterface.RFIDData;

public class IDReaderWork implements Runnable {
	private final String TAG = "IDReaderWork";

	/**
	 * Static, so every IDReaderWork instance drives the same Idcread object, and the release() at
	 * the end of run() affects all of them.
	 */
	private static Idcread reader = new Idcread();
	/**
	 * run() also sets this false when it exits, so a finished worker reports not running.
	 */
	private volatile boolean isRunning = true;
	private volatile ListenerDisplay mListener = null;
	private volatile ListenerMHFDData mRFIDListener = null;
	// 最后读到的信息
	private PersonData lastPerson = null;
	/**
	 * A card equal to this one is not reported again. It resets to null whenever a request finds
	 * no card, so removing and re-presenting the same card reports it again.
	 */
	private RFIDData lastRFIDData = null;
	/**
	 * Being a string literal, this is the same interned object in every instance; the timer and
	 * the loop must lock this one object for wait and notifyAll to meet.
	 */
	private String ReaderLock = "ReaderLock";
	private Context mContext = null;
	private static final int NOTIFICATION_ID = 1000;

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	// 两次读取数据之间的时间间隔
	private long mIntervalTime = 300;

	public long getmIntervalTime() {
		return mIntervalTime;
	}

	/**
	 * The loop reads this value in milliseconds once per pass, so a new value applies from the
	 * next sleep.
	 */
	public void setmIntervalTime(long mIntervalTime) {
		this.mIntervalTime = mIntervalTime;
	}

	/**
	 * Holds the mode, block address and password passed to MFHLRead. An address of 0 means only
	 * the serial number is reported and no block read is tried.
	 */
	public static class RFIDSetData {
		byte mode;
		byte address;
		byte[] pswd;

		public RFIDSetData(byte mode, byte address, byte[] pswd) {
			this.mode = mode;
			this.address = address;
			this.pswd = pswd;
		}

		public byte getMode() {
			return mode;
		}

		public byte getAddress() {
			return address;
		}

		public byte[] getPswd() {
			return pswd;
		}
	}

	/**
	 * When null, the loop reports serial numbers only, and only while a listener is set. When set,
	 * it also reads the block and remembers the card even with no listener.
	 */
	private volatile RFIDSetData mSetData = null;

	public RFIDSetData getmSetData() {
		return mSetData;
	}

	public void setmSetData(RFIDSetData mSetData) {
		this.mSetData = mSetData;
	}

	public ListenerMHFDData getmRFIDListener() {
		return mRFIDListener;
	}

	public void setmRFIDListener(ListenerMHFDData mRFIDListener) {
		this.mRFIDListener = mRFIDListener;
	}

	public ListenerDisplay getmListener() {
		return mListener;
	}

	public void setmListener(ListenerDisplay mListener) {
		this.mListener = mListener;
	}

	/**
	 * Read once after startup, so changing it during a run does not switch modes.
	 */
	private volatile boolean isRepeat = false;

	/**
	 * True only while onFinish releases and re-inits the reader. The set-data branch blocks on
	 * ReaderLock until it is false again.
	 */
	private volatile boolean isReinit = false;

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public boolean isRunning() {
		synchronized (TAG) {
			return isRunning;
		}
	}

	public void setRunning(boolean isRunning) {
		synchronized (TAG) {
			this.isRunning = isRunning;
		}
	}

	/**
	 * Counts down 2500 ms with 400 ms ticks that do nothing; only onFinish has an effect.
	 */
	private CountDownTimer counttimer = new CountDownTimer(2500, 400) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// 重新初始化读卡器
			synchronized (ReaderLock) {
				// A stopped worker skips re-initialization but still notifies, so no waiter stays
				// blocked.
				if (isRunning) {
					isReinit = true;

					reader.release();
					reader.init();
					isReinit = false;
				}
				ReaderLock.notifyAll();
			}
		}
	};

	/**
	 * Blocks the caller for about 100 ms at 33 percent volume (MAX_VOLUME 100 * 33 / 100); each
	 * report in the loop pays this delay before its listener is called.
	 */
	public void beep() {
		// ToneGenerator 的提示音类型
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME * 33/100);  
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);  
		// startTone returns at once, so the generator is released only after the 100 ms tone.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		tone.release();
	}

	/**
	 * The loop copies each of these into a local first, so a callback already under way still
	 * completes. With mSetData null, later passes fall back to the serial-only branch.
	 */
	public void release() {
		mListener = null;
		mRFIDListener = null;
		mSetData = null;
	}

	@Override
	public synchronized void run() {
		isReinit = false;

		// Retries every 200 ms with no limit, so if init keeps returning -1 this thread never
		// leaves the loop.
		while (-1 == reader.init()) {
			try {
				Log.d(TAG, "-----------正在初始化读卡器-------");
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		reader.release();
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		while (-1 == reader.init()) {
			try {
				Log.d(TAG, "-----------正在重新初始化读卡器-------");
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			Thread.sleep(1200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		// Clears the remembered card so the first card seen after startup is always reported.
		lastRFIDData = null;
		Log.d(TAG, "============读卡器开启完成============");

		if (isRepeat) {
			while (isRunning) {
				Log.d(TAG, "=============循环读卡===================");
				// Snapshot, so one pass uses one consistent set data even if setmSetData changes
				// it meanwhile.
				RFIDSetData setData = mSetData;
				if (setData != null) {
					synchronized (ReaderLock) {
						while (isReinit)
							try {
								ReaderLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
					int r = reader.MFHLRequest();
					if (r == 1) {
						// 读到了MSN
						RFIDData data = new RFIDData();
						data.setMSN(reader.MFHLRequestData());
						// Example: card A lying on the reader for three passes is reported once;
						// if one pass finds no card, A is reported again on the next.
						if (lastRFIDData == null
								|| (lastRFIDData != null && !lastRFIDData.equals(data))) {
							beep();
							if (setData.address != 0) {
								r = reader.MFHLRead(setData.mode,
										setData.address, setData.pswd);
								if (r == 1) {
									byte[] bu = reader.MFHLRequestData();
									// A failed read or null data yields an empty array, so
									// listeners never receive null content.
									data.setContent(bu == null ? "".getBytes()
											: bu);
								} else {
									data.setContent("".getBytes());
								}
							}
							// This card is remembered even with no listener, so a listener
							// attached later is not told about a card already present.
							lastRFIDData = data;

							ListenerMHFDData rfidListener = mRFIDListener;
							if (rfidListener != null) {
								try {
									rfidListener.getMFHLData(data);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						lastRFIDData = null;
					}
				} else {
					int r = reader.MFHLRequest();
					if (r == 1) {
						// 读到了MSN
						RFIDData data = new RFIDData();
						// Without a listener the serial number is neither fetched nor remembered,
						// so a card is reported once a listener is set.
						ListenerMHFDData rfidListener = mRFIDListener;
						if (rfidListener != null) {
							data.setMSN(reader.MFHLRequestData());
							if (lastRFIDData == null
									|| (lastRFIDData != null && !lastRFIDData
											.equals(data))) {
								lastRFIDData = data;
								beep();
								try {
									rfidListener.getMFHLData(data);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						lastRFIDData = null;
					}
				}
				// Every pass tries Authenticate after the serial step. A result of -3 skips
				// ReadContent and the interval sleep, so the next pass starts at once.
				int authresult = reader.Authenticate();
				if (authresult == -3) {
					continue;
				}
				if (authresult == 1) {
					int readcontentresult = reader.ReadContent();
					if (readcontentresult == 1) {						
						beep();
						ListenerDisplay listener = mListener;
						if (listener != null) {
							try {
								// display() receives no data from this class; it is only signalled
								// that ReadContent succeeded.
								listener.display();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
				try {
					Thread.sleep(mIntervalTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Single-shot mode makes one attempt; with no card present, run ends at once and
			// releases the reader.
			int authresult = reader.Authenticate();
			if (authresult == 1) {
				if (reader.ReadContent() == 1) {
					beep();
					ListenerDisplay listener = mListener;
					if (listener != null) {
						try {
							listener.display();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// 关闭读卡器
		isRunning = false;
		Log.d(TAG, "====关闭读卡器 ===================");
		reader.release();
	}

	/**
	 * Does nothing until setmContext supplies a context. The icon is looked up by name among
	 * drawables, and the fixed id makes each call replace the earlier notification, which the user
	 * cannot clear.
	 */
	public void shownotification(String resouceId, String title, String content) {
		if (mContext != null) {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 定义一个notification
			Notification notification = new Notification(MResource
					.getIdByName(mContext, "drawable", resouceId), title,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(mContext, title, content,
					null);
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * 更新界面显示
	 * 
	 * @param display
	 */
	protected void showTipMessage(String display) {
		// The Handler is built with no Looper argument, so it binds to the Looper of the thread
		// that constructs this object, and messages run there.
		Message m = hand.obtainMessage(1);
		m.obj = display;
		hand.sendMessage(m);
	}

	/**
	 * 主要处理消息显示
	 */
	private Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				double interval = (Long) msg.obj;
				break;
			case 1:
				String message = (String) msg.obj;
				break;
			default:
				break;
			}
		};

	};

	public void clearNotification() {
		Log.d(TAG, "---清除通知栏中的显示数据--------------");
		if (mContext != null) {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the same id as shownotification, removing the ongoing notification that users
			// cannot clear themselves.
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
