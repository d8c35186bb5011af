/*
 * Binder interface for sending byte messages with an app id, reporting connection state, answering
 * a heartbeat and closing. Stub is the receiving side: onTransact checks the interface token,
 * reads arguments in a fixed order and calls the implementation. Proxy is the calling side and
 * writes the same token and arguments in the same order under the same transaction code.
 * asInterface picks between the two, so callers use IDataReceiver the same way whether the object
 * is local or in another process. Every call is synchronous.
 */
package com.valtaren.gk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataReceiver extends IInterface {
	public void sendMessage(byte[] bytes, String appId) throws RemoteException;

	public void connected(boolean isconnected) throws RemoteException;

	public boolean heartBit() throws RemoteException;

	public void close() throws RemoteException;

	public static abstract class Stub extends Binder implements IDataReceiver {

		/**
		 * Written as the interface token on each call and checked by enforceInterface, so both
		 * sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.valtaren.gk.IDataReceiver";

		/**
		 * Codes shared by Proxy and onTransact; changing one side alone would route calls to the
		 * wrong method.
		 */
		static final int TRANSACTION_sendMessage = 1;
		static final int TRANSACTION_connected = 2;
		static final int TRANSACTION_heartBit = 3;
		static final int TRANSACTION_close = 4;

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface can find it in the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the Stub itself when the binder is in this process, so calls are plain Java
		 * calls; otherwise it wraps the binder in a Proxy that marshals each call. A null binder
		 * gives null.
		 */
		public static IDataReceiver asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDataReceiver) {
				return ((IDataReceiver) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's query for the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _arg0;
				// Reads follow the Proxy's write order: the byte array, then appId.
				_arg0 = data.createByteArray();
				String _arg1 = data.readString();
				this.sendMessage(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connected: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints, and any nonzero value means true.
				_arg0 = (0 != data.readInt());
				this.connected(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_heartBit: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.heartBit();
				// The no-exception marker goes first because Proxy calls readException before
				// readInt.
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_close: {
				data.enforceInterface(DESCRIPTOR);
				this.close();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDataReceiver {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void sendMessage(byte[] bs, String appId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(bs);
					_data.writeString(appId);
					// Flags 0 make the call two-way, so transact blocks until the remote
					// onTransact has written the reply.
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data,
							_reply, 0);
					// Rethrows any exception the remote side wrote into the reply.
					_reply.readException();
				} finally {
					// Parcels come from a pool and are returned in finally, even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void connected(boolean isconnected) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt((isconnected ? 1 : 0));
					mRemote.transact(Stub.TRANSACTION_connected, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean heartBit() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_heartBit, _data, _reply,
							0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void close() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
