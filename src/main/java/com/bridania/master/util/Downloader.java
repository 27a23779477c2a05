package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Saves downloads in the context's cache directory using a pool of 10 named threads, and records
 * which cache files exist.
 */
public class Downloader {
	private static final String TAG = Downloader.class.getSimpleName();
	
	public static interface Postprocessor {
		Object processOnWorkerThread(String url);
	}
	
	public static interface PersistentDownloadListener {
		void downloadFinished(String url, Object result);
	}
	
    /**
     * URLs with a DownloadTask queued or running, so repeated requests for one URL start a single
     * download.
     */
    private final Set<String> pendingUrls = new HashSet<String>();
    /**
     * Absolute paths of cache files, seeded from disk in the constructor; guarded by synchronizing
     * on this set.
     */
    private final Set<String> cachedFiles = new HashSet<String>();
    private final String contextName;
    private ExecutorService executor;
    /**
     * Weak references leave the listener and postprocessor collectable; once gone, notifications
     * are skipped and postprocessing yields null.
     */
    private final WeakReference<PersistentDownloadListener> listenerRef;
	private final WeakReference<Postprocessor> postprocessorRef;
	private final Handler handler;
	private final File cacheDir;
	
	public Downloader(Context context, PersistentDownloadListener listener, Postprocessor postprocessor) {
		contextName = context.getClass().getSimpleName();
		executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(contextName));
		listenerRef = new WeakReference<Downloader.PersistentDownloadListener>(listener);
		postprocessorRef = new WeakReference<Downloader.Postprocessor>(postprocessor);
		// The Handler binds to the constructing thread's looper, so completion callbacks run on
		// that thread.
		handler = listener == null ? null : new Handler();
	
		cacheDir = context.getCacheDir();
		// Every file already in the cache directory counts as cached, whatever wrote it.
		for (File f: cacheDir.listFiles()) {
			cachedFiles.add(f.getAbsolutePath());
		}
	}
	
	/**
	 * Queued tasks are dropped and later requests fail to execute and are logged; cleared
	 * references stop any pending notification reaching the listener.
	 */
	public void shutdown() {
		executor.shutdownNow();
		listenerRef.clear();
		postprocessorRef.clear();
	}
	
	/**
	 * Synchronously opens a connection to the resource at the given url.
	 * 
	 * @param url The URL to download.
	 * @return The binary stream of the downloaded resource, or null if the download fails.
	 */
	public static InputStream download(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
			// The same time-outs as the other requests, so a stalled server cannot hold a worker
			// thread for good.
			c.setConnectTimeout(Utils.TIMEOUT_MS);
			c.setReadTimeout(Utils.TIMEOUT_MS);

			InputStream is = c.getInputStream();
			// Error statuses usually make getInputStream throw first and reach the catch; this
			// check handles other non-200 successes such as 204.
			if (c.getResponseCode() != 200) {
				Utils.close(is);
				c.disconnect();
				return null;
			}
			
			return is;
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Consults only the in-memory index, not the disk.
	 */
	public boolean isCached(String url) {
		synchronized (cachedFiles) {
			if (cachedFiles.contains(urlToFile(url).getAbsolutePath())) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Synchronously downloads an image at the given url and scales it to 'maxWidth' x 'maxHeight'.
	 * The scaled image is stored as a PNG at the filepath that can be retrieved via a call to urlToFilePath().
	 * 
	 * @return The File instance to the on-disk scaled bitmap, or null if the download failed.
	 */
	public File downloadBlockScaleImage(String url, int maxWidth, int maxHeight) {
		// A cached file is returned as stored, without rescaling to the size requested now.
		synchronized (cachedFiles) {
			if (cachedFiles.contains(urlToFile(url).getAbsolutePath())) {
				return urlToFile(url);
			}
		}
		
		InputStream is = download(url);
		if (is == null) {
			return null;
		}
		
		// Raw bytes go to a temporary file so bounds can be read before the full decode; finally
		// deletes it on every path. Each thread has a file of its own.
		File f = new File(cacheDir, "_temp_file__" + Thread.currentThread().getId());
		FileOutputStream fos = null;
		
		try {
			System.gc();
			
			fos = new FileOutputStream(f);
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
			Utils.close(fos);
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
			
			// maxWidth and maxHeight must be positive; zero throws ArithmeticException, which this
			// method does not catch. Example: 2000x1000 into 500x400 gives min(4, 2) = 2.
			int desiredSampleSize = Math.max(1, Math.min(opts.outWidth/maxWidth, opts.outHeight/maxHeight));
			desiredSampleSize = Utils.getNextPowerOf2(desiredSampleSize);
			
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = desiredSampleSize;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
			
			Bitmap tmp = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
			if (tmp == null) {
				return null;
			}
			
			// Scales to exactly maxWidth x maxHeight, so aspect ratio is not kept.
			Bitmap scaled = Bitmap.createScaledBitmap(tmp, maxWidth, maxHeight, true);

			File toReturn = urlToFile(url);
			// PNG is lossless, so the quality argument 100 has no effect.
			fos = new FileOutputStream(toReturn);
			scaled.compress(compressFormat, 100, fos);
			Utils.close(fos);
			tmp.recycle();
			scaled.recycle();
			System.gc();
			
			// Indexed only after the PNG is written, so isCached stays false while it is being
			// written.
			synchronized (cachedFiles) {
				cachedFiles.add(toReturn.getAbsolutePath());
			}
			return toReturn;
		} catch (IOException e) {
			Log.e(TAG, "downloadBlockScaleImage() IOException", e);
		} finally {
			Utils.close(fos);
			Utils.close(is);
			f.delete();
		}
		
		return null;
	}
	
	/**
	 * Issues a request to download a resource asynchronously at the provided url. When the download completes, the Postprocessor
	 * runs on a worker thread and the PersistentDownloadListener is then notified through the handler. If a file has already been
	 * downloaded from the given url, the Postprocessor and the PersistentDownloadListener are run right away without downloading.
	 *  
	 * @param url The url to download.
	 */
	public void requestPersistentDownload(final String url) {
		final File f = urlToFile(url);
		synchronized (cachedFiles) {
			if (cachedFiles.contains(f.getAbsolutePath())) {
				// This url has been downloaded already. Just invoke the postprocessor on a worker thread and notify the listener
				try {
					executor.execute(new PostprocessTask(url));
				} catch(Exception e) {
			    	Log.e(TAG, "Exception while trying to execute task. Probably because the pool is already shutdown.", e);
			    }
				return;
			}
		}
		
		// Check and add happen under one lock so concurrent requests for the same URL queue one
		// DownloadTask.
		synchronized (pendingUrls) {
			if (pendingUrls.contains(url)) {
				return; 
			} else {
				pendingUrls.add(url);
			}
		}
		
		try {
	    	executor.execute(new DownloadTask(url));
	    } catch(Exception e) {
	    	Log.e(TAG, "Exception while trying to execute task. Probably because the pool is already shutdown.", e);
	    }

	}
	
	public File urlToFile(String url) {
		return new File(cacheDir, urlToFileName(url));
	}
	
	public String urlToFileName(String url) {
		return url.replace('/', '_');
	}
	
	public String urlToFilePath(String url) {
		return urlToFile(url).getAbsolutePath();
	}
	
	public void deleteFile(String url) {
		urlToFile(url).delete();
	}
	
	private final class DownloadTask implements Runnable {
		private final String url;
		
		public DownloadTask(String url) {
			this.url = url;
		}
		
		@Override
		public final void run() {
			InputStream is = download(url);
			if (is == null) {
				synchronized (pendingUrls) {
					pendingUrls.remove(url);
				}
				return;
			}
			
			FileOutputStream fos = null;
			try {
				File toReturn = urlToFile(url);
				fos = new FileOutputStream(toReturn);
				byte[] buff = new byte[1024];
				int len;
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
				}
				Utils.close(fos);

				// Indexed before leaving pendingUrls, so a request arriving in between sees the
				// file as cached rather than downloading again.
				synchronized (cachedFiles) {
					cachedFiles.add(toReturn.getAbsolutePath());
				}
				
				synchronized (pendingUrls) {
					pendingUrls.remove(url);
				}

				try {
					executor.execute(new PostprocessTask(url));
				} catch(Exception e) {
			    	// the pool is probably already shut down
			    }
			} catch(IOException e) {
				e.printStackTrace();	
				// Removing the URL lets a later request retry; the partly written file is deleted,
				// so it stays out of the index now and after a restart.
				deleteFile(url);
				synchronized (pendingUrls) {
					pendingUrls.remove(url);
				}
			} finally {
				Utils.close(fos);
				Utils.close(is);
			}
		}
	}
	
	private final class PostprocessTask implements Runnable {
		private final String url;
		
		public PostprocessTask(String url) {
			this.url = url;
		}
		
		@Override
		public final void run() {
			Postprocessor postprocessor = postprocessorRef.get();
			// With the postprocessor collected, the listener still gets notified, with a null
			// result.
			Object data = postprocessor == null ? null : postprocessor.processOnWorkerThread(url);
			// No handler exists when the Downloader was created without a listener
			if (handler != null) {
				handler.post(new DownloadCompletionNotifier(url, data));
			}
		}
	}
	
	private final class DownloadCompletionNotifier implements Runnable {
		private final String url;
		private final Object result;
		
		public DownloadCompletionNotifier(String url, Object result) {
			this.url = url;
			this.result = result;
		}
		
		@Override
		public final void run() {
			PersistentDownloadListener listener = listenerRef.get();
			if (listener != null) {
				listener.downloadFinished(url, result);
			}
		}
	}
	
	private static final class NamedThreadFactory implements ThreadFactory {
		private final AtomicInteger threadCounter = new AtomicInteger(0);
		private final String namePrefix;
		
		public NamedThreadFactory(String className) {
			namePrefix = className;
		}
		
		@Override
		public final Thread newThread(Runnable r) {
			// Threads are named "<context class>-1", "-2", and so on.
			int nextId = threadCounter.incrementAndGet();
			return new Thread(r, namePrefix + "-" + nextId);
		}
		
	}
}
