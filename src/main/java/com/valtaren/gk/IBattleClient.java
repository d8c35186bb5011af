/*
 * Carries nine calls between two processes over Binder. A caller gets an IBattleClient from
 * Stub.asInterface. Across processes this is a Proxy, which writes the interface token and the
 * arguments into a Parcel, sends them under a transaction code and reads back an exception marker
 * and any result. On the receiving side, Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the implementation and writes the reply. DESCRIPTOR, the codes and the
 * argument order are the state both sides share.
 */
package com.valtaren.gk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in AIDL form, bound by the game to reach the battle: BattleClientService
 * holds the Stub and the game calls through a Proxy, so both sides must agree on the
 * descriptor, the codes and the argument order.
 */
public interface IBattleClient extends IInterface {
	public String getPlayer() throws RemoteException;

	/**
	 * Travels as a byte array followed by two strings; Parcel marks nulls, so a null array or
	 * string arrives as null on the other side.
	 */
	public void sendMyScore(byte[] data, String roomId, String destination) throws RemoteException;

	public String getRoomID() throws RemoteException;

	public String getParticipants() throws RemoteException;

	public void submitBattleScore(String scoreInfo) throws RemoteException;

	public void updataFloatWindowScore(int currentPlayer, int opponentPlayer) throws RemoteException;

	public void registerGameInfo(String[] gameInfo) throws RemoteException;

	/**
	 * Sent as an int, 1 for true and 0 for false; the Stub reads any nonzero value as true, and
	 * disableFloatWindow uses the same encoding.
	 */
	public void setFloatWindowVisiable(boolean visiable) throws RemoteException;

	public void disableFloatWindow(boolean visiable) throws RemoteException;

	public static abstract class Stub extends Binder implements IBattleClient {

		/**
		 * Written first in every request and checked by enforceInterface, so it must equal the
		 * descriptor in the game's copy; on a mismatch the receiving side rejects the call.
		 */
		private static final String DESCRIPTOR = "com.valtaren.gk.IBattleClient";

		/**
		 * These codes are the wire contract with the game's copy of this interface.
		 */
		static final int TRANSACTION_getPlayer = 1;
		/**
		 * Codes follow declaration order from 1, the first code Binder leaves to user calls;
		 * inserting a method in the middle would shift every later code and break a peer built
		 * with the old numbering.
		 */
		static final int TRANSACTION_sendMyScore = 2;
		static final int TRANSACTION_getRoomID = 3;
		static final int TRANSACTION_getParticipants = 4;
		static final int TRANSACTION_submitBattleScore = 5;
		static final int TRANSACTION_updataFloatWindowScore = 6;
		static final int TRANSACTION_registerGameInfo = 7;
		static final int TRANSACTION_setFloatWindowVisiable = 8;
		static final int TRANSACTION_disableFloatWindow = 9;

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it; without
			// this, asInterface would wrap even an in-process Stub in a Proxy and parcel every
			// call.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Callers in the same process get the Stub itself and skip parceling. Other callers get a
		 * Proxy.
		 */
		public static IBattleClient asInterface(IBinder obj) {
			// A null binder gives null rather than a Proxy around nothing.
			if (obj == null) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check keeps a local object of another type registered under the same
			// descriptor from being cast.
			if (iin != null && iin instanceof IBattleClient) {
				return ((IBattleClient) iin);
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
			// Answers the framework's descriptor query, which carries no token, so it is handled
			// without enforceInterface.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getPlayer: {
				// Every case checks the token first and reads the arguments in exactly the order
				// the Proxy wrote them. It then calls the implementation and writes the
				// no-exception marker before any result, the order that Proxy's readException and
				// readString expect.
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getPlayer();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_sendMyScore: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _arg0 = data.createByteArray();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				this.sendMyScore(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getRoomID: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getRoomID();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getParticipants: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getParticipants();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_submitBattleScore: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.submitBattleScore(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updataFloatWindowScore: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				this.updataFloatWindowScore(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerGameInfo: {
				data.enforceInterface(DESCRIPTOR);
				String[] _arg0 = data.createStringArray();
				this.registerGameInfo(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setFloatWindowVisiable: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (0 != data.readInt());
				this.setFloatWindowVisiable(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disableFloatWindow: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (0 != data.readInt());
				this.disableFloatWindow(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder.onTransact, which serves the framework's own
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBattleClient {
			/**
			 * Every call is sent through this binder; asBinder returns it, so the Proxy stands for
			 * the remote object rather than for itself.
			 */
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

			public String getPlayer() throws RemoteException {
				return transactForString(Stub.TRANSACTION_getPlayer);
			}

			public void sendMyScore(byte[] data, String roomId, String destination) throws RemoteException {
				// Both parcels come from the pool and go back in finally, even when transact
				// throws a RemoteException because the other process has died.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					_data.writeString(roomId);
					_data.writeString(destination);
					// Flags 0 make the call synchronous: this thread waits until the Stub's method
					// has returned and the reply is filled.
					mRemote.transact(Stub.TRANSACTION_sendMyScore, _data, _reply, 0);
					// Rethrows here any exception the remote side wrote in place of the
					// no-exception marker.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getRoomID() throws RemoteException {
				return transactForString(Stub.TRANSACTION_getRoomID);
			}

			public String getParticipants() throws RemoteException {
				return transactForString(Stub.TRANSACTION_getParticipants);
			}

			public void submitBattleScore(String scoreInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(scoreInfo);
					mRemote.transact(Stub.TRANSACTION_submitBattleScore, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void updataFloatWindowScore(int currentPlayer, int opponentPlayer) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(currentPlayer);
					_data.writeInt(opponentPlayer);
					mRemote.transact(Stub.TRANSACTION_updataFloatWindowScore, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerGameInfo(String[] gameInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringArray(gameInfo);
					mRemote.transact(Stub.TRANSACTION_registerGameInfo, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setFloatWindowVisiable(boolean visiable) throws RemoteException {
				transactWithBoolean(Stub.TRANSACTION_setFloatWindowVisiable, visiable);
			}

			public void disableFloatWindow(boolean visiable) throws RemoteException {
				transactWithBoolean(Stub.TRANSACTION_disableFloatWindow, visiable);
			}

			/**
			 * Shared by the three getters that send only the token and read one string back; the
			 * string is read inside try, before the reply parcel is recycled.
			 */
			private String transactForString(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			private void transactWithBoolean(int code, boolean value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Encodes the boolean as 1 or 0, the form the Stub decodes.
					_data.writeInt((value ? 1 : 0));
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
