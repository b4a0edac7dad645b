/*
 * Base for readers that take turns on one shared device slot. run() takes a static lock and waits
 * on its condition while the static mCurrentState is not NONE. It then calls begin, the subclass's
 * work, and endWork, which resets the state to NONE and clears the notification. After a short
 * wait it signals all waiters and unlocks, so readers on different threads run one at a time. A
 * Handler is built when each reader is constructed, so readers must be created on a thread that
 * has a Looper.
 */
package com.fenleno.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenleno.MResource;

import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseReader extends Observable implements Runnable {

	private static final String TAG = "BASEREADER";

	public enum DEVICESTATE {
		IDREAD, GPSREAD, NONE;
	}

	// 系统上下文
	private Context mContext = null;
	/**
	 * Every reader shares this id, so a newer notification replaces an older one and
	 * clearNotification removes whichever is shown.
	 */
	private static final int NOTIFICATION_ID = 1000;// id
	
	public void setmContext(Context mContext) {this.mContext = mContext;}
	/**
	 * Set when a GPSReaderNew finishes. It stays zero until a GPS read has ended, and begin skips
	 * its message while it is zero.
	 */
	public static long lastTime = 0;
	/**
	 * This is static, so all readers of every subclass see one state. Subclasses set it in work,
	 * and endWork resets it.
	 */
	protected static DEVICESTATE mCurrentState = DEVICESTATE.NONE;

	/**
	 * The lock and condition are static too, so all reader instances queue on the same pair.
	 */
	private static ReentrantLock locker = new ReentrantLock();
	private static Condition condition = locker.newCondition();

	public Context getContext() {
		return mContext;
	}

	public void release() {
		mContext = null;
	}

	public void begin() {
		// 所有读卡操作前执行--时间目前仅仅是限并在IDReader读卡前
		if (this instanceof IDReader && lastTime > 0) {
			// Milliseconds since the last GPS read ended. For example, an ID read starting 1.5 s
			// after it sends 1500 as message 0.
			long time_interval = System.currentTimeMillis() - lastTime;
			Message msg = hand.obtainMessage(0);
			msg.obj = time_interval;
			hand.sendMessage(msg);
		}
	}

	public abstract void work();

	public final void endWork() {
		mCurrentState = DEVICESTATE.NONE;
		 clearNotification();
		if (this instanceof GPSReaderNew) {
			lastTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void run() {
		locker.lock();
		// 等待其它读取器结束后再开始工作
		while (mCurrentState != DEVICESTATE.NONE) {
			try {
				Log.d(TAG, "============>" + this.getClass().getName());
				condition.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			try {
				begin();
				work();
			} finally {
				// endWork runs even if work throws, so the state returns to NONE and later readers
				// are not blocked.
				endWork();
			}
			// await gives up the lock for up to 200 ms; finally then wakes every waiting reader
			// and unlocks, also when interrupted or when work() throws.
			condition.await(200, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		} finally {
			condition.signalAll();
			locker.unlock();
		}
	}
	public void shownotification(String resouceId, String title, String content)
			 {

		// Without a context, either before setmContext or after release, no notification is shown.
		if (mContext != null) {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			//检查R文件
			
			Notification notification=new Notification(MResource.getIdByName(mContext, "drawable", resouceId),title,System.currentTimeMillis());
			// Ongoing and no-clear, so the user cannot dismiss it. It stays until
			// clearNotification cancels the same id.
			notification.flags=Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(mContext,title,content, null);
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
	protected void showTipMessage(String msg){
		Message m = hand.obtainMessage(1);
		m.obj = msg;
		hand.sendMessage(m);
	}
	private Handler hand=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				long intv= (Long) msg.obj;
				break;
				
			case 1:
				String m = (String) msg.obj;
				break;
		   }
		}
	};
	public void clearNotification() {
		Log.d(TAG, "---清除通知栏中的显示数据--------------");
		if (mContext != null) {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
