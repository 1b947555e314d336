/*
 * Runs each download on a background-priority thread and tracks it in a static map keyed by
 * destination path, which the bus handler, onDestroy and the worker threads all change.
 * Cancellation is cooperative: cancel removes the task and marks it CANCELLED, the worker notices
 * before its next read, and it then deletes the file unless a newer task has claimed the path. A
 * task is announced as finished only if the worker itself removes its map entry, so a cancel that
 * races with completion discards the file. onDestroy cancels everything, so stopping the service
 * stops every transfer.
 */
package com.teltalin.mobile.glosbedictionary.util.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.events.CancelDownloadEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesChangedEvent;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads files in the background, each {@link DownloadTask} on its own thread, straight into its
 * destination path, so the file grows there while it downloads. A task comes in the "task" extra of
 * the starting intent; an intent without one (see {@link #ping()}) only keeps the service running.
 * <p>
 * Events: {@link DownloadStartedEvent} once the file is created, {@link DownloadProgressEvent} as it
 * grows, and {@link DownloadEndedEvent} when it is complete and its md5 matches. A download that
 * fails (server error, broken connection, wrong md5) deletes its file and posts
 * a {@link DictionariesChangedEvent} so the lists refresh. When the storage has less free space than
 * the file needs, {@link DownloadErrorNotEnoughSpace} is posted and the empty file and the task are
 * kept, so the dictionary list can show the error, until a {@link CancelDownloadEvent} for the path
 * or a new download to it.
 */
public class DownloadService2 extends Service {

	/**
	 * The value must be a DownloadTask, read back with getSerializableExtra.
	 */
	public static final String EXTRA_TASK = "task";

	private static final String LOGTAG = "DownloadService2";
	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Progress is posted once per 64 KB crossed rather than per buffer, so a 1 MB file posts about
	 * 16 progress events plus the final one.
	 */
	private static final long PROGRESS_STEP_BYTES = 64 * 1024;
	/**
	 * Applies separately to connecting and to each read; a stall longer than 30 seconds throws and
	 * the download fails.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;

	/**
	 * The tasks the service holds, by destination path: running ones, and ones kept after running
	 * out of space. Static, so {@link #isDownloadingToDestFile(String)} can be asked without the
	 * service.
	 */
	private static final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();

	/**
	 * Starts the service if it is not running. Screens that show downloads call it so that the
	 * service is there to receive cancel requests.
	 */
	public static void ping() {
		Context context = InfrastructureUtil.getCurrentContext();
		// On a running service this only delivers another onStartCommand, which does nothing
		// without a task extra.
		context.startService(new Intent(context, DownloadService2.class));
	}

	/**
	 * Whether the service holds a task writing to that path. A file that is shorter than expected and
	 * not being downloaded is a leftover of an interrupted download.
	 */
	public static boolean isDownloadingToDestFile(String path) {
		// Tasks kept after a space error count too, so a path can report true with no thread
		// writing to it.
		return path != null && tasks.containsKey(path);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lets onEvent receive CancelDownloadEvent until onDestroy.
		EventBusService.register(this);
	}

	@Override
	public void onDestroy() {
		EventBusService.unregister(this);
		// the threads would outlive the service with nobody to cancel them
		for (String destPath : tasks.keySet()) {
			// Removing entries from a ConcurrentHashMap while iterating its key set is allowed and
			// does not throw.
			cancel(destPath);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service gets a null intent, which is treated like a ping.
		DownloadTask task = intent == null ? null : (DownloadTask) intent.getSerializableExtra(EXTRA_TASK);
		if (task != null) {
			start(task);
		}
		// Asks the system to restart the service after it is killed, without the task being
		// delivered again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops the task writing to the event's path, if any; its partial file is deleted.
	 */
	public void onEvent(CancelDownloadEvent event) {
		cancel(event.getPath());
	}

	/**
	 * Runs the task on a new thread, unless a running task already writes to the same path. A task
	 * kept there after an error is replaced.
	 */
	private void start(final DownloadTask task) {
		// Finished and cancelled tasks are already out of the map, so anything here that is not
		// RUNNING is a task kept after an error.
		DownloadTask current = tasks.get(task.getDestPath());
		if (current != null && current.getState() == DownloadTask.DownloadTaskState.RUNNING) {
			Log.w(LOGTAG, "Already downloading to " + task.getDestPath());
			return;
		}
		// RUNNING is set before the thread starts, because the read loop in transfer stops at the
		// first other state.
		task.setState(DownloadTask.DownloadTaskState.RUNNING);
		// Replaces any kept task for the same path; the file is reopened from its start.
		tasks.put(task.getDestPath(), task);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				download(task);
			}
		}, "Download " + new File(task.getDestPath()).getName()).start();
	}

	private static void cancel(String destPath) {
		// Removing first means a worker that completes afterwards fails its own remove and
		// discards the file instead of announcing it.
		DownloadTask task = tasks.remove(destPath);
		if (task != null) {
			Log.i(LOGTAG, "Cancelling " + task);
			boolean running = task.getState() == DownloadTask.DownloadTaskState.RUNNING;
			task.setState(DownloadTask.DownloadTaskState.CANCELLED);
			// A running task's thread deletes the file once it sees CANCELLED; a task kept after a
			// space error has no thread, so its empty file is deleted here.
			if (!running) {
				// no thread is left to clean up after it
				new File(destPath).delete();
			}
		}
	}

	/**
	 * Body of a task's thread: transfers the file and settles the outcome.
	 */
	private void download(DownloadTask task) {
		File file = new File(task.getDestPath());
		try {
			// transfer returns false both for a cancel and for lack of space, so the state is
			// checked first to tell them apart.
			boolean complete = transfer(task, file);
			if (task.getState() == DownloadTask.DownloadTaskState.CANCELLED) {
				deleteUnlessTaken(file);
			} else if (!complete) {
				Log.w(LOGTAG, "Not enough space for " + task);
				// The specific event goes out before the general refresh; the task and its empty
				// file stay.
				EventBusService.post(new DownloadErrorNotEnoughSpace(task));
				EventBusService.post(new DictionariesChangedEvent());
			} else if (tasks.remove(task.getDestPath(), task)) {
				// FINISHED is set after the entry is gone, so isDownloadingToDestFile is already
				// false when DownloadEndedEvent arrives.
				task.setState(DownloadTask.DownloadTaskState.FINISHED);
				Log.i(LOGTAG, "Downloaded " + task);
				EventBusService.post(new DownloadEndedEvent(task));
			} else {
				// cancelled just as it completed
				deleteUnlessTaken(file);
			}
		} catch (Exception e) {
			// The state is read before it is changed, so a cancel that came first stays CANCELLED
			// rather than becoming ERROR.
			boolean cancelled = task.getState() == DownloadTask.DownloadTaskState.CANCELLED;
			task.setState(cancelled ? DownloadTask.DownloadTaskState.CANCELLED : DownloadTask.DownloadTaskState.ERROR);
			// Removes only this task's entry; a newer task for the same path is left in place.
			tasks.remove(task.getDestPath(), task);
			deleteUnlessTaken(file);
			// Cancelled downloads end quietly; only other failures log and trigger a refresh.
			if (!cancelled) {
				Log.e(LOGTAG, "Download of " + task.getKey() + " failed", e);
				EventBusService.post(new DictionariesChangedEvent());
			}
		}
	}

	/**
	 * Deletes the file unless a newer task writes to it by now.
	 */
	private static void deleteUnlessTaken(File file) {
		// Matches the map key because destPath is documented as absolute.
		if (!tasks.containsKey(file.getAbsolutePath())) {
			file.delete();
		}
	}

	/**
	 * Writes the response into the file from its start.
	 * 
	 * @return true when the file is complete and matches the md5 (when asked to check); false when
	 *         the task was cancelled meanwhile, or when there is not enough space (then the task is
	 *         left in the ERROR state)
	 * @throws IOException
	 *             when the connection or the file fails
	 * @throws GlosbeException
	 *             when the server refuses the file or the md5 differs
	 */
	private boolean transfer(DownloadTask task, File file) throws IOException, GlosbeException {
		// openConnection does not connect yet; the request goes out at getResponseCode.
		HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Creates or truncates the file before any response, so even a refused request leaves
			// an empty file until download deletes it.
			out = new FileOutputStream(file);
			// Progress restarts at zero because the file is rewritten from its start, whatever
			// counts the task arrived with.
			task.setDownloadedBytes(0);
			EventBusService.post(new DownloadStartedEvent(task));

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new GlosbeException("Server answered " + status + " to " + task.getUrl());
			}
			// getContentLength gives -1 when no length is sent; then the space check and the
			// length match are skipped and the total is learned at the end.
			long length = connection.getContentLength();
			if (length > 0) {
				task.setTotalBytes(length);
				// Checks the directory's free space before any byte is written, e.g. a 100 MB file
				// with 80 MB free stops here.
				if (new StatFs(file.getParent()).getAvailableBytes() < length) {
					// A cancel that came meanwhile keeps its CANCELLED state, so download deletes
					// the file instead of reporting a space error.
					if (task.getState() == DownloadTask.DownloadTaskState.RUNNING) {
						task.setState(DownloadTask.DownloadTaskState.ERROR);
					}
					return false;
				}
			}

			in = connection.getInputStream();
			MessageDigest digest = newMd5Digest();
			byte[] buffer = new byte[BUFFER_SIZE];
			long reportedBytes = 0;
			int count;
			// The state is checked before every read, so a cancel takes effect within one buffer
			// or one read timeout.
			while (task.getState() == DownloadTask.DownloadTaskState.RUNNING && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				digest.update(buffer, 0, count);
				task.setDownloadedBytes(task.getDownloadedBytes() + count);
				// reportedBytes moves up to the current count, so an event goes out each time at
				// least 64 KB more has arrived, e.g. at 64 KB and 128 KB with full 8 KB reads.
				if (task.getDownloadedBytes() - reportedBytes >= PROGRESS_STEP_BYTES) {
					reportedBytes = task.getDownloadedBytes();
					EventBusService.post(new DownloadProgressEvent(task));
				}
			}
			// The loop also ends on a state change; leaving here skips the length and md5 checks
			// and lets download settle the cancel.
			if (task.getState() != DownloadTask.DownloadTaskState.RUNNING) {
				return false;
			}
			// Closed and cleared before the checks, so the finally block skips it.
			out.close();
			out = null;
			// A short body, e.g. 900 of 1000 bytes, counts as a broken connection, which makes
			// download delete the file.
			if (length > 0 && task.getDownloadedBytes() != length) {
				throw new IOException("Connection closed after " + task.getDownloadedBytes() + " of " + length + " bytes");
			}
			// Sets the total to the real size, which also fills it in when no length was sent.
			task.setTotalBytes(task.getDownloadedBytes());
			EventBusService.post(new DownloadProgressEvent(task));

			// Reads the 16 digest bytes as an unsigned number and pads it to 32 lowercase hex
			// digits, so leading zeros survive.
			String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
			// The comparison ignores case; with verifyMd5 false the digest is computed but not
			// compared.
			if (task.isVerifyMd5() && !md5.equalsIgnoreCase(task.getMd5())) {
				throw new GlosbeException("Downloaded file " + file + " has md5 " + md5 + ", expected " + task.getMd5());
			}
			return true;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			connection.disconnect();
		}
	}

	private static MessageDigest newMd5Digest() {
		try {
			// Every Java platform must provide MD5, so this failure path is not expected.
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	/**
	 * Used in the finally block, where a failing close must not replace the result or the original
	 * exception.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with it
			}
		}
	}
}
