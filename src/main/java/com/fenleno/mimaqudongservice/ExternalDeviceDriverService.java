/*
 * Hosts an Android service that lets bound clients control card reading through one shared
 * IDReaderWork instance. onCreate gives the reader this service as its context and takes a
 * screen-bright wake lock that is held until onDestroy. Clients that bind with the ID card action
 * get idReaderBindder. Its start methods load the repeat flag, parameters and listeners into the
 * reader, then run it on the single thread kept in mReadCardThread. stopReadIDCard clears the
 * running flag, interrupts that thread and drops the reference. onDestroy stops reading, clears
 * the notification and releases the reader.
 */
package com.fenleno.mimaqudongservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.fenleno.deviceInterface.DeviceIDCardInterface;
import com.fenleno.deviceInterface.ListenerDisplay;
import com.fenleno.deviceInterface.ListenerMHFDData;
import com.fenleno.worker.IDReaderWork;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;

/**
 * 服务开始运行，用它来管理串口及获取数据
 */
public class ExternalDeviceDriverService extends Service implements Observer {
	
	private final static String TAG = "ExternalDeviceDriverService";
	/**
	 * 读取ID卡的Action
	 */
    private final static String IDCARD_ACTION="com.fenleno.IDCARDACTION";
    private final static String GPS_ACTION="com.fenleno.GPSACTION";
    private final static String DEVICE_ALL_ACTION="com.fenleno.RFIDACTION";
    enum MonitorType{
    		GPS,
    		IDREAD,
    		NONE
    }
    
	/**
	 * 读取ID卡数据守护线程
	 * */
	Thread idReadThread = null;

	/**
	 * 读取GPS数据守护线程
	 */
	Thread gpsReadThread = null;
	
	/**
	 * 定时器
	 */
	ScheduledFuture<?> poolhander = null;
	
	/**
	 * 读卡线程
	 */
	Thread mReadCardThread=null;
	
	private static String KEY_ID = "idcard";
	private static String KEY_GPS = "gps";

	private BitSet mStateThread = new BitSet(3);
	
	PowerManager.WakeLock wakeUpLocker = null;
	
	MonitorType mCurentType=MonitorType.NONE;
	
	/**
	 * Binder returned by onBind, whose methods run on binder threads. Both start methods are
	 * synchronized on this stub, so two start callers cannot both see a null mReadCardThread and
	 * start two threads.
	 */
	private final DeviceIDCardInterface.Stub idReaderBindder = new DeviceIDCardInterface.Stub() {


		@Override
		public void stopReadIDCard() throws RemoteException {
			// The flag is cleared before the interrupt. The thread reference is dropped even if
			// the thread is still alive, so the next start creates a fresh thread.
			idcard_reader.setRunning(false);
			if(mReadCardThread!=null&&mReadCardThread.isAlive()&&!mReadCardThread.isInterrupted())
			{
				mReadCardThread.interrupt();
			}
			mReadCardThread=null;
		}

		@Override
		public synchronized void startReadIDCard(boolean isRepeat,ListenerDisplay display) throws RemoteException {
			mStateThread.set(0);
			idcard_reader.setRepeat(isRepeat);
			idcard_reader.setmListener(display);
			// This only acts when the reader is idle. In repeat mode the running flag is raised
			// before the thread starts. A thread is created only if none is held, so repeated
			// calls during a read just update the repeat flag and the listener.
			if(!idcard_reader.isRunning())
			{
				if(isRepeat)
				 idcard_reader.setRunning(true);
				if(mReadCardThread==null)
				{
					mReadCardThread=new Thread(idcard_reader);
					mReadCardThread.start();
				}
			}
		}

		@Override
		public int readIDCard() throws RemoteException {
					return 0;
				
		}

		@Override
		public void setIntervalTime(long interval_time)
				throws RemoteException {
			idcard_reader.setmIntervalTime(interval_time);
		}

		@Override
		public synchronized void ReadRFIDCard(boolean isRepeat,byte mode, byte address, byte[] pswd,
				ListenerMHFDData listener) throws RemoteException {
			// 读取RFID卡

			mStateThread.set(0);
			idcard_reader.setRepeat(isRepeat);
			//装载设置参数
			IDReaderWork.RFIDSetData setData=new IDReaderWork.RFIDSetData(mode, address,pswd);
			idcard_reader.setmSetData(setData);
			//装载回调函数
			idcard_reader.setmRFIDListener(listener);
			if(!idcard_reader.isRunning())
			{
				if(isRepeat)
				 idcard_reader.setRunning(true);
				if(mReadCardThread==null)
				{
					mReadCardThread=new Thread(idcard_reader);
					mReadCardThread.start();
				}
			}
		}

		@Override
		public void setReadIdListener(ListenerDisplay listener)
				throws RemoteException {
			idcard_reader.setmListener(listener);
		}
	};

	/**
	 * A single reader serves every binder call and onDestroy, and it outlives each reading thread.
	 */
	private IDReaderWork idcard_reader = new IDReaderWork();

	@Override
	public void onCreate() {
		super.onCreate();
		idcard_reader.setRunning(false);
		idcard_reader.setmContext(this);
		 PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);   
		 // The screen-bright wake lock is held for the whole life of the service, and onDestroy is
		 // the only place it is released.
		 wakeUpLocker = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lock");
		 wakeUpLocker.acquire();
	}
	
	
	
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "enter destroy=============");
		super.onDestroy();
		wakeUpLocker.release();
	
		try {
			// Stopping goes through the binder method so the flag, interrupt and thread reset
			// follow the same path as a client stop. The notification and context are released
			// only after that.
			idReaderBindder.stopReadIDCard();
		} catch (RemoteException e) {

			e.printStackTrace();
		}
		idcard_reader.clearNotification();
		idcard_reader.release();
		Log.d(TAG, "enter destroy=====over========");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only the ID card action yields a binder. Any other action returns null, and so does a
		// missing one, because equalsIgnoreCase(null) is false; the bind then gets no interface.
		if(ExternalDeviceDriverService.IDCARD_ACTION.equalsIgnoreCase(intent.getAction()))
		{
			return idReaderBindder;
		}else{
			return null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}
	
	private static int getAppFromProcessNameId(Context context,
			String processName) {
		int pid = -1;
		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
		context.getPackageManager();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = iterator.next();
			try {
				if (info.processName.equals(processName)) {
					pid = info.pid;
				}
			} catch (Exception e) {
				Log.d(TAG, "Process Error>> :" + e.toString());
				continue;
			}
		}
		return (pid);
	}
}
