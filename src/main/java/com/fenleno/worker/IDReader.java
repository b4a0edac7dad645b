/*
 * Drives an ID card and RFID reader through Idcread during a BaseReader turn. work power-cycles
 * the reader, then does one of two things. Without repeat it makes a single authenticate-and-read
 * pass. In repeat mode it polls until isRunning is cleared. Each pass first requests an RFID card,
 * reports new serials to mRFIDListener and reads a block when set data asks for one. It then
 * authenticates an ID card and calls mListener.display after a successful read. The listeners are
 * volatile, are set from other threads, and are read into locals before each use. The reader is
 * released at the end of work and whenever setRunning(false) is called.
 */
package com.fenleno.worker;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;

import com.quameto.idcread.Idcread;
import com.fenleno.deviceInterface.ListenerDisplay;
import com.fenleno.deviceInterface.ListenerMHFDData;
import com.fenleno.deviceInterface.PersonData;
import com.fenleno.deviceInterface.RFIDData;

import java.util.concurrent.Semaphore;

public class IDReader extends BaseReader {
	private final String TAG="IDReader";
	private Idcread reader = new Idcread() ;
   /**
    * 是否正在运行
    */
	private volatile boolean isRunning = true;
	private volatile ListenerDisplay mListener = null;
	private volatile ListenerMHFDData mRFIDListener = null;
	private PersonData lastPerson = null;
	private RFIDData lastRFIDData=null;
	/*
	 * 读卡操作锁
	 * */
	private String ReaderLock = "ReaderLock";
	/**
	 * 间隔时间
	 */
	private long mIntervalTime=500;

	public long getmIntervalTime() {
		return mIntervalTime;
	}

	public void setmIntervalTime(long mIntervalTime) {
		this.mIntervalTime = mIntervalTime;
	}

	/**
	 * Parameters for an RFID block read: mode, block address and password. The array is stored as
	 * passed, without copying.
	 */
	public static class RFIDSetData{
		   byte mode;
		   byte address;
		   byte[] pswd;
		public RFIDSetData(byte mode, byte address, byte[] pswd) {
			this.mode = mode;
			this.address = address;
			this.pswd = pswd;
		}
		/**
		 * @return the mode
		 */
		public byte getMode() {
			return mode;
		}
		/**
		 * @return the address
		 */
		public byte getAddress() {
			return address;
		}
		/**
		 * @return the pswd
		 */
		public byte[] getPswd() {
			return pswd;
		}
	}
	
	private RFIDSetData mSetData=null;


	/**
	 * @return the mSetData
	 */
	public RFIDSetData getmSetData() {
		return mSetData;
	}

	/**
	 * @param mSetData the mSetData to set
	 */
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

	private boolean isRepeat = false;
	private volatile boolean isReinit=false;

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Clearing the flag also releases the reader at once, and the repeat loop stops at its next
	 * check.
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
		if (isRunning == false) {
			reader.release();
		}
	}
	
	private Semaphore reInitSem=new Semaphore(1);

	private CountDownTimer counttimer = new CountDownTimer(2500, 400) {

		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
				synchronized (ReaderLock) {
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
	 * 读取身份证数据
	 */
	@Override
	public void work() {
		// 显示到通知框框中
		shownotification("id", "正在读卡...","");
		
			this.mCurrentState=DEVICESTATE.IDREAD;
			Log.d(TAG, "======开启读卡器 电源，并准备读卡===================");
			// Power cycle: init, release, then init again, with pauses of 500, 500 and 1500 ms.
			// About 2.5 s pass before the first poll.
			reader.init();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reader.release();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			reader.init();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Forgetting the last card ensures the first card seen in this session is reported.
			lastRFIDData=null;
			Log.d(TAG, "============设备开启完成============");
		if (isRepeat) {
			while (isRunning) {
				Log.d(TAG, "=====循环读卡===================");
				// The set data is read once per pass, so a concurrent ReadRFIDCard swap applies to
				// a whole pass.
				RFIDSetData setData=mSetData;
				if(setData!=null){
					RFIDData data = new RFIDData();
					int requestResult=reader.MFHLRequest();
					if (requestResult == 1) {
						data.setMSN(reader.MFHLRequestData());
						
						// Only a card that differs from the last one is reported. For example, a
						// card held still is reported once; later passes match lastRFIDData and
						// stay silent until the card is removed.
						if(lastRFIDData==null||(lastRFIDData!=null&&!lastRFIDData.equals(data))){
							lastRFIDData=data;
						beep();
						// Address 0 means the serial only. Any other address also reads that block
						// with the given mode and password, and a failed read leaves the content
						// unset.
						if(setData.getAddress()!=0){
							int readResult=reader.MFHLRead(setData.getMode(), setData.getAddress(), setData.getPswd());
							if (readResult == 1) {
								data.setContent(reader.MFHLRequestData());
							}
							
						}
						ListenerMHFDData rfidListener=mRFIDListener;
						if (rfidListener != null) {
							try {
								rfidListener.getMFHLData(data);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					
						}
					}else{
						// With no card present, forgetting the last one means the same card is
						// reported again when it is put back.
						lastRFIDData=null;
					}
				
				}else{
					int requestResult=reader.MFHLRequest();
					
					if (requestResult == 1) {
						ListenerMHFDData rfidListener=mRFIDListener;
						if (rfidListener != null) {
							RFIDData data = new RFIDData();
							data.setMSN(reader.MFHLRequestData());
							
							// In this branch lastRFIDData only advances when a listener is set. A
							// card seen while no listener is attached is therefore reported once
							// one is.
							if(lastRFIDData==null||(lastRFIDData!=null&&!lastRFIDData.equals(data))){
								lastRFIDData=data;
							
							beep();
							try {
								rfidListener.getMFHLData(data);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							}
						}
					}else
					{
						lastRFIDData=null;
					}
				}
					
				// A result of -3 restarts the reader with 500 ms and 1000 ms pauses. continue then
				// skips the interval sleep and starts the next pass at once.
				int authresult = reader.Authenticate();// 读卡器认证，1表示成功，-3表示需要重启设备
					if (authresult == -3) {
						
						// 重启读卡器
								reader.release();
								isReinit = true;
								Log.d(TAG,"============正在重启设备============");
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								reader.init();// 重新打开设备模块
								isReinit = false;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
									
								}
						
						continue;
					} else if (authresult == 1) {
						int len = reader.ReadContent();// 读取卡片内容
						// ReadContent returns 1 on success, and only then do the beep and the
						// display call follow.
						if (len == 1) {
							
							beep();
							ListenerDisplay listener=mListener;
							if (listener != null) {
								
								try {
									listener.display();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}	
					}
					
				try {
					// An interrupt during this sleep is logged and the loop goes on, so only
					// isRunning ends the loop.
					Thread.sleep(mIntervalTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.gc();
			}
		}else{
			// A single pass: one authenticate and read attempt with no retry, and no RFID polling
			// in this mode.
			if(reader.Authenticate() == 1)// 读卡器认证，1表示成功
			{  
				if(reader.ReadContent() == 1)// 读取卡片内容
				{
					beep();
					ListenerDisplay listener=mListener;
					if(listener!=null){
						
						try {
							listener.display();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		
		}

			Log.d(TAG, "====关闭读卡器 ===================");
			// The reader is released after either mode, so it does not stay open once the turn
			// ends.
			reader.release();
		Log.d(TAG, "============发布结果===================");
		

	}

	@Override
	public void release() {
		// This drops the context and callbacks but not isRunning, so a running loop keeps polling
		// without reporting to anyone.
		super.release();
		mListener=null;
		mRFIDListener=null;
		mSetData=null;
		
		
	}
	
	/**
	 * 播放通知音
	 */
	public void beep() {
		// Volume 33 on ToneGenerator's 0 to 100 scale; the tone is 100 ms and a new generator is
		// made for each beep, released only after the tone since startTone returns at once.
		ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 33);
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		tone.release();
	}
	
	
	}
