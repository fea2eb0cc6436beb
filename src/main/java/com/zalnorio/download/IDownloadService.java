package com.zalnorio.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DownloadService. The service runs in the app's own process, so clients get
 * the service's Stub itself from asInterface.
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
        /**
         * Must be the same string for attachInterface and queryLocalInterface, or asInterface
         * finds nothing.
         */
        private static final String DESCRIPTOR = "com.zalnorio.download.IDownloadService";

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            // Yields null for a binder whose local interface is not registered under this
            // descriptor, such as one from another process; no proxy is built.
            return (IDownloadService) obj.queryLocalInterface(DESCRIPTOR);
        }

        /**
         * The Stub is its own binder.
         */
        public IBinder asBinder() {
            return this;
        }
    }
}
