/*
 * Callback contract through which the service hands a read RFID tag to a client. Proxy writes the
 * interface token, a 1 or 0 presence flag and then the RFIDData, and sends the call one-way so the
 * sender does not wait for the client. The Stub side rebuilds the RFIDData through CREATOR only
 * when the flag is 1 and passes it to getMFHLData.
 */
package com.fenleno.deviceInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, getMFHLData(), that hands an RFID tag's data to the client.
 */
public interface ListenerMHFDData extends IInterface
{
	public abstract class Stub extends Binder implements ListenerMHFDData
	{
		private static final String DESCRIPTOR = "com.fenleno.deviceInterface.ListenerMHFDData";
		static final int TRANSACTION_getMFHLData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Gives null for a null binder, the Stub itself when it is local, and a Proxy otherwise.
         */
        public static ListenerMHFDData asInterface(IBinder obj)
        {
        	if(obj==null)
        		return null;
    		IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
    		if((iin!=null)&&(iin instanceof ListenerMHFDData))
    		{
    			return (ListenerMHFDData)iin;
    		}
    		return new ListenerMHFDData.Stub.Proxy(obj);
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
	            // Nothing is written to reply, because the call arrives one-way with no reply
	            // parcel.
	            case TRANSACTION_getMFHLData:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	RFIDData rfid = null;
	            	// A flag of 0 means null was sent, and a null RFIDData still reaches
	            	// getMFHLData.
	            	if (data.readInt() != 0)
	            	{
	            		rfid = RFIDData.CREATOR.createFromParcel(data);
	            	}
	            	this.getMFHLData(rfid);
	                return true;
	            }
			}
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Used for a listener in another process. getMFHLData returns without waiting for the
		 * client to handle the tag.
		 */
		private static class Proxy implements ListenerMHFDData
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
            public void getMFHLData(RFIDData data) throws RemoteException
            {
            	android.os.Parcel _data = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag goes first so the reader knows whether RFIDData fields follow.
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
                    mRemote.transact(Stub.TRANSACTION_getMFHLData, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    // Only the request is recycled, since a one-way call has no reply parcel.
                    _data.recycle();
                }
            }
        }
	}

	public void getMFHLData(RFIDData data) throws RemoteException;
};
