/*
 * Downloads urls on a fixed thread pool sized from the configuration, keeping one record per url
 * in `files` and the live Task per url in `tasks`. `start` queues a Task, and each Task locks its
 * record, so a new task for the same url runs only after an earlier one has left `download`.
 * `download` repeats `attempt`, retrying only network-denied or timeout failures, up to
 * `retryDownloadTimes`. `stop` sets the task's paused flag and disconnects its connection, so the
 * worker stops and reports paused. Every status change sets the record's status on the calling
 * thread, then posts the listener calls to the main looper.
 */
package org.wlf.filedownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.base.Log;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener.DeleteDownloadFileFailReason;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener.Type;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import static org.wlf.filedownloader.DownloadFileInfo.*;
import static org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason.*;

/**
 * Stand-in for the FileDownloader library (org.wlf.filedownloader.FileDownloader): downloads http(s) urls with
 * HttpURLConnection into the configured dir (as name.temp, renamed when complete), at most the configured number at
 * a time, resuming with a Range request, retrying network failures (none is tried while the device has no network),
 * and tells the listeners on the main thread.
 * Download records live in memory for the process (from init to release).
 */
public final class FileDownloader {
    private static FileDownloadConfiguration config;
    private static ExecutorService pool;
    private static final Map<String, DownloadFileInfo> files = new ConcurrentHashMap<>();
    private static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnDownloadFileChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        release();
        config = configuration;
        Log.debugMode = configuration.debugMode;
        pool = Executors.newFixedThreadPool(Math.max(1, configuration.downloadTaskSize));
    }

    /** Pauses every download and forgets the records and listeners; init must be called again before use. */
    public static synchronized void release() {
        if (pool == null) return;
        pauseAll();
        pool.shutdown();
        pool = null;
        config = null;
        files.clear();
        statusListeners.clear();
        changeListeners.clear();
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!statusListeners.contains(listener)) statusListeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (!changeListeners.contains(listener)) changeListeners.add(listener);
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** The record of url's download, or null when none was started since init. */
    public static DownloadFileInfo getDownloadFile(String url) {
        return files.get(url);
    }

    /** Starts url's download, or continues it from where it stopped; a completed one reports completed again. */
    public static synchronized void start(String url) {
        if (pool == null) throw new IllegalStateException("FileDownloader.init was not called");
        DownloadFileInfo info = files.get(url);
        if (info == null) {
            String name = fileName(url);
            if (name == null) {
                FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason("illegal url: " + url, TYPE_URL_ILLEGAL);
                post(() -> statusListeners.forEach(l -> l.onFileDownloadStatusFailed(url, null, reason)));
                return;
            }
            DownloadFileInfo created = info = new DownloadFileInfo(url, config.fileDownloadDir, name);
            files.put(url, created);
            post(() -> changeListeners.forEach(l -> l.onDownloadFileCreated(created)));
        } else if (tasks.containsKey(url)) {
            return;
        } else if (info.status == STATUS_COMPLETED && new File(info.getFilePath()).exists()) {
            DownloadFileInfo done = info;
            status(done, STATUS_COMPLETED, l -> l.onFileDownloadStatusCompleted(done));
            return;
        }
        Task task = new Task(info);
        tasks.put(url, task);
        DownloadFileInfo waiting = info;
        status(waiting, STATUS_WAITING, l -> l.onFileDownloadStatusWaiting(waiting));
        pool.execute(task);
    }

    /** Downloads url again from its first byte. */
    public static synchronized void reStart(String url) {
        DownloadFileInfo info = files.get(url);
        if (info != null && !tasks.containsKey(url)) {
            new File(info.fileDir, info.getTempFileName()).delete();
            new File(info.getFilePath()).delete();
            info.downloadedSize = 0;
            info.fileSize = -1;
            info.status = 0;
        }
        start(url);
    }

    public static synchronized void pauseAll() {
        for (Task task : tasks.values()) stop(task);
    }

    /** Forgets url's download and deletes its temp file, and its downloaded file when deleteDownloadedFileInPath. */
    public static synchronized void delete(String url, boolean deleteDownloadedFileInPath, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = files.get(url);
        post(() -> listener.onDeleteDownloadFilePrepared(info));
        Task task = tasks.get(url);
        if (task != null) stop(task);
        File file = new File(info == null ? "" : info.getFilePath());
        if (info == null || deleteDownloadedFileInPath && file.exists() && !file.delete()) {
            DeleteDownloadFileFailReason reason = new DeleteDownloadFileFailReason(info == null ? "no download of " + url : "can't delete " + file);
            post(() -> listener.onDeleteDownloadFileFailed(info, reason));
            return;
        }
        new File(info.fileDir, info.getTempFileName()).delete();
        files.remove(url);
        post(() -> {
            listener.onDeleteDownloadFileSuccess(info);
            changeListeners.forEach(l -> l.onDownloadFileDeleted(info));
        });
    }

    private static String fileName(String url) {
        try {
            URL u = new URL(url);
            if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https") || u.getHost().isEmpty()) return null;
            String name = u.getPath().substring(u.getPath().lastIndexOf('/') + 1);
            return name.isEmpty() ? u.getHost() : URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Pauses a task: one still waiting is paused here, a running one by its worker. */
    private static void stop(Task task) {
        tasks.remove(task.info.url, task);
        boolean started;
        synchronized (task) {
            task.paused = true;
            started = task.started;
        }
        if (!started) {
            status(task.info, STATUS_PAUSED, l -> l.onFileDownloadStatusPaused(task.info));
        } else {
            HttpURLConnection conn = task.conn;
            if (conn != null) conn.disconnect(); // ends a blocked read
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void status(DownloadFileInfo info, int status, Consumer<OnFileDownloadStatusListener> call) {
        info.status = status;
        Type type = status == STATUS_DOWNLOADING ? Type.DOWNLOADED_SIZE : Type.DOWNLOAD_STATUS;
        post(() -> {
            statusListeners.forEach(call);
            changeListeners.forEach(l -> l.onDownloadFileUpdated(info, type));
        });
    }

    private static final class Task implements Runnable {
        final DownloadFileInfo info;
        final FileDownloadConfiguration config = FileDownloader.config;
        volatile boolean paused, started;
        volatile HttpURLConnection conn;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            synchronized (info) { // after an earlier task of the same file has stopped
                synchronized (this) {
                    if (paused) return;
                    started = true;
                }
                download(this);
            }
        }
    }

    private static void download(Task task) {
        DownloadFileInfo info = task.info;
        int retries = 0;
        while (true) {
            FileDownloadStatusFailReason reason = attempt(task);
            if (reason == null) return;
            if (task.paused) {
                status(info, STATUS_PAUSED, l -> l.onFileDownloadStatusPaused(info));
                return;
            }
            Log.d("FileDownloader", info.url + ": " + reason.getMessage());
            boolean network = reason.getType().equals(TYPE_NETWORK_DENIED) || reason.getType().equals(TYPE_NETWORK_TIMEOUT);
            if (!network || retries >= task.config.retryDownloadTimes) {
                tasks.remove(info.url, task);
                status(info, STATUS_ERROR, l -> l.onFileDownloadStatusFailed(info.url, info, reason));
                return;
            }
            int times = ++retries;
            status(info, STATUS_RETRYING, l -> {
                if (l instanceof OnRetryableFileDownloadStatusListener)
                    ((OnRetryableFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, times);
            });
        }
    }

    /** One request; returns null once completed, else why it stopped. */
    private static FileDownloadStatusFailReason attempt(Task task) {
        DownloadFileInfo info = task.info;
        status(info, STATUS_PREPARING, l -> l.onFileDownloadStatusPreparing(info));
        File dir = new File(info.fileDir), temp = new File(dir, info.getTempFileName());
        if (info.downloadedSize > 0 && !temp.exists()) return fail("gone: " + temp, TYPE_SAVE_FILE_NOT_EXIST);
        NetworkInfo network = ((ConnectivityManager) task.config.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return fail("no network", TYPE_NETWORK_DENIED);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            task.conn = conn;
            if (task.paused) return fail("paused", TYPE_NETWORK_DENIED);
            conn.setConnectTimeout(task.config.connectTimeout);
            conn.setReadTimeout(task.config.connectTimeout);
            if (info.downloadedSize > 0) conn.setRequestProperty("Range", "bytes=" + info.downloadedSize + "-");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) return fail("HTTP 404", TYPE_HTTP_FILE_NOT_EXIST);
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) return fail("HTTP " + code, TYPE_BAD_HTTP_RESPONSE_CODE);
            if (code == HttpURLConnection.HTTP_OK) info.downloadedSize = 0; // the whole file comes
            long length = conn.getContentLengthLong();
            if (length < 0) return fail("the server gives no file size", TYPE_FILE_NOT_DETECT);
            info.fileSize = info.downloadedSize + length;
            if (!dir.isDirectory() && !dir.mkdirs()) return fail("can't make " + dir, TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
            if (dir.getUsableSpace() < length) return fail("no room for " + length + " bytes in " + dir, TYPE_STORAGE_SPACE_IS_FULL);
            status(info, STATUS_PREPARED, l -> l.onFileDownloadStatusPrepared(info));
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = open(temp)) {
                if (out == null) return fail("can't write " + temp, TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
                out.seek(info.downloadedSize);
                byte[] buf = new byte[8192];
                long mark = info.downloadedSize, markTime = System.currentTimeMillis(), reported = 0;
                int n;
                while (!task.paused && (n = in.read(buf)) != -1) {
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        return fail(e.toString(), TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
                    }
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - reported >= 1000 || info.downloadedSize == info.fileSize) {
                        float speed = (info.downloadedSize - mark) / 1024f * 1000 / Math.max(1, now - markTime);
                        long remaining = (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                        status(info, STATUS_DOWNLOADING, l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                        mark = info.downloadedSize;
                        markTime = reported = now;
                    }
                }
            }
            if (task.paused) return fail("paused", TYPE_NETWORK_DENIED);
            if (info.downloadedSize < info.fileSize) return fail("the connection ended early", TYPE_NETWORK_DENIED);
            File file = new File(info.getFilePath());
            if (!temp.exists()) return fail("gone: " + temp, TYPE_SAVE_FILE_NOT_EXIST);
            if (file.exists() && !file.delete() || !temp.renameTo(file)) return fail("can't write " + file, TYPE_STORAGE_SPACE_CAN_NOT_WRITE);
            tasks.remove(info.url, task);
            status(info, STATUS_COMPLETED, l -> l.onFileDownloadStatusCompleted(info));
            return null;
        } catch (SocketTimeoutException e) {
            return fail(e.toString(), TYPE_NETWORK_TIMEOUT);
        } catch (IOException e) {
            return fail(e.toString(), TYPE_NETWORK_DENIED);
        } finally {
            task.conn = null;
            if (conn != null) conn.disconnect();
        }
    }

    private static RandomAccessFile open(File file) {
        try {
            return new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            return null;
        }
    }

    private static FileDownloadStatusFailReason fail(String message, String type) {
        return new FileDownloadStatusFailReason(message, type);
    }
}
