package com.zalnorio.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DownloadService. Clients in the same process get the service's Stub itself
 * from asInterface; other processes go through Proxy.
 */
public interface IDownloadService extends IInterface {
    public void resume(int id) throws RemoteException;

    public void pause(int id) throws RemoteException;

    public void cancel(int id) throws RemoteException;

    public DownloadingFile getItem(int id) throws RemoteException;

    public int getDownloadsSize() throws RemoteException;

    public int downloadWithContentType(String url, String contentType) throws RemoteException;

    public int downloadWithContentTypeAndListener(String url, String contentType,
            IDownloadingListener listener) throws RemoteException;

    public int downloadWithNameAndContentType(String url, String fileName, String contentType)
            throws RemoteException;

    public int downloadWithNameAndContentTypeAndListener(String url, String fileName,
            String contentType, IDownloadingListener listener) throws RemoteException;

    public int download(String url) throws RemoteException;

    public int downloadWithListener(String url, IDownloadingListener listener) throws RemoteException;

    public void clear() throws RemoteException;

    public List<DownloadingFile> getAllFile() throws RemoteException;

    public void delete(int id) throws RemoteException;

    public void setDownloadingListener(IDownloadingListener listener, int id) throws RemoteException;

    public int downloadOnNormalMode(String url, IDownloadingListener listener) throws RemoteException;

    public int downloadOnProtectedMode(String url, IDownloadingListener listener) throws RemoteException;

    public void setOnDownloadCountChangeListener(IDownloadingCountChangeListener listener)
            throws RemoteException;

    public int getActiveDownloadsCount() throws RemoteException;

    public static abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.zalnorio.download.IDownloadService";
        static final int TRANSACTION_resume = 1;
        static final int TRANSACTION_pause = 2;
        static final int TRANSACTION_cancel = 3;
        static final int TRANSACTION_getItem = 4;
        static final int TRANSACTION_getDownloadsSize = 5;
        static final int TRANSACTION_downloadWithContentType = 6;
        static final int TRANSACTION_downloadWithContentTypeAndListener = 7;
        static final int TRANSACTION_downloadWithNameAndContentType = 8;
        static final int TRANSACTION_downloadWithNameAndContentTypeAndListener = 9;
        static final int TRANSACTION_download = 10;
        static final int TRANSACTION_downloadWithListener = 11;
        static final int TRANSACTION_clear = 12;
        static final int TRANSACTION_getAllFile = 13;
        static final int TRANSACTION_delete = 14;
        static final int TRANSACTION_setDownloadingListener = 15;
        static final int TRANSACTION_downloadOnNormalMode = 16;
        static final int TRANSACTION_downloadOnProtectedMode = 17;
        static final int TRANSACTION_setOnDownloadCountChangeListener = 18;
        static final int TRANSACTION_getActiveDownloadsCount = 19;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IDownloadService)))
                return (IDownloadService) iin;

            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static IDownloadingListener readListener(Parcel data) {
            return IDownloadingListener.Stub.asInterface(data.readStrongBinder());
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_resume || code > TRANSACTION_getActiveDownloadsCount) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result;
            switch (code) {
            case TRANSACTION_resume:
                resume(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_pause:
                pause(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_cancel:
                cancel(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_getItem:
            {
                DownloadingFile downloadingFile = getItem(data.readInt());
                reply.writeNoException();
                // Same presence flag as IDownloadingListener: 0 means null.
                if (downloadingFile != null) {
                    reply.writeInt(1);
                    downloadingFile.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getDownloadsSize:
                result = getDownloadsSize();
                break;
            case TRANSACTION_downloadWithContentType:
                result = downloadWithContentType(data.readString(), data.readString());
                break;
            case TRANSACTION_downloadWithContentTypeAndListener:
                result = downloadWithContentTypeAndListener(data.readString(), data.readString(),
                        readListener(data));
                break;
            case TRANSACTION_downloadWithNameAndContentType:
                result = downloadWithNameAndContentType(data.readString(), data.readString(),
                        data.readString());
                break;
            case TRANSACTION_downloadWithNameAndContentTypeAndListener:
                result = downloadWithNameAndContentTypeAndListener(data.readString(),
                        data.readString(), data.readString(), readListener(data));
                break;
            case TRANSACTION_download:
                result = download(data.readString());
                break;
            case TRANSACTION_downloadWithListener:
                result = downloadWithListener(data.readString(), readListener(data));
                break;
            case TRANSACTION_clear:
                clear();
                reply.writeNoException();
                return true;
            case TRANSACTION_getAllFile:
            {
                List<DownloadingFile> files = getAllFile();
                reply.writeNoException();
                reply.writeTypedList(files);
                return true;
            }
            case TRANSACTION_delete:
                delete(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_setDownloadingListener:
            {
                IDownloadingListener listener = readListener(data);
                setDownloadingListener(listener, data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadOnNormalMode:
                result = downloadOnNormalMode(data.readString(), readListener(data));
                break;
            case TRANSACTION_downloadOnProtectedMode:
                result = downloadOnProtectedMode(data.readString(), readListener(data));
                break;
            case TRANSACTION_setOnDownloadCountChangeListener:
                setOnDownloadCountChangeListener(IDownloadingCountChangeListener.Stub
                        .asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            default:
                result = getActiveDownloadsCount();
                break;
            }
            // Every case that breaks out of the switch answers a single int.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IDownloadService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static IBinder binderOf(IInterface listener) {
                return listener != null ? listener.asBinder() : null;
            }

            // Sends data, recycles it and returns the reply with its exception already rethrown.
            // The caller reads the answer and recycles the reply.
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                boolean done = false;
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    done = true;
                    return reply;
                } finally {
                    data.recycle();
                    if (!done) {
                        reply.recycle();
                    }
                }
            }

            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private void callWithId(int code, int id) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(id);
                callVoid(code, data);
            }

            public void resume(int id) throws RemoteException {
                callWithId(TRANSACTION_resume, id);
            }

            public void pause(int id) throws RemoteException {
                callWithId(TRANSACTION_pause, id);
            }

            public void cancel(int id) throws RemoteException {
                callWithId(TRANSACTION_cancel, id);
            }

            public DownloadingFile getItem(int id) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(id);
                Parcel reply = call(TRANSACTION_getItem, data);
                try {
                    return reply.readInt() != 0 ? DownloadingFile.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            public int getDownloadsSize() throws RemoteException {
                return callInt(TRANSACTION_getDownloadsSize, obtain());
            }

            public int downloadWithContentType(String url, String contentType)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeString(url);
                data.writeString(contentType);
                return callInt(TRANSACTION_downloadWithContentType, data);
            }

            public int downloadWithContentTypeAndListener(String url, String contentType,
                    IDownloadingListener listener) throws RemoteException {
                Parcel data = obtain();
                data.writeString(url);
                data.writeString(contentType);
                data.writeStrongBinder(binderOf(listener));
                return callInt(TRANSACTION_downloadWithContentTypeAndListener, data);
            }

            public int downloadWithNameAndContentType(String url, String fileName,
                    String contentType) throws RemoteException {
                Parcel data = obtain();
                data.writeString(url);
                data.writeString(fileName);
                data.writeString(contentType);
                return callInt(TRANSACTION_downloadWithNameAndContentType, data);
            }

            public int downloadWithNameAndContentTypeAndListener(String url, String fileName,
                    String contentType, IDownloadingListener listener) throws RemoteException {
                Parcel data = obtain();
                data.writeString(url);
                data.writeString(fileName);
                data.writeString(contentType);
                data.writeStrongBinder(binderOf(listener));
                return callInt(TRANSACTION_downloadWithNameAndContentTypeAndListener, data);
            }

            public int download(String url) throws RemoteException {
                Parcel data = obtain();
                data.writeString(url);
                return callInt(TRANSACTION_download, data);
            }

            private int downloadWithListener(int code, String url, IDownloadingListener listener)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeString(url);
                data.writeStrongBinder(binderOf(listener));
                return callInt(code, data);
            }

            public int downloadWithListener(String url, IDownloadingListener listener)
                    throws RemoteException {
                return downloadWithListener(TRANSACTION_downloadWithListener, url, listener);
            }

            public void clear() throws RemoteException {
                callVoid(TRANSACTION_clear, obtain());
            }

            public List<DownloadingFile> getAllFile() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAllFile, obtain());
                try {
                    return reply.createTypedArrayList(DownloadingFile.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            public void delete(int id) throws RemoteException {
                callWithId(TRANSACTION_delete, id);
            }

            public void setDownloadingListener(IDownloadingListener listener, int id)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(binderOf(listener));
                data.writeInt(id);
                callVoid(TRANSACTION_setDownloadingListener, data);
            }

            public int downloadOnNormalMode(String url, IDownloadingListener listener)
                    throws RemoteException {
                return downloadWithListener(TRANSACTION_downloadOnNormalMode, url, listener);
            }

            public int downloadOnProtectedMode(String url, IDownloadingListener listener)
                    throws RemoteException {
                return downloadWithListener(TRANSACTION_downloadOnProtectedMode, url, listener);
            }

            public void setOnDownloadCountChangeListener(IDownloadingCountChangeListener listener)
                    throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(binderOf(listener));
                callVoid(TRANSACTION_setOnDownloadCountChangeListener, data);
            }

            public int getActiveDownloadsCount() throws RemoteException {
                return callInt(TRANSACTION_getActiveDownloadsCount, obtain());
            }
        }
    }
}
