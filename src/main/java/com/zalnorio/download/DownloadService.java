/*
 * Runs a sticky, bound Android service that keeps a saved list of downloads, turns each one into a
 * NetFileTask held in a map keyed by download id, and runs at most simultaneousDownloads of them
 * at once. Clients use the binder to add, pause, resume, cancel, delete and clear downloads. Each
 * change is saved through DownloadingFileProvider and pushed to that id's listener. Task callbacks
 * for start, progress, success and failure update the entry, free its slot in
 * currentDownloadsCount and call nextDownload, which starts waiting tasks. The concurrency,
 * notification, vibration and storage-root settings are read from shared preferences and re-read
 * whenever they change.
 */
package com.zalnorio.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FileWriter;
import com.zalnorio.utils.Storage;
import com.zalnorio.views.Home;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elrilor.io.NetFileTask;
import com.elrilor.io.NetTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class DownloadService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Absolute path of the current storage folder. It is set in onCreate and on every preference
     * change, and innerDownload uses it as the parent path of each new entry.
     */
    public static String ROOT;
    /**
     * Holds both waiting and running tasks, keyed by download id. An entry lives from
     * addDownloadingFile until success, failure, pause, cancel or the out-of-space check removes
     * it. resume and pause look at whether an id is present here to decide whether to act.
     */
    private SparseArray<NetFileTask> fileQueriesSparseArray;
    /**
     * Keyed by download id. A value may be null when the download was started without a listener,
     * and notifyClients skips those.
     */
    private SparseArray<IDownloadingListener> listenersSparseArray;
    private DownloadingFileProvider downloadingFileProvider;
    /**
     * A single listener. Setting a new one replaces the old one. It is told the new value each
     * time nextDownload or decrimentCurrentDownloadsCount changes currentDownloadsCount.
     */
    private IDownloadingCountChangeListener countChangeListener;

    /**
     * Loaded from the provider in initDownloads. New entries are inserted at index 0, and
     * findDownloadingFileById searches this list in order.
     */
    private List<DownloadingFile> downloads;

    private Vibrator vibrator;
    private boolean isNotificationsOptionSet;
    private boolean isVidrateOptionSet;

    private SharedPreferences prefs;
    private int simultaneousDownloads;
    /**
     * Counts tasks that were handed to an executor and have not yet finished, failed, paused or
     * been canceled. nextDownload compares it with simultaneousDownloads before starting another
     * task.
     */
    private int currentDownloadsCount = 0;
    /**
     * Hold -1 until the first notification or vibration. After that each stores the time of the
     * most recent one, and its own throttle reads it.
     */
    private long lastNotificationTime = -1;
    private long lastVibrationTime = -1;

    private NotificationManager mNotificationManager;
    /**
     * Rebuilt by addDownloadingFile and by the success and failure callbacks. Only those callbacks
     * post it.
     */
    private Notification notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it recreates it, and onCreate then reloads the saved
        // downloads through initDownloads.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Set here, before any binder call can reach innerDownload, which reads ROOT.
        ROOT = Storage.getCurrentStorageFolder(getApplicationContext()).getAbsolutePath();

        fileQueriesSparseArray = new SparseArray<NetFileTask>();
        listenersSparseArray = new SparseArray<IDownloadingListener>();
        downloadingFileProvider = new DownloadingFileProvider(getApplicationContext());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // onSharedPreferenceChanged re-reads these same keys with the same defaults, so the
        // defaults must be kept in step in both places.
        prefs = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);

        prefs.registerOnSharedPreferenceChangeListener(this);

        isVidrateOptionSet = prefs.getBoolean("vibrate", true);
        isNotificationsOptionSet = prefs.getBoolean("notifications", false);
        simultaneousDownloads = prefs.getInt("simultaneousDownloads", 4);

        // Runs after the preferences are read, because the nextDownload calls inside it depend on
        // simultaneousDownloads.
        initDownloads();

    }


    /**
     * Replaces the in-memory list with the saved one and builds a task for each DOWNLOADING or
     * PENDING entry. Entries with any other status stay in the list without a task until a resume
     * call.
     */
    public void initDownloads() {
        downloads = downloadingFileProvider.getAllDownloadingFiles();
        // Reset because no task runs yet. Each addDownloadingFile call below reaches nextDownload,
        // which counts up from here.
        currentDownloadsCount = 0;

        // Restart files that were downloading first, then the queued ones
        for (final DownloadingFile downloadingFile : downloads) {
            // DOWNLOADING entries are added before PENDING ones. SparseArray iterates in
            // key order, not insertion order, so this loop alone does not decide which task starts
            // first.
            if (downloadingFile.getStatus() == DownloadingFile.DOWNLOADING) {
                addDownloadingFile(downloadingFile);
            }
        }

        for (final DownloadingFile downloadingFile : downloads) {
            if (downloadingFile.getStatus() == DownloadingFile.PENDING) {
                addDownloadingFile(downloadingFile);
            }
        }
    }


    /**
     * Prepares the target file, the notification and a NetFileTask with its callbacks for one
     * entry, then puts the task in the map. The task starts at once only if nextDownload finds a
     * free slot. Otherwise it waits for a later nextDownload call, made when another task frees
     * its slot.
     */
    private void addDownloadingFile(final DownloadingFile downloadingFile) {


        // An IOException here is only logged. The task still receives this File.
        File file = new File(downloadingFile.getParentPath() + "/" + downloadingFile.getFileName());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Shared by the in-progress and failure notifications. The success callback later adds a
        // "destination" extra to this same intent object.
        final Intent notificationIntent = new Intent(getApplicationContext(), Home.class);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


        notificationIntent.putExtra("show_downloads", true);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this intent with
        // request code 0, so only the newest one stays valid.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        // Only built here. Nothing is posted until the success or failure callback calls notify.
        notification = builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_download_media_center)
                .setTicker(getApplicationContext().getResources().getString(R.string.download_service_notification_downloading))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(downloadingFile.getName())
                .setContentText(getApplicationContext().getResources().getString(R.string.download_service_notification_downloading))
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        final NetFileTask task = new NetFileTask(file, new NetTask.OnProcessListener() {
            @Override
            public void onSuccess(Object response) {
                // Compares the file on disk with the length recorded in onStart. For example,
                // 900,000 bytes on disk against a recorded 1,000,000 goes to onFailure, and the
                // entry is saved as FAILED.
                File file = new File(downloadingFile.getParentPath() + "/" + downloadingFile.getFileName());
                if (file.length() < downloadingFile.getLength()) {
                    onFailure(new Exception("file not completed"));
                } else {

                    SharedPreferences.Editor editor = prefs.edit();
                    // Writes the constant 1, not a running total, so this key only records that at
                    // least one download has completed.
                    editor.putInt("DOWNLOADS_COUNT_PREFS_NAME", 1);
                    editor.commit();


                    // Kept in a try so that a tracker error does not stop the completion steps
                    // below.
                    try {
                        DMApplication application = (DMApplication) getApplication();
                        Tracker mTracker = application.getTracker();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("downloads")
                                .setAction("download_completed")
                                .setLabel(downloadingFile.getType())
                                .build());

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    downloadingFile.setStatus(DownloadingFile.COMPLETED);
                    downloadingFile.setProgress(100);

                    String downloadedPath = downloadingFile.getParentPath() + File.separator + downloadingFile.getFileName();

                    // Hands the downloaded file to FileWriter. A null result goes to onFailure,
                    // which overwrites the in-memory COMPLETED status with FAILED and saves it.
                    FFile newFile = FileWriter.write(DownloadService.this, downloadingFile.getName(), downloadedPath, downloadingFile.getType(), true, -1);
                    if (newFile == null) {
                        onFailure(new Exception("unknown file type " + downloadingFile.getType()));
                        return;
                    }

                    // From here the entry's url holds the written file's full path and parentPath
                    // holds the FFile's string form.
                    downloadingFile.setUrl(newFile.getFullPath());
                    downloadingFile.setParentPath(newFile.toString());

                    downloadingFileProvider.update(downloadingFile);

                    // Removing the task and freeing its slot before nextDownload lets a waiting
                    // task take that slot at once.
                    fileQueriesSparseArray.remove(downloadingFile.getId());
                    decrimentCurrentDownloadsCount();

                    nextDownload();

                    notifyClients(downloadingFile);

                    if (canShowNotification()) {
                        // Request code 99 differs from the 0 used in addDownloadingFile, so this
                        // PendingIntent, which carries the destination extra, is kept apart from
                        // the in-progress one.
                        notificationIntent.putExtra("destination", 1);

                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 99, notificationIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);


                        notification = builder.setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.ic_stat_download_media_center)
                                .setTicker(getApplicationContext().getResources().getString(R.string.download_service_notification_downloading))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(downloadingFile.getName())
                                .setContentText(getApplicationContext().getResources().getString(R.string.download_service_notification_complete))
                                .build();

                        // The notification id is the download id, so this replaces any earlier
                        // notification for the same download, and pause, cancel and delete can
                        // remove it by that id.
                        mNotificationManager.notify(downloadingFile.getId(), notification);
                        lastNotificationTime = System.currentTimeMillis();
                    }

                    if (canVibrate()) {
                        vibrator.vibrate(500);
                        lastVibrationTime = System.currentTimeMillis();
                    }

                    // A broadcast with only the action "addSuccessfulDownload" and no extras.
                    Intent intent = new Intent();
                    intent.setAction("addSuccessfulDownload");
                    DownloadService.this.sendBroadcast(intent);

                }
            }

            @Override
            public void onFailure(Throwable e) {
                // FAILED is saved before anything else. clear later deletes the partial file for
                // FAILED and CANCELED entries.
                downloadingFile.setStatus(DownloadingFile.FAILED);
                downloadingFileProvider.update(downloadingFile);

                if (canShowNotification()) {
                    // Reuses the PendingIntent from addDownloadingFile, which carries only
                    // show_downloads.
                    notification = builder.setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_stat_download_media_center)
                            .setTicker(getApplicationContext().getResources().getString(R.string.download_service_notification_downloading))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(downloadingFile.getName())
                            .setContentText(getApplicationContext().getResources().getString(R.string.download_service_notification_failed))
                            .build();
                    mNotificationManager.notify(downloadingFile.getId(), notification);
                    lastNotificationTime = System.currentTimeMillis();
                }

                if (canVibrate()) {
                    vibrator.vibrate(500);
                    lastVibrationTime = System.currentTimeMillis();
                }

                fileQueriesSparseArray.remove(downloadingFile.getId());
                decrimentCurrentDownloadsCount();

                nextDownload();

                notifyClients(downloadingFile);

                try {
                    DMApplication application = (DMApplication) getApplication();
                    Tracker mTracker = application.getTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("downloads")
                            .setAction("download_failed")
                            .setLabel(e.getMessage())
                            .setValue((long) (downloadingFile.getProgress() / 100.0))
                            .build());

                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                e.printStackTrace();
            }
        });

        task.setOnStartListener(new NetTask.OnStartListener() {

            @Override
            public void onStart() {
                // Total bytes divided by 1,048,576. For example, 5,242,880 bytes gives 5.0, which
                // the "%,2f" format below turns into "5.000000".
                float sizeInMb = (float) task.getTotalLength() / (1024 * 1024);

                DMApplication application = (DMApplication) getApplication();

                Tracker mTracker = application.getTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("downloads")
                        .setAction("download_start")
                        .setLabel("" + String.format("%,2f", sizeInMb))
                        .build());


                // DOWNLOADING is saved before the space check. When space runs short, the branch
                // below replaces it with PAUSED.
                downloadingFile.setStatus(DownloadingFile.DOWNLOADING);
                downloadingFileProvider.update(downloadingFile);

                if (null == downloadingFile.getType()) {
                    // The type comes from the response Content-Type header only when the caller
                    // gave none.
                    downloadingFile.setType(task.getEntity().getContentType().getValue());
                }

                downloadingFile.setLength((int) task.getTotalLength());

                // Not enough free space: pause the download
                if (task.getTotalLength() > Storage.getFreeSpace(Storage.getCurrentStorageFolder(DownloadService.this))) {
                    Toast a = Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.file_manager_archive_notenoughspace),
                            Toast.LENGTH_LONG);
                    a.show();
                    a.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    a.setDuration(3000);
                    task.cancel(true);
                    // PAUSED is the same state pause sets, so the user can resume the entry
                    // later. The map entry is removed so that resume's null check allows it.
                    downloadingFile.setStatus(DownloadingFile.PAUSED);
                    downloadingFileProvider.update(downloadingFile);
                    fileQueriesSparseArray.get(downloadingFile.getId()).cancel(true);
                    if (isNotificationsOptionSet) {
                        mNotificationManager.cancel(downloadingFile.getId());
                    }
                    fileQueriesSparseArray.remove(downloadingFile.getId());

                    decrimentCurrentDownloadsCount();

                    nextDownload();

                    notifyClients(downloadingFile);
                }
            }

        });

        task.setOnProgressListener(new NetTask.OnProgressListener() {

            @Override
            public void onProgress(int p) {
                // Each progress value is stored and sent to the listener straight away.
                downloadingFile.setProgress(p);
                notifyClients(downloadingFile);
            }
        });

        // Left empty. The bookkeeping for a canceled task is done by its callers: pause, cancel
        // and the out-of-space branch.
        task.setOnCancelListener(new NetTask.OnCancelListener() {

            @Override
            public void onCancel() {
            }
        });

        // Put in the map before nextDownload so that the loop there can find and start this task.
        fileQueriesSparseArray.put(downloadingFile.getId(), task);

        nextDownload();
        notifyClients(downloadingFile);

    }

    /**
     * The first notification is always allowed. After that, another is allowed only once 300,000
     * ms have passed since the last one. For example, a second download ending 60 s after a posted
     * notification posts nothing.
     */
    private boolean canShowNotification() {
        // 300 * 1000 ms is five minutes.
        return isNotificationsOptionSet && (lastNotificationTime == -1 || System.currentTimeMillis() - lastNotificationTime >= 300 * 1000);
    }

    /**
     * Uses the same five-minute throttle as canShowNotification, but with its own timestamp and
     * the vibrate setting.
     */
    private boolean canVibrate() {
        return isVidrateOptionSet && (lastVibrationTime == -1 || System.currentTimeMillis() - lastVibrationTime >= 300 * 1000);
    }

    /**
     * Not reached from the binder, whose own cancel sets CANCELED. This method neither updates the
     * provider nor removes the map entry.
     */
    private void cancel(final DownloadingFile downloadingFile, NetFileTask netFileTask) {
        netFileTask.cancel(true);
        downloadingFile.setStatus(DownloadingFile.WIFI_ONLY);
        decrimentCurrentDownloadsCount();
        nextDownload();
    }

    @SuppressLint("NewApi")
    protected void nextDownload() {
        for (int i = 0; i < fileQueriesSparseArray.size(); i++) {
            int id = fileQueriesSparseArray.keyAt(i);
            // Checked before each task, so the limit holds even when several tasks are waiting.
            if (currentDownloadsCount >= simultaneousDownloads) {
                break;
            }
            try {
                NetFileTask netFileTask = fileQueriesSparseArray.get(id);
                if (netFileTask != null) {
                    // On API 11 and above, the thread-pool executor lets tasks run in parallel.
                    // Older versions fall back to execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        netFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpGet(findDownloadingFileById(id).getUrl()));
                    } else {
                        netFileTask.execute(new HttpGet(findDownloadingFileById(id).getUrl()));
                    }

                    // Reached only when the execute call returned. An AsyncTask can run only once,
                    // and executing a task that is running or finished throws
                    // IllegalStateException. The catch below absorbs that before the increment, so
                    // those tasks take no new slot.
                    currentDownloadsCount++;
                    if (countChangeListener != null) {
                        try {
                            countChangeListener.onCountChange(currentDownloadsCount);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * The binder interface returned from onBind. Every client operation passes through these
     * methods.
     */
    private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {
        @Override
        public void resume(final int id) throws RemoteException {
            // Acts only when no task exists for the id, so a download that is already waiting or
            // running is left alone. The entry is made PENDING and given a new task.
            if (fileQueriesSparseArray.get(id) == null) {
                DownloadingFile downloadingFile = findDownloadingFileById(id);
                if (downloadingFile != null) {
                    downloadingFile.setStatus(DownloadingFile.PENDING);
                    downloadingFileProvider.update(downloadingFile);
                    addDownloadingFile(downloadingFile);
                    notifyClients(downloadingFile);

                    DMApplication application = (DMApplication) getApplication();
                    Tracker mTracker = application.getTracker();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("downloads")
                            .setAction("download_resume")
                            .setLabel("download_resume")
                            .build());
                }
            }
        }

        @Override
        public void pause(final int id) throws RemoteException {

            // Acts only on a download that still has a task, whether waiting or running.
            if (fileQueriesSparseArray.get(id) != null) {
                DownloadingFile downloadingFile = findDownloadingFileById(id);
                downloadingFile.setStatus(DownloadingFile.PAUSED);
                downloadingFileProvider.update(downloadingFile);

                // AsyncTask.Status.PENDING means execute was never called, so that task never took
                // a slot.
                boolean started = fileQueriesSparseArray.get(id).getStatus() != AsyncTask.Status.PENDING;
                fileQueriesSparseArray.get(id).cancel(true);
                if (isNotificationsOptionSet) {

                    mNotificationManager.cancel(id);
                }


                fileQueriesSparseArray.remove(id);

                if (started) {
                    decrimentCurrentDownloadsCount();
                }

                nextDownload();

                notifyClients(downloadingFile);

                DMApplication application = (DMApplication) getApplication();
                Tracker mTracker = application.getTracker();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("downloads")
                        .setAction("download_pause")
                        .setLabel("download_paused")
                        .build());

            }
        }

        @Override
        public void cancel(final int id) throws RemoteException {
            // Works from the list entry, so an entry that has no task is still marked CANCELED.
            DownloadingFile downloadingFile = findDownloadingFileById(id);
            if (downloadingFile != null) {
                // CANCELED is saved and reported even if no task exists. notifyClients also fires
                // onDownloadingFileCancelled for this status.
                downloadingFile.setStatus(DownloadingFile.CANCELED);
                downloadingFileProvider.update(downloadingFile);
                boolean started = fileQueriesSparseArray.get(id) != null && fileQueriesSparseArray.get(id).getStatus() != AsyncTask.Status.PENDING;
                if (fileQueriesSparseArray.get(id) != null) {

                    fileQueriesSparseArray.get(id).cancel(true);
                }
                if (isNotificationsOptionSet) {

                    mNotificationManager.cancel(id);
                }


                fileQueriesSparseArray.remove(id);

                // Only a task that was started holds a slot.
                if (started) {
                    decrimentCurrentDownloadsCount();
                }

                nextDownload();

                notifyClients(downloadingFile);

                DMApplication application = (DMApplication) getApplication();
                Tracker mTracker = application.getTracker();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("downloads")
                        .setAction("download_cancel")
                        .setLabel("download_cancel")
                        .build());

            }
        }

        @Override
        public DownloadingFile getItem(int id) throws RemoteException {
            return findDownloadingFileById(id);
        }

        @Override
        public int getDownloadsSize() throws RemoteException {

            // Counts every entry in the list, including finished, failed and canceled ones.
            return downloads.size();

        }

        @Override
        public int downloadWithContentType(String targetUrl, String contentType) throws RemoteException {
            DownloadingFile downloadingFile = new DownloadingFile();
            downloadingFile.setType(contentType);

            return innerDownload(targetUrl, downloadingFile, null);
        }

        @Override
        public int downloadWithContentTypeAndListener(String targetUrl, String contentType,
                                                      IDownloadingListener downloadingListener) throws RemoteException {
            DownloadingFile downloadingFile = new DownloadingFile();
            downloadingFile.setType(contentType);

            return innerDownload(targetUrl, downloadingFile, downloadingListener);
        }

        @Override
        public int downloadWithNameAndContentType(String targetUrl, String fileName, String contentType)
                throws RemoteException {
            DownloadingFile downloadingFile = new DownloadingFile();
            downloadingFile.setName(fileName);
            downloadingFile.setType(contentType);
            downloadingFileProvider.update(downloadingFile);

            return innerDownload(targetUrl, downloadingFile, null);

        }

        @Override
        public int downloadWithNameAndContentTypeAndListener(String targetUrl, String fileName,
                                                             String contentType, IDownloadingListener downloadingListener) throws RemoteException {
            DownloadingFile downloadingFile = new DownloadingFile();
            downloadingFile.setName(fileName);
            downloadingFile.setType(contentType);
            downloadingFileProvider.update(downloadingFile);

            return innerDownload(targetUrl, downloadingFile, downloadingListener);

        }

        @Override
        public int download(String targetUrl) throws RemoteException {
            return innerDownload(targetUrl, new DownloadingFile(), null);
        }

        @Override
        public int downloadWithListener(String targetUrl, IDownloadingListener downloadingListener)
                throws RemoteException {
            return innerDownload(targetUrl, new DownloadingFile(), downloadingListener);
        }

        // Sets the url, takes the name from the URL when none is given, and inserts the entry to
        // get its id. It then names the file with that id, sets the parent to ROOT, saves again,
        // puts the entry first in the list and queues its task. For example, ".../a%20b.mp4?x=1"
        // with id 12 gives the name "a b.mp4" and the file "12" followed by SUFFIX under ROOT.
        private int innerDownload(String targetUrl, DownloadingFile downloadingFile, IDownloadingListener downloadingListener) {
            downloadingFile.setUrl(targetUrl);
            if (null == downloadingFile.getName()) {
                downloadingFile.setName(getFileNameFromUrl(targetUrl));
            }
            // The provider returns a long row id, which is cast to int. The id must be known
            // before setFileName can build the file name.
            int id = (int) downloadingFileProvider.putDownloadingFile(downloadingFile);
            downloadingFile.setId(id);
            downloadingFile.setFileName(id + DownloadingFile.SUFFIX);
            downloadingFile.setParentPath(ROOT);
            downloadingFileProvider.update(downloadingFile);

            downloads.add(0, downloadingFile);

            addDownloadingFile(downloadingFile);
            // addDownloadingFile's own notifyClients runs before this put, so unless a listener
            // was already stored for this id, the caller's listener first hears of the next
            // change.
            listenersSparseArray.put(id, downloadingListener);
            return id;
        }

        @Override
        public void clear() {
            // Partial files are deleted only for CANCELED and FAILED entries. COMPLETED entries
            // leave the list, but their files stay on disk.
            List<DownloadingFile> downloadingFilesToRemove = new ArrayList<DownloadingFile>();
            // Only COMPLETED, FAILED and CANCELED entries leave the provider and the in-memory list.
            downloadingFileProvider.clear();
            for (int i = 0; i < downloads.size(); i++) {
                DownloadingFile downloadingFile = downloads.get(i);

                int status = downloadingFile.getStatus();
                if ((status == DownloadingFile.CANCELED) || (status == DownloadingFile.FAILED)) {

                    final File file = new File(downloadingFile.getParentPath() + "/" + downloadingFile.getFileName());

                    if (file.exists()) {
                        file.delete();
                    }

                    downloadingFilesToRemove.add(downloadingFile);
                    continue;
                }
                if (status == DownloadingFile.COMPLETED) {
                    downloadingFilesToRemove.add(downloadingFile);
                }
            }
            // Removed after the loop, so the indexed loop never runs over a list that is changing.
            downloads.removeAll(downloadingFilesToRemove);

        }

        @Override
        public List<DownloadingFile> getAllFile() throws RemoteException {
            return downloads;
        }

        @Override
        public void delete(int id) throws RemoteException {
            // A queued or running download stops first, so its task leaves the map and a started
            // one frees its slot.
            if (fileQueriesSparseArray.get(id) != null) {
                // This is the binder's cancel, not the private one. Listeners therefore get the
                // CANCELED updates before the entry is deleted.
                cancel(id);
            }
            downloadingFileProvider.deleteDownloadingFileById(id);
            // When no entry matches, remove receives null and leaves the list unchanged.
            downloads.remove(findDownloadingFileById(id));
            if (isNotificationsOptionSet) {

                mNotificationManager.cancel(id);
            }
        }

        @Override
        public void setDownloadingListener(IDownloadingListener downloadingListener, int id) throws RemoteException {
            // Replaces any listener already stored for this id.
            listenersSparseArray.put(id, downloadingListener);
        }

        @Override
        public int downloadOnNormalMode(String targetUrl, IDownloadingListener downloadingListener) throws RemoteException {
            return innerDownload(targetUrl, new DownloadingFile(), downloadingListener);

        }

        @Override
        public int downloadOnProtectedMode(String targetUrl, IDownloadingListener downloadingListener) throws RemoteException {
            return innerDownload(targetUrl, new DownloadingFile(), downloadingListener);

        }

        @Override
        public void setOnDownloadCountChangeListener(IDownloadingCountChangeListener countChangeListener) throws RemoteException {
            // Replaces any previous count listener.
            DownloadService.this.countChangeListener = countChangeListener;
        }

        @Override
        public int getActiveDownloadsCount() throws RemoteException {
            return currentDownloadsCount;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static String getFileNameFromUrl(String url) {
        int index = url.lastIndexOf('/') + 1;
        String fileName = url.substring(index);
        if (fileName.contains("?")) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }

        try {
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return fileName;

    }

    /**
     * Linear search of the in-memory list. Returns the first entry with a matching id, or null
     * when there is none.
     */
    private DownloadingFile findDownloadingFileById(int id) {
        for (DownloadingFile downloadingFile : downloads) {
            if (downloadingFile.getId() == id) {
                return downloadingFile;
            }
        }
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // Re-reads every key whatever key changed. A new limit applies only from the next
        // nextDownload call, and tasks that are already running keep going when the limit is
        // lowered.
        simultaneousDownloads = prefs.getInt("simultaneousDownloads", 4);
        isVidrateOptionSet = prefs.getBoolean("vibrate", true);
        isNotificationsOptionSet = prefs.getBoolean("notifications", false);

        // Only downloads added later use the new root. Existing entries keep the parent path
        // stored with them.
        ROOT = Storage.getCurrentStorageFolder(getApplicationContext()).getAbsolutePath();

    }

    /**
     * Sends the entry to its id's listener, if one exists. A RemoteException from the client is
     * logged and not passed on.
     */
    private void notifyClients(DownloadingFile downloadingFile) {
        IDownloadingListener downloadingListener = listenersSparseArray.get(downloadingFile.getId());
        if (downloadingListener != null) {
            try {
                downloadingListener.onValuesChange(downloadingFile);

                // onValuesChange is always sent first. The cancel callback follows only for
                // CANCELED.
                if (downloadingFile.getStatus() == DownloadingFile.CANCELED) {
                    downloadingListener.onDownloadingFileCancelled(downloadingFile);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the device reports mobile network info and that network is connected or
     * connecting.
     */
    public static boolean isInMobileNetwork(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (networkInfo != null) {
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    /**
     * The guard keeps the count at zero or above. The count listener is still notified when the
     * count is already zero and does not change.
     */
    private void decrimentCurrentDownloadsCount() {
        if (currentDownloadsCount > 0) {
            currentDownloadsCount--;
        }
        if (countChangeListener != null) {
            try {
                countChangeListener.onCountChange(currentDownloadsCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
