/*
 * Binder contract between the reader service and its clients, in the usual AIDL shape. Stub is the
 * service side: asInterface returns the Stub itself in the same process or wraps the IBinder in a
 * Proxy otherwise, and onTransact unpacks each call and runs the matching method. Proxy writes the
 * interface token and the arguments in a fixed order, transacts and waits for the reply, then
 * reads back any exception. Listener binders travel inside the parcels, so results reach clients
 * through ListenerDisplay and ListenerMHFDData, not through return values.
 */
package com.fenleno.deviceInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's binder: clients start and stop ID-card and RFID reads through it and get the
 * results through the listeners they pass.
 */
public interface DeviceIDCardInterface extends IInterface
{
	/**
	 * Service implementations extend this class; the constructor registers the object under
	 * DESCRIPTOR so that queryLocalInterface can find it again.
	 */
	public abstract class Stub extends Binder implements DeviceIDCardInterface
	{
		private static final String DESCRIPTOR = "com.fenleno.deviceInterface.DeviceIDCardInterface";
		/**
		 * The codes count up from FIRST_CALL_TRANSACTION. Proxy and onTransact must use the same
		 * numbers, so inserting or reordering a code breaks clients that were built against the
		 * old order.
		 */
		static final int TRANSACTION_stopReadIDCard = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_startReadIDCard = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_readIDCard = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setIntervalTime = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_ReadRFIDCard = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setReadIdListener = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null, which is how a missing listener reaches the service methods. A
         * binder is wrapped only when it has no local interface of this type, so a caller in the
         * same process calls the Stub directly with no parcelling.
         */
        public static DeviceIDCardInterface asInterface(IBinder obj)
        {
        	if(obj==null)
        		return null;
    		IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
    		if((iin!=null)&&(iin instanceof DeviceIDCardInterface))
    		{
    			return (DeviceIDCardInterface)iin;
    		}
    		return new DeviceIDCardInterface.Stub.Proxy(obj);
        }
        @Override
        public IBinder asBinder()
        {
        	return this;
        }

		/**
		 * Each case first checks the interface token that Proxy.obtain() wrote, then reads the
		 * arguments in exactly the order Proxy wrote them. An unknown code falls through to
		 * Binder's default handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
	            {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            case TRANSACTION_stopReadIDCard:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	this.stopReadIDCard();
	            	reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_startReadIDCard:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	// The flag travels as an int, 1 or 0, because Proxy writes it with writeInt.
	            	boolean repeat = data.readInt() != 0;
	            	this.startReadIDCard(repeat, ListenerDisplay.Stub.asInterface(data.readStrongBinder()));
	            	reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_readIDCard:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	// The result goes after writeNoException, matching call(), which reads the
	            	// exception first and the int second.
	            	int result = this.readIDCard();
	            	reply.writeNoException();
	            	reply.writeInt(result);
	                return true;
	            }
	            case TRANSACTION_setIntervalTime:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	this.setIntervalTime(data.readLong());
	            	reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_ReadRFIDCard:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	boolean repeat = data.readInt() != 0;
	            	byte mode = data.readByte();
	            	byte address = data.readByte();
	            	// createByteArray gives null when the client wrote a null array.
	            	byte[] pswd = data.createByteArray();
	            	this.ReadRFIDCard(repeat, mode, address, pswd, ListenerMHFDData.Stub.asInterface(data.readStrongBinder()));
	            	reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_setReadIdListener:
	            {
	            	data.enforceInterface(DESCRIPTOR);
	            	this.setReadIdListener(ListenerDisplay.Stub.asInterface(data.readStrongBinder()));
	            	reply.writeNoException();
	                return true;
	            }
			}
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client side for a binder in another process. Every method builds a parcel with obtain(),
		 * adds its arguments and hands it to call().
		 */
		private static class Proxy implements DeviceIDCardInterface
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

            /**
             * Sends a parcel made by obtain() and waits for the reply;
             * a reply of readIDCard also carries its int.
             */
            private int call(int code, Parcel _data) throws RemoteException
            {
            	android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // Only readIDCard carries a result in the reply. Every other code returns 0,
                    // which the void callers ignore.
                    return code == Stub.TRANSACTION_readIDCard ? _reply.readInt() : 0;
                }
                finally
                {
                    _reply.recycle();
                    // Both parcels go back to the pool here, so a caller must not touch _data
                    // after call() returns or throws.
                    _data.recycle();
                }
            }

            private Parcel obtain()
            {
            	android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * A null listener is written as a null binder, and the Stub side turns that back into
             * null through asInterface.
             */
            private static IBinder binderOf(IInterface listener)
            {
            	return listener != null ? listener.asBinder() : null;
            }

            @Override
            public void stopReadIDCard() throws RemoteException
            {
            	call(Stub.TRANSACTION_stopReadIDCard, obtain());
            }

            @Override
            public void startReadIDCard(boolean isRepeat, ListenerDisplay display) throws RemoteException
            {
            	Parcel _data = obtain();
            	_data.writeInt(isRepeat ? 1 : 0);
            	_data.writeStrongBinder(binderOf(display));
            	call(Stub.TRANSACTION_startReadIDCard, _data);
            }

            @Override
            public int readIDCard() throws RemoteException
            {
            	return call(Stub.TRANSACTION_readIDCard, obtain());
            }

            @Override
            public void setIntervalTime(long interval_time) throws RemoteException
            {
            	Parcel _data = obtain();
            	_data.writeLong(interval_time);
            	call(Stub.TRANSACTION_setIntervalTime, _data);
            }

            @Override
            public void ReadRFIDCard(boolean isRepeat, byte mode, byte address, byte[] pswd,
            		ListenerMHFDData listener) throws RemoteException
            {
            	Parcel _data = obtain();
            	_data.writeInt(isRepeat ? 1 : 0);
            	_data.writeByte(mode);
            	_data.writeByte(address);
            	_data.writeByteArray(pswd);
            	_data.writeStrongBinder(binderOf(listener));
            	call(Stub.TRANSACTION_ReadRFIDCard, _data);
            }

            @Override
            public void setReadIdListener(ListenerDisplay listener) throws RemoteException
            {
            	Parcel _data = obtain();
            	_data.writeStrongBinder(binderOf(listener));
            	call(Stub.TRANSACTION_setReadIdListener, _data);
            }
        }
	}

	public void stopReadIDCard() throws RemoteException;

	public void startReadIDCard(boolean isRepeat, ListenerDisplay display) throws RemoteException;

	public int readIDCard() throws RemoteException;

	public void setIntervalTime(long interval_time) throws RemoteException;

	public void ReadRFIDCard(boolean isRepeat, byte mode, byte address, byte[] pswd,
			ListenerMHFDData listener) throws RemoteException;

	public void setReadIdListener(ListenerDisplay listener) throws RemoteException;
};
