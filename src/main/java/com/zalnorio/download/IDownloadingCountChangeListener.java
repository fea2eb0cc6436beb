/*
 * Carries a single integer count across a Binder boundary to a listener that may live in this
 * process or another. Stub is the receiving side: a subclass implements onCountChange, and
 * asInterface gives callers either that local object or a Proxy wrapping a remote IBinder. Proxy
 * writes the interface token and the count into a parcel and sends transaction 1. Stub.onTransact
 * checks the token, reads the count back in the same order and calls onCountChange.
 */
package com.zalnorio.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadingCountChangeListener extends IInterface {
	public void onCountChange(int count) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IDownloadingCountChangeListener {
		/**
		 * Both sides must use this exact string, because the proxy writes it as the token and
		 * enforceInterface on the receiving side rejects a parcel whose token differs.
		 */
		private static final String DESCRIPTOR = "com.zalnorio.download.IDownloadingCountChangeListener";
		static final int TRANSACTION_onCountChange = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * When the binder belongs to this process, queryLocalInterface returns the Stub itself, so
		 * calls run directly without parceling; otherwise a Proxy is built around the binder. A
		 * null binder gives null.
		 */
		public static IDownloadingCountChangeListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof IDownloadingCountChangeListener)))
				return (IDownloadingCountChangeListener) iin;

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// No body here: control leaves the switch and the shared code below handles it.
			case TRANSACTION_onCountChange:
			}
			data.enforceInterface(DESCRIPTOR);
			int c = data.readInt();

			onCountChange(c);

			reply.writeNoException();

			return true;
		}

		private static class Proxy implements
				IDownloadingCountChangeListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.zalnorio.download.IDownloadingCountChangeListener";
			}

			public void onCountChange(int c) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data
							.writeInterfaceToken("com.zalnorio.download.IDownloadingCountChangeListener");
					_data.writeInt(c);

					this.mRemote.transact(TRANSACTION_onCountChange, _data, _reply, 0);
					// Reads the status header the stub wrote after onCountChange returned; if the
					// remote call failed instead, the exception is raised here in the caller.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
