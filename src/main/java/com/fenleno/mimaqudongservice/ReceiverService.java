/*
 * On each broadcast, posts a start of ExternalDeviceDriverService on the receiver's Handler, then
 * posts a stop of it 1000 ms later. The service therefore runs onCreate, and runs onDestroy unless
 * a client is still bound.
 */
package com.fenleno.mimaqudongservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class ReceiverService extends BroadcastReceiver {
	
	Handler h=new Handler();

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
		}
		  h.post(new Runnable() {
			
			public void run() {
				 		Intent in = new Intent(context,ExternalDeviceDriverService.class);
				 		context.startService(in);
				 	
			}
		});
		 h.postDelayed(new Runnable() {
				
				public void run() {
					 		Intent in = new Intent(context,ExternalDeviceDriverService.class);
					 		context.stopService(in);
					 	
				}
			},1000);
	}

}
