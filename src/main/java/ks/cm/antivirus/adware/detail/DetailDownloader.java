/*
 * Fetches JSON detail documents for 32-character keys on a lazily started background thread and
 * reports them to per-request listeners and to MonitorManager. requestDetail puts each request at
 * the head of the pending list and posts one dispatch for it; a dispatch takes the newest key,
 * fetches once and answers every pending request with that key. Creating the instance also creates
 * DetailResultReceiver, which stores non-empty results. The worker thread is quit 30 seconds after
 * the latest request and restarted by the next one.
 */
package ks.cm.antivirus.adware.detail;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ks.cm.antivirus.monitor.MonitorManager;

public class DetailDownloader {

	private static DetailDownloader instance = null;
	private HandlerThread workerThread = null;
	private Handler workerHandler = null;
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			DetailDownloader.this.stopWorker();
		}
	};
	private List<DetailRequest> pending = new ArrayList<DetailRequest>();
	private Runnable dispatchTask = new Runnable() {

		@Override
		public void run() {
			DetailDownloader.this.processNext();
		}
	};

	public static synchronized DetailDownloader getInstance() {
		if (instance == null) {
			instance = new DetailDownloader();
		}

		return instance;
	}

	private DetailDownloader() {
		DetailResultReceiver.getInstance();
	}

	private synchronized void startWorker() {
		if (this.workerThread == null) {
			this.workerThread = new HandlerThread("AdwareExtDownLoad");
			this.workerThread.start();
			this.workerHandler = new Handler(this.workerThread.getLooper());
		}
	}

	final synchronized void stopWorker() {
		if (this.workerThread != null) {
			this.workerThread.quit();
			this.workerThread = null;
			this.workerHandler = null;
		}
	}

	// The key is a 32-character digest; the URL is sharded by its first two character pairs.
	private static String buildDetailUrl(String key) {
		String url = null;

		// A key of any other length yields null, which fetchDetail reports as a failed fetch.
		if (!TextUtils.isEmpty(key) && (key.length() == 32)) {
			StringBuilder builder = new StringBuilder();
			builder.append("http://adinfo.example/detail/");
			builder.append(key.substring(0, 2)).append("/");
			builder.append(key.substring(2, 4)).append("/");
			builder.append(key);
			url = builder.toString();
		}

		return url;
	}

	private String fetchDetail(String key) {
		String content = null;
		String url = buildDetailUrl(key);

		if (!TextUtils.isEmpty(url)) {
			byte[] data = DetailFetcher.fetch(url);

			if ((data != null) && (data.length != 0)) {
				byte[] fixed = DetailDecoder.decode(data);

				try {
					content = new String(fixed, "utf-8");
					// The parse only validates: text that is not a JSON object makes the result
					// null, as does a missing or empty download.
					new JSONObject(content);
				} catch (Exception e) {
					content = null;
				}
			}
		}

		return content;
	}

	public synchronized void requestDetail(String key, DetailListener listener) {
		if (!TextUtils.isEmpty(key)) {
			startWorker();
			enqueue(key, listener);
		}
	}

	private String peekPendingKey() {
		String key = null;

		synchronized (this.pending) {
			for (DetailRequest request : this.pending) {
				// enqueue inserts at index 0, so this is the most recent request and service runs
				// last-in first-out.
				key = request.key;
				break;
			}
		}

		return key;
	}

	private void notifyCallbacks(String key) {
		synchronized (this.pending) {
			for (DetailRequest request : this.pending) {
				if (request.key.equals(key) && (request.listener != null)) {
					request.listener.onStart(key);
				}
			}
		}
	}

	private void notifyResult(boolean success, String key, String detail, long timestamp) {
		synchronized (this.pending) {
			int count = this.pending.size();

			if (count > 0) {
				// Walking backwards lets remove(i) drop matches without skipping the element that
				// shifts into slot i; listeners run while the pending lock is held.
				for (int i = count - 1; i >= 0; --i) {
					DetailRequest request = this.pending.get(i);

					if (request.key.equals(key)) {
						if (request.listener != null) {
							request.listener.onResult(success, key, detail, timestamp);
						}

						pending.remove(i);
					}
				}
			}
		}
	}

	final void processNext() {
		String key = peekPendingKey();

		if (!TextUtils.isEmpty(key)) {
			notifyCallbacks(key);
			// When reached through dispatchTask, this fetch runs on the worker thread, not on the
			// caller's.
			String detail = fetchDetail(key);
			long now = System.currentTimeMillis();
			DetailResult event = new DetailResult();
			event.detail = detail;
			event.time = now;
			MonitorManager.getInstance().dispatchEvent(MonitorManager.TYPE_SECOND, key, event);
			// A null or empty detail reports failure; the event above is dispatched even then, and
			// the receiver ignores it.
			notifyResult(!TextUtils.isEmpty(detail), key, detail, now);
		}
	}

	private void enqueue(String key, DetailListener listener) {
		synchronized (this.pending) {
			DetailRequest request = new DetailRequest();
			request.key = key;
			request.listener = listener;
			// A key requested twice adds two requests and two dispatches; the first dispatch
			// answers both, and the second finds another key or an empty list.
			pending.add(0, request);
			workerHandler.post(dispatchTask);
			// Replacing the pending timeout keeps the thread alive until 30000 ms pass with no new
			// request.
			workerHandler.removeCallbacks(timeoutTask);
			workerHandler.postDelayed(timeoutTask, 30000);
		}
	}
}
