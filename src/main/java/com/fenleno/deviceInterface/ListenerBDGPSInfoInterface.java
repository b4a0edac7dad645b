/*
 * Callback contract through which the service pushes GPS fixes to a client. Proxy writes the
 * interface token, a 1 or 0 presence flag and then the LocationGPSData fields, and sends the call
 * one-way so the sender never waits for the client. The Stub side reads the flag, rebuilds the fix
 * through CREATOR only when the flag is 1, and calls changeGpsInfo.
 */
package com.fenleno.deviceInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, changeGpsInfo(), that hands a GPS fix to the client.
 */
public interface ListenerBDGPSInfoInterface extends IInterface
{
	public abstract class Stub extends Binder implements ListenerBDGPSInfoInterface
	{
		private static final String DESCRIPTOR = "com.fenleno.deviceInterface.ListenerBDGPSInfoInterface";
		static final int TRANSACTION_changeGpsInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Gives null for a null binder, the local Stub in the same process, and a Proxy otherwise.
         */
        public static ListenerBDGPSInfoInterface asInterface(IBinder obj)
        {
        	if(obj==null)
        		return null;
    		IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
    		if((iin!=null)&&(iin instanceof ListenerBDGPSInfoInterface))
    		{
    			return (ListenerBDGPSInfoInterface)iin;
    		}
    		return new ListenerBDGPSInfoInterface.Stub.Proxy(obj);
        }
        @Override
        public IBinder asBinder()
        {
        	return this;
        }

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
	            {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            // No reply is written because the call is one-way and the Proxy passes no reply
	            // parcel.
	            case TRANSACTION_changeGpsInfo:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	LocationGPSData gps = null;
	            	// A flag of 0 means the sender passed null, and the listener then gets null
	            	// instead of a fix.
	            	if (data.readInt() != 0)
	            	{
	            		gps = LocationGPSData.CREATOR.createFromParcel(data);
	            	}
	            	this.changeGpsInfo(gps);
	                return true;
	            }
			}
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Used when the listener lives in another process. Each call returns once the parcel is
		 * handed over, without waiting for the listener to run.
		 */
		private static class Proxy implements ListenerBDGPSInfoInterface
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void changeGpsInfo(LocationGPSData data) throws RemoteException
            {
            	android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag must come before the fields so that the receiver knows whether to
                    // read any.
                    if (data != null)
                    {
                    	_data.writeInt(1);
                    	data.writeToParcel(_data, 0);
                    }
                    else
                    {
                    	_data.writeInt(0);
                    }
                    // One-way, as ListenerDisplay's display().
                    mRemote.transact(Stub.TRANSACTION_changeGpsInfo, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // Only the request parcel needs recycling, since a one-way call has no reply.
                    _data.recycle();
                }
            }
        }
	}

	public void changeGpsInfo(LocationGPSData data) throws RemoteException;
};
