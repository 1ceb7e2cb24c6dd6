/*
 * Feeds a named blocking queue, shared through QueuesHolder, to one background thread that runs
 * this Runnable's run method, which subclasses supply. If the subclass returns a directory, the
 * constructor creates it and turns persistence on. start then reloads messages saved under the
 * queue's name before the worker starts, and destroy stops the worker and appends the messages
 * still queued to that file. Both steps take persistenceLock, and start must run before destroy
 * because only start creates the executor.
 */
package com.mellario.appstore.relqueue;

import android.content.Context;
import android.util.Log;

import com.mellario.android.log4j.Logger;
import com.mellario.android.log4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public abstract class QueueConsumer implements Runnable {
	protected static final String TAG = "QueueConsumer";// 日志前缀
	private static final Logger logger = LoggerFactory.getLog("[BaseQueueWorker]");
	/**
	 * Held by start around restore and by destroy around saving, so loading and saving the file
	 * never overlap.
	 */
	protected Object persistenceLock = new Object();
	/**
	 * Set true only when the directory already existed or mkdirs succeeded; it gates both restore
	 * and writing.
	 */
	protected boolean persistence = false;// 是否持久化
	/**
	 * Every consumer built with the same name shares this queue.
	 */
	protected BlockingQueue queue = null;// 内部阻塞队列
	private String persistencePath = null;// 持久化目录

	protected Context context = null;// Android Context对象

	protected ExecutorService executor;// 线程池
	protected String queueName;// 队列名

	/**
	 * 构造队列工作对象
	 * 
	 * @param context
	 * @param queueName
	 */
	public QueueConsumer(Context context, String queueName) {
		this.context = context;
		// The name keys both the shared queue and the file, so a blank name is rejected before
		// either is touched.
		if (StringUtils.isBlank(queueName)) {
			throw new IllegalArgumentException("队列名称不能为空!");
		} else {
			this.queueName = queueName;
		}
		this.queue = QueuesHolder.getQueue(queueName);
		initPersistencePath();
	}

	/**
	 * 处理持久化目录
	 */
	private void initPersistencePath() {
		// A null path leaves persistence off and persistencePath null.
		String exceptionPersistencePath = getExceptionPersistencePath();
		if (exceptionPersistencePath != null) {
			File file = new File(exceptionPersistencePath);
			boolean dirReady = false;
			try {
				if (!file.exists()) {
					dirReady = file.mkdirs();
					Log.i(TAG, "持久化目录创建状态:" + dirReady);
				} else {
					dirReady = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If mkdirs fails or throws, persistence stays false even though the path is still
			// recorded.
			persistence = dirReady;
			persistencePath = file.getAbsolutePath();
			logger.debug("异常时是否需要持久化:" + persistence);
			logger.debug("persistencePath = " + persistencePath);
		}
	}

	/**
	 * 本地持久化处理，在destroy时调用
	 */
	private void persistenceToLocal() {
		List<Object> list = new ArrayList<Object>();
		// drainTo moves every available element into the list and removes it from the queue.
		queue.drainTo(list);// 将队列中的内容转移到本地内存
		persistenceWrite(list);// 写入本地IO
	}

	/**
	 * 写到文件IO
	 * 
	 * @param list
	 */
	public void persistenceWrite(List<Object> list) {
		// With persistence off, the list is dropped without any log.
		if (persistence) {
			if (list.isEmpty()) {
				Log.d(TAG, "队列" + queueName + "为空,不需要持久化至本地!");
			} else {
				ObjectOutputStream oos = null;
				// Serializes writers on this consumer so two lists are not appended to the same
				// file at once.
				synchronized (this) {
					File file = null;
					try {
						file = new File(persistencePath, queueName);
						if (!file.exists()) {
							file.createNewFile();
						}
						LogObjectOutputStream.myFile = file;
						// Opened in append mode, so content already in the file stays ahead of the
						// new objects.
						oos = new LogObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
						for (Object obj : list) {
							oos.writeObject(obj);
						}
						logger.debug("队列" + queueName + "已持久化" + list.size() + "个消息到" + file.getAbsolutePath());
					} catch (Exception e) {
						Log.e(TAG, "队列" + queueName + "持久化至本地时发生错误!", e);
						// Any failure deletes the whole file, which drops earlier saved messages
						// as well as this batch.
						if (file != null && file.exists()) {
							try {
								file.delete();
							} catch (Exception e2) {
							}
						}
					} finally {
						if (oos != null) {
							try {
								oos.close();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads objects until EOFException ends the loop, then offers each one to the queue. offer
	 * does not block, so objects that arrive when the queue is at its capacity of 1000 are not
	 * added, although i still counts them.
	 */
	public void restore() {
		File file = new File(persistencePath, queueName);
		if (!file.exists() || !file.isFile()) {
			return;
		}
		int i = 0;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			Object obj;
			while (true) {
				obj = ois.readObject();
				queue.offer(obj);
				++i;
			}
		} catch (EOFException e) {
			Log.i(TAG, "队列" + queueName + "已从" + file.getAbsolutePath() + "中恢复" + i + "个消息!");
		} catch (Exception e) {
			if (file != null && file.exists()) {
				try {
					file.delete();
				} catch (Exception e2) {
				}
			}
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
			// Runs in every outcome, so each saved file is loaded at most once.
			file.delete();
		}
	}

	/**
	 * 启动队列工作
	 */
	public void start() {
		// Restored messages are queued before the executor exists, so they are waiting when the
		// worker starts.
		if (persistence) {
			synchronized (persistenceLock) {
				restore();
			}
		}

		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "Queue Consumer-" + queueName);
			}
		});
		executor.execute(this);
		Log.i(TAG, "启动队列[" + queueName + "]");
	}

	/**
	 * 销毁队列工作
	 */
	public void destroy() {
		try {
			// shutdownNow interrupts the worker, and the wait lasts at most 2000 ms. Saving still
			// follows if that wait is interrupted.
			executor.shutdownNow();
			executor.awaitTermination(2000, TimeUnit.MILLISECONDS);
			Log.w(TAG, "销毁队列[" + queueName + "]!");
		} catch (InterruptedException e) {
			Log.e(TAG, "awaitTermination被中断", e);
		}
		if (persistence) {
			synchronized (persistenceLock) {
				persistenceToLocal();
			}
		}
	}

	/**
	 * Returns the directory for the saved file, or null to turn persistence off.
	 */
	protected abstract String getExceptionPersistencePath();
}
