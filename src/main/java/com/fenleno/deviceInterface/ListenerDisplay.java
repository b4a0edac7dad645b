/*
 * Defines a Binder interface with a single call, display(), that takes no arguments and returns
 * nothing. Stub is the receiving side: a subclass supplies display(), and onTransact checks the
 * interface token before running it. asInterface gives a caller either the local Stub itself, when
 * it lives in the same process, or a Proxy that packs the token into a parcel and sends a one-way
 * transaction to the remote binder. Both sides must agree on DESCRIPTOR and TRANSACTION_display
 * for a call to arrive.
 */
package com.fenleno.deviceInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ListenerDisplay extends IInterface
{
	public abstract class Stub extends Binder implements ListenerDisplay 
	{
		private static final String DESCRIPTOR = "com.fenleno.deviceInterface.ListenerDisplay";
		static final int TRANSACTION_display = IBinder.FIRST_CALL_TRANSACTION;
		
        public Stub()
        {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object and skip the Proxy for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static ListenerDisplay asInterface(IBinder obj)
        {
        	if(obj==null)
        		return null;
    		IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
    		if((iin!=null)&&(iin instanceof ListenerDisplay))
    		{
    			return (ListenerDisplay)iin; 
    		}
    		return new ListenerDisplay.Stub.Proxy(obj);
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
	            case TRANSACTION_display: 
	            {
	            	// Throws if the parcel's token differs from DESCRIPTOR; the Proxy writes this
	            	// token first, so both ends must use the same string.
	            	data.enforceInterface(DESCRIPTOR);
	            	this.display();
	                // Nothing is written to reply, since the Proxy sends with FLAG_ONEWAY and
	                // passes no reply parcel.
	                return true;
	            }
			}
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements ListenerDisplay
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
            public void display() throws RemoteException 
            {
            	android.os.Parcel _data = android.os.Parcel.obtain();
                try 
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way: there is no reply parcel, and the call
                    // returns without waiting for display() to finish or report errors.
                    mRemote.transact(Stub.TRANSACTION_display, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    _data.recycle();
                }
            }
        }
	}

	public void display() throws RemoteException;
};
