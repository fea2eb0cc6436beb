/*
 * Defines a two-callback Binder interface that passes a DownloadingFile, possibly null, to a
 * listener in this or another process: one call reports changed values and the other a
 * cancellation. Proxy serializes the file behind a one-int presence flag and sends transaction 1
 * or 2. Stub.onTransact checks the interface token, rebuilds the file through
 * DownloadingFile.CREATOR and calls the matching abstract method on the subclass. asInterface
 * picks the local Stub when the binder is in-process and a Proxy otherwise, so callers use the
 * same interface either way.
 */
package com.zalnorio.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadingListener extends IInterface {
	public void onValuesChange(DownloadingFile file) throws RemoteException;

	public void onDownloadingFileCancelled(DownloadingFile file) throws RemoteException;
	
	public static abstract class Stub extends Binder implements
			IDownloadingListener {
		private static final String DESCRIPTOR = "com.zalnorio.download.IDownloadingListener";
		/**
		 * Proxy and Stub dispatch on these numbers, so changing the value on one side alone sends
		 * calls to the wrong callback or to the default branch.
		 */
		static final int TRANSACTION_onValuesChange = 1;
		static final int TRANSACTION_onDownloadingFileCancelled = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, an in-process binder yields the Stub itself without parceling,
		 * and any other binder is wrapped in a new Proxy.
		 */
		public static IDownloadingListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof IDownloadingListener)))
				return (IDownloadingListener) iin;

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
			case TRANSACTION_onValuesChange:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadingFile downloadingFile;
				// A leading 0 means the sender passed null and nothing else follows. Any other
				// value means a DownloadingFile follows, read by CREATOR in the same field order
				// its writeToParcel used.
				if (data.readInt() != 0) {
					downloadingFile = DownloadingFile.CREATOR.createFromParcel(data);
				} else {
					downloadingFile = null;
				}

				onValuesChange(downloadingFile);

				reply.writeNoException();

				return true;
			}
			// Same wire format as TRANSACTION_onValuesChange; only the callback invoked differs.
			case TRANSACTION_onDownloadingFileCancelled:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadingFile downloadingFile;
				if (data.readInt() != 0) {
					downloadingFile = DownloadingFile.CREATOR.createFromParcel(data);
				} else {
					downloadingFile = null;
				}

				onDownloadingFileCancelled(downloadingFile);

				reply.writeNoException();

				return true;
			}
			}

		}

		private static class Proxy implements
				IDownloadingListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.zalnorio.download.IDownloadingListener";
			}

			public void onValuesChange(DownloadingFile downloadingFile)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data
							.writeInterfaceToken("com.zalnorio.download.IDownloadingListener");
					// Writes 1 and then the file's fields, or only 0 for null, matching what
					// onTransact reads; for null the parcel holds just the token and a single int
					// 0.
					if (downloadingFile != null) {
						_data.writeInt(1);

						downloadingFile.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
				}
					// Flags 0 make the call two-way, so transact waits for the reply and
					// readException can rethrow a failure raised in the remote listener.
					this.mRemote.transact(TRANSACTION_onValuesChange, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public void onDownloadingFileCancelled(DownloadingFile downloadingFile)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data
							.writeInterfaceToken("com.zalnorio.download.IDownloadingListener");
					if (downloadingFile != null) {
						_data.writeInt(1);

						downloadingFile.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_onDownloadingFileCancelled, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
