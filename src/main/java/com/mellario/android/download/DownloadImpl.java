/*
 * Runs downloads on a thread pool whose size can change. startTask rejects a task that is a
 * duplicate, restarted too soon, or still has segment threads running. Otherwise it locks the task
 * id, stores the entity and submits a DownRunnable, whose run passes the URL to the IDownload
 * support and turns its callbacks into Handler messages. The downs map, keyed by task id, is the
 * shared record of tasks; cancel, success and failure all remove from it, and the callbacks call
 * destroy once it is empty. A file with a priority extension grows the pool by one thread while
 * the tasks fill it, and a later ordinary start shrinks it back.
 */
package com.mellario.android.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载功能的实现
 *
 *
 */
public class DownloadImpl implements IDownloadProvider {

    private static final String TAG = "DownloadImpl";

    /**
     * Static map from URL to the entity last started for it; startTask puts into it, so a second
     * start of the same URL replaces the earlier entity.
     */
    private static final ConcurrentMap<String, DownloadEntity<?>> downloadEntityMap = new ConcurrentHashMap<String, DownloadEntity<?>>();

    /** 下载模块统一监听器，下载状态变化时通过notifyListeners()通知 */
    private static final List<Handler> handlers = new ArrayList<Handler>();

    /**
     * Extensions compared case-insensitively by isPriority; matching tasks go first in restart
     * lists and may get an extra pool thread.
     */
    private final String[] priorityFileNames = { ".mrp" };

    /**
     * Tasks keyed by DownloadEntity.id, queued ones included; its size is what getRunTasks
     * reports, so it decides when a priority task grows the pool and when destroy runs.
     */
    private ConcurrentMap<String, DownRunnable> downs = null;
    /**
     * Filled by adjustmentTasks and returned to the caller as the same object, so later calls
     * change the list the caller holds.
     */
    private List<DownloadEntity<?>> restartInfoList = null;
    /**
     * Created lazily by getThreadExecutor and nulled by destroy, so the next use builds a new pool
     * sized by atMax.
     */
    private ThreadExecutor executor = null;
    /**
     * Read only when the executor is created; setAtMax alone does not resize a pool that already
     * exists.
     */
    private int atMax = 2;

    private IDownload downloadSupport = null;
    /**
     * Threads startTask added for priority tasks on top of the chosen size, used to shrink back;
     * adjustmentTasks resets it to zero.
     */
    private AtomicInteger addedPriorityThreads = new AtomicInteger(0);
    private ILockFile lockFile = null;

    /**
     * Refuses a start of the same id within 1500 ms of the last accepted start; cancelTask resets
     * it so a restart after cancel is allowed at once.
     */
    private ClickControlListener clickControl;

    /**
     * 创建下载处理实例
     *
     * @param context
     *            Context
     */
    public DownloadImpl(Context context) {
	if (context == null) {
	    throw new RuntimeException("context不能为空!");
	}

	this.downs = new ConcurrentHashMap<String, DownRunnable>(3);
	this.restartInfoList = new ArrayList<DownloadEntity<?>>(3);
	this.downloadSupport = new DownloadSupport(context);
	this.lockFile = new LockFile(context);
	// All locks are cleared before any task of this instance exists.
	this.lockFile.clear();
	this.clickControl = new ClickControlImpl();
    }

    @Override
    public IDownload getDownloadSupport() {
	return this.downloadSupport;
    }

    /**
     * 需要结果的话，需要设置handler<br/>
     *
     * @param handler
     *            Handler
     */
    @Deprecated
    public void setHandler(Handler handler) {
	if (handler == null) {
	    Log.w(TAG, "handler is null?Need not result?");
	}

	// The handler goes into the static list, so it receives messages from every DownloadImpl
	// instance, not just this one.
	DownloadImpl.regeditDownloadHandler(handler);
    }

    public void setNioDownload(Context context) {
        // do nothing
    }

    /**
     * 同时下载的线程数量,默认是2<br/>
     *
     * @param atMax
     *            同时下载的线程数量
     */
    public void setAtMax(int atMax) {
	// Rejected because the pool uses this value as both its core and maximum size.
	if (atMax <= 0) {
	    // can not at least is 0!
	    throw new RuntimeException("无效的参数!");
	}

	this.atMax = atMax;
    }

    private ThreadExecutor getThreadExecutor() {
	// Double-checked lazy creation under this instance's lock; core and maximum are both atMax and
	// the LinkedBlockingQueue has no capacity bound, so extra tasks wait in it.
	if (this.executor == null) {
	    synchronized (this) {
		if (this.executor == null) {
		    this.executor = new ThreadExecutor(atMax, atMax,
			    60L, TimeUnit.MILLISECONDS,
			    new LinkedBlockingQueue<Runnable>(),
			    new SkyThreadFactory(3), null);
		}
	    }
	}

	return this.executor;
    }

    /**
     * 当前设置的下载线程的大小<br/>
     *
     * @return 下载线程的大小，下载线程的大小小于等于0则为非法
     */
    @Override
    public int getDownloadAtMax() {
	// Builds the pool if needed, so the value is the live core size, including any thread added
	// for a priority task, not the atMax field.
	this.executor = this.getThreadExecutor();
	return (this.executor == null ? 0 : this.executor.getCorePoolSize());
    }

    /**
     * 若为true，则任务还暂停在调节线程池的队列中，需要先移除，最后再调节 <br/>
     * 当有正在下载的任务需要跳级时也需要进行任务的移除
     *
     * @param info
     *            DownloadEntity<?>
     * @return boolean
     */
    @Override
    public boolean isPendingTask(DownloadEntity<?> info) {
	// Uses DownloadEntity.equals against the list left by the last adjustmentTasks call.
	return (info == null ? false : this.restartInfoList.contains(info));
    }

    /**
     * 移除存在队列中的任务<br/>
     * 当有正在下载的任务需要跳级时也需要进行任务的移除
     *
     * @param info
     *            DownloadEntity<?>
     */
    @Override
    public void removePendingTask(DownloadEntity<?> info) {
	if (info == null) {
	    return;
	}

	this.restartInfoList.remove(info);
    }

    /**
     * 下载可调度的接口<br/>
     *
     * @param atMax
     *            调节大小
     * @return List<DownloadEntity<?>> 返回需要重下的任务列表
     */
    @Override
    public synchronized List<DownloadEntity<?>> adjustmentTasks(int atMax) {
	// Resizes the pool, interrupts each runnable the resize gives back and returns their entities
	// for the caller to restart; priority entities are inserted at index 0 and others appended, so
	// priority ones come first.
	if (atMax <= 0) {
	    // can not at least is 0!
	    throw new RuntimeException("无效的参数!");
	}

	int currAtMax = this.getDownloadAtMax();
	// Same size: the list is emptied and returned, so the caller gets nothing to restart.
	if (atMax == currAtMax) {
	    this.restartInfoList.clear();
	    return this.restartInfoList;
	}

	// 若有大于当前线程数量，可等待之前线程执行完毕
	List<Runnable> waitFors = this.adjustment(atMax);
	this.atMax = atMax;
	// The chosen size replaces any threads added for priority tasks.
	this.addedPriorityThreads.set(0);
	this.restartInfoList.clear();
	if (waitFors != null && waitFors.size() > 0) {
	    DownRunnable downRun = null;
	    DownloadEntity<?> info = null;
	    for (Runnable runnable : waitFors) {
		downRun = (DownRunnable) runnable;
		info = downRun.getDownloadObj();
		// Aborts the HTTP thread if one is attached and marks the runnable not alive before its
		// entity is queued for restart.
		downRun.interrupt();
		if (this.isPriority(info.extName)) {
		    this.restartInfoList.add(0, info);
		} else {
		    this.restartInfoList.add(info);
		}
	    }

	    waitFors.clear();
	}

	return this.restartInfoList;
    }

    /**
     * 任务是否存在<br/>
     *
     * @param info
     *            DownloadEntity<?>
     * @return boolean
     */
    @Override
    public boolean existTask(DownloadEntity<?> info) {
	// Keyed by id only, so two entities with the same id count as one task.
	return info == null ? false : this.downs.containsKey(info.id);
    }

    /**
     * 调整线程池大小，返回被移出的等待任务<br/>
     *
     * @param atMax
     * @return
     */
    private List<Runnable> adjustment(int atMax) {
	// Returns null only for a non-positive size; otherwise it returns the list setCorePoolSize
	// hands back, which callers treat as DownRunnable instances.
	List<Runnable> waitFors = null;

	if (atMax <= 0) {
	    return waitFors;
	}

	this.executor = this.getThreadExecutor();
	waitFors = this.executor.setCorePoolSize(atMax);
	this.executor.setMaximumPoolSize(atMax);

	Log.d(TAG, "调整池中线程数大小为[" + this.executor.getCorePoolSize()
		+ "],list:" + waitFors);

	return waitFors;
    }

    /**
     * 是否有高优先级任务在队列中<br/>
     */
    private boolean isPriorityTaskInTasks() {
	// Scans the entities of every task in downs, queued or running.
	List<DownloadEntity<?>> taskList = this.getDownloadTasks();
	for (DownloadEntity<?> info : taskList) {
	    if (this.isPriority(info.extName)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * A null extension gives false, since equalsIgnoreCase(null) is false.
     */
    private boolean isPriority(String fileExtName) {
	boolean priority = false;

	for (String extName : this.priorityFileNames) {
	    if (extName.equalsIgnoreCase(fileExtName)) {
		priority = true;
		break;
	    }
	}

	return priority;
    }

    /**
     * 启动服务<br/>
     *
     * @param info
     *            DownloadEntity<?> 下载任务
     * @return 是否启动成功
     */
    @Override
    public synchronized boolean startTask(DownloadEntity<?> info) {
	Boolean flag;

	// Rejections, in order: null entity, id already in downs, a start within 1500 ms of the last,
	// and a URL DownloadThreadStatus still marks as running. Each returns false before the pool is
	// touched.
	if (info == null) {
	    return false;
	}

	if (this.existTask(info)) {
	    Log.w(TAG, "启动任务时失败，该任务已经存在" + info);
	    return false;
	}

	if (clickControl.isFrequently(info.id)) {
	    Log.w(TAG, "启动任务时失败，太频繁启动!");
	    return false;
	}

	DownloadThreadStatus threadStatus = DownloadThreadStatus.getInstance();
	// A missing entry or false counts as not running.
	if (null != (flag = threadStatus.status.get(info.url)) && flag.booleanValue()) {
	    Log.w(TAG, "任务还在运行，需要等所有分片线程结束 " + info.url);

	    //log
	    DownloadUtils.saveDownloadLog(
		    info.url, info.protolFileSize, null, 0, true, 4);

	    return false;
	}

	// Live core size, which already includes threads added for earlier priority tasks.
	int currAtMax = this.getDownloadAtMax();
	List<Runnable> waitList = new ArrayList<Runnable>();

	if (this.isPriority(info.extName)) {
	    if (currAtMax > 0) {
		// Example: with a pool of 2 and 2 tasks, a priority task grows the pool to 3 and addedPriorityThreads
		// to 1. The queue is drained first and re-executed after this task, so the priority task
		// gets the new thread ahead of them.
		if (this.getRunTasks() >= currAtMax) {// 正在运行的任务已占满线程池时，为优先任务增加一个线程
		    this.addedPriorityThreads.incrementAndGet();
		    // 暂存之前的任务
		    this.getThreadExecutor().getQueue().drainTo(waitList);
		    // 指定类型文件放到最上层，故队列中不能有正在等待的任务
		    currAtMax++;
		    // The list returned is not used here, since the waiting tasks were drained into
		    // waitList just above.
		    this.adjustment(currAtMax);
		}
	    }
	} else {
	    // Roll back only when no priority task is left and the result stays above 0. Example: a
	    // pool of 3 with addedPriorityThreads 1 goes back to 2.
	    if (currAtMax > 0 && !this.isPriorityTaskInTasks()
		    && this.addedPriorityThreads.get() > 0
		    && (currAtMax - this.addedPriorityThreads.get() > 0)) {
		Log.w(TAG, "回滚线程池数大小至[" + (currAtMax - this.addedPriorityThreads.get()) + "]");

		// The waiting tasks pushed out by the resize are run again after this task.
		waitList.addAll(this.adjustment(currAtMax - this.addedPriorityThreads.get()));
		// Cleared only after the shrink, because the target size above is computed from it. If the
		// result would be 0 or less, for example pool 2 with 2 added, no shrink happens and the
		// count is kept.
		this.addedPriorityThreads.set(0);
	    }
	}

	// 文件是否存在被锁定了
	if (this.lockFile.isExist(info.getId()) && this.existTask(info)) {
	    Log.w(TAG, "文件正在被锁定!");
	    return false;
	}

	// Held until cancelTask finds no live thread or cancelTaskAndUnlock runs from a callback.
	this.lockFile.lock(info.getId());

	Log.i(TAG, "启动下载任务:" + info.id);

	/** 存入下载任务进内存 */
	downloadEntityMap.put(info.getUrl(), info);

	DownRunnable downRun = new DownRunnable(info);
	this.downs.put(info.id, downRun);
	// Recorded only for accepted starts, so a refused start does not renew the 1500 ms window.
	clickControl.trigger(info.id);

	// 执行任务
	this.getThreadExecutor().execute(downRun);
	if (waitList != null && waitList.size() > 0) {
	    Log.i(TAG, "正在等待的任务[" + waitList.size() + "].");

	    // Drained tasks go back in their original order, behind the new task.
	    for (Runnable runnable : waitList) {
		this.getThreadExecutor().execute(runnable);
	    }
	}

	return true;
    }

    /**
     * 取消任务<br/>
     *
     * @param info
     *            DownloadEntity<?> 取消下载的对象
     * @return 是否取消成功
     */
    @Override
    public synchronized boolean cancelTask(DownloadEntity<?> info) {
	return this.cancelTask(info, false);
    }

    /**
     * 取消任务并释放文件锁<br/>
     *
     * @param info
     */
    private synchronized void cancelTaskAndUnlock(DownloadEntity<?> info) {
	// Unlike cancelTask, releases the lock even when the thread is still alive; the download
	// callbacks use it to finish their own task.
	this.cancelTask(info, false);
	this.lockFile.release(info.id);
    }

    /**
     * 取消任务<br/>
     *
     * @param info
     *            DownloadEntity<?> 取消下载的对象
     * @return 是否取消成功
     */
    @Override
    public synchronized boolean cancelTask(DownloadEntity<?> info, boolean isDel) {
	// Returns true for any non-null entity, even when no task with that id exists.
	if (info == null) {
	    return false;
	}

	clickControl.reset(info.id);
	DownRunnable downRun = this.downs.get(info.id);
	if (downRun != null) {
	    // Set before the abort so onFail, if it runs afterwards, sees it and deletes the log.
	    downRun.isDel = isDel;
	}

	String url = info.url;

	// With no live thread the lock is released here; a live thread is only aborted and its lock
	// stays held.
	if (downRun == null || !downRun.isAlive()) {
	    this.lockFile.release(info.id);
	} else {
	    downRun.interrupt();
	}

	// Also asks the executor to drop the runnable, which matters for one still waiting in the
	// queue.
	this.removeTask(info.id);

	// Deletes the log for the URL and the partial file; a failed file delete is ignored.
	if(isDel) {
	    ((AbsDownload) this.downloadSupport).getDownloadLog().delete(url);

	    if(info.file != null) {
		try {
		    new File(info.file).delete();
		} catch (Exception e) {
		    // ignore
		}
	    }
	}

	return true;
    }

    /**
     * 取消任务<br/>
     *
     * @param id
     *            String 取消下载的任务ID
     * @return 是否取消成功
     */
    @Override
    public synchronized boolean cancelTask(String id) {
	// A bare entity with just the id is enough, because lookups use the id and the null url is
	// read only when isDel is true.
	DownloadEntity<?> info = new DownloadEntity<>();
	info.id = id;

	return this.cancelTask(info, false);
    }

    /**
     * 任务已经完成，故需要移除任务<br/>
     *
     * @param id
     */
    private synchronized void removeTask(String id) {
	// Any exception while removing from the executor is ignored; the task is already gone from
	// downs.
	DownRunnable downRun = this.downs.remove(id);

	Log.w(TAG, "已移除下载任务，id:" + id + ",downRun:" + downRun);
	if (downRun != null) {
	    try {
		this.getThreadExecutor().remove(downRun);
	    } catch (Exception e) {
	        // do nothing...
	    }
	}
    }

    /**
     * 任务是否存在<br/>
     *
     * @param info
     *            DownloadEntity
     * @return boolean 是否存在
     */
    @Override
    public synchronized boolean isAlive(DownloadEntity<?> info) {
	boolean exist;

	if (info == null) {
	    return false;
	}

	DownRunnable downRun = this.downs.get(info.id);
	Log.d(TAG, "下载任务isAlive,id:" + info.id + ",downRun:" + downRun);

	// True only while the runnable is in downs, still flagged alive, has a thread, and that thread
	// is not interrupted; a queued task reports false.
	exist = downRun != null && downRun.isAlive();
	return exist;
    }

    /**
     * 任务列表是否为空<br/>
     *
     * @return boolean 任务列表是否为空
     */
    @Override
    public boolean isTaskEmpty() {
	this.executor = this.getThreadExecutor();
	// Building the pool first means a new instance reports empty: zero queued and zero active.
	return (this.executor == null || (this.executor != null
		&& this.executor.getQueue().size() == 0 && this.executor
		.getActiveCount() == 0));
    }

    /**
     * 正在下载的任务数量<br/>
     *
     * @return int
     */
    @Override
    public int getRunTasks() {
	// Counts every entry in downs, queued tasks too, not just active threads.
	return this.downs.size();
    }

    /**
     * 任务列表<br/>
     * @return List<DownloadEntity<?>>
     */
    @Override
    public List<DownloadEntity<?>> getDownloadTasks() {
	// A new list each call, so changing it does not affect downs.
	List<DownloadEntity<?>> infoList = new ArrayList<DownloadEntity<?>>();
	for (Map.Entry<String, DownRunnable> entry : this.downs.entrySet()) {
	    infoList.add(entry.getValue().getDownloadObj());
	}

	return infoList;
    }

    /**
     * 当所有任务结束后，需要进行删除以及回收<br/>
     */
    @Override
    public synchronized void destroy() {
	// cancelTask removes from downs during this loop; ConcurrentHashMap iterators allow that
	// without ConcurrentModificationException.
	for (Map.Entry<String, DownRunnable> entry : this.downs
		.entrySet()) {
	    this.cancelTask(entry.getKey());
	}

	try {
	    if (this.executor != null && !this.executor.isShutdown()) {
		this.executor.shutdownNow();
	    }
	} catch (Exception e) {
		// ignore
	}

	// The next startTask then builds a new pool sized by atMax.
	this.executor = null;
	this.downs.clear();
	this.lockFile.clear();
    }

    /**
     * 删除下载任务日志<br/>
     * @param url String
     */
    @Override
    public void deleteDownloadLog(String url) {
	((AbsDownload) this.downloadSupport).getDownloadLog().delete(url);
    }

    /**
     * 删除下载任务日志<br/>
     * @param info DownloadEntity<?>
     */
    @Override
    public void deleteDownloadLog(DownloadEntity<?> info) {
        this.deleteDownloadLog(info.url);
    }

    /**
     * 本方法只用于整个下载系统中通信，请勿使用本方法[插件及非插件不需要关心]<br/>
     * 注册下载结果的handler，重复注册时忽略<br/>
     *
     * @param handler Handler
     */
    public static final void regeditDownloadHandler(Handler handler) {
	// Null is ignored and a handler already listed is not added again, so each handler gets one
	// message per event.
	if (handler == null)
	    return;

	synchronized (handlers) {
	    if (!handlers.contains(handler)) {
		handlers.add(handler);
	    }
	}
    }

    /**
     *
     * 本方法只用于整个下载系统中通信，请勿使用本方法[插件及非插件不需要关心]<br/>
     * 移除已注册的handler<br/>
     *
     * @param handler Handler
     */
    public static final void unregeditDownloadHandler(Handler handler) {
	if (handler == null)
	    return;

	synchronized (handlers) {
	    handlers.remove(handler);
	}
    }

    /**
     * 本方法只用于整个下载系统中通信，请勿使用本方法[插件及非插件不需要关心]<br/>
     * 移除所有handler，PluginDownloadHandler除外<br/>
     */
    public static final void unregeditAllHandler() {
	// Removal goes through the iterator so the list can change while it is walked;
	// PluginDownloadHandler instances stay registered.
	synchronized (handlers) {
	    Iterator<Handler> itr = handlers.iterator();
	    Handler handler = null;
	    while (itr.hasNext()) {
		handler = itr.next();
		if (handler instanceof PluginDownloadHandler) {
		    Log.i(TAG, "特殊handler，不能在此remove");
		    continue;
		}
		Log.i(TAG, "移除handler");
		itr.remove();
	    }
	}
    }

    /**
     * 本方法只用于整个下载系统中通信，请勿使用本方法[插件及非插件不需要关心]<br/>
     * 通知监听器
     *
     * @param what byte
     * @param info DownloadEntity<?>
     */
    private void notifyListeners(byte what, DownloadEntity<?> info) {
	// One Message per handler with what and the entity as obj, under the list lock. The codes sent
	// are 0 from onStart, 1 from onProcess, 2 from onSuccess, and 3 from onFail and from an
	// exception in run.
	synchronized (handlers) {
	    for (Handler handler : handlers) {
		handler.obtainMessage(what, info).sendToTarget();
	    }
	}
    }

    /**
     * Start time per id; with a start at t=1000 ms, isFrequently stays true until t=2500 ms.
     */
    private class ClickControlImpl implements ClickControlListener {

        private final ConcurrentMap<String, Long> clickTimes = new ConcurrentHashMap<String, Long>();

        @Override
        public boolean isFrequently(String id) {
            Long theTime;

            theTime = clickTimes.get(id);
            // An id never triggered, or stored as 0, is never frequent.
            if(theTime == null || theTime == 0L) {
                return false;
            }

            // Math.abs also counts a stored time up to 1500 ms in the future as frequent.
            return Math.abs(System.currentTimeMillis() - theTime) <= 1500L;
        }

        @Override
        public void trigger(String id) {
            clickTimes.put(id, System.currentTimeMillis());
        }

        @Override
        public void reset(String id) {
            clickTimes.remove(id);
        }
    }

    /**
     * 管理Http下载线程
     *
     */
    final class DownRunnable implements Runnable {
	/**
	 * The callbacks write size, progress and file path into this entity before notifying handlers.
	 */
	private DownloadEntity<?> downApp = null;// 应用程序对象
	/**
	 * True from construction, so a queued runnable is flagged alive; isAlive() also needs a
	 * thread.
	 */
	private final AtomicBoolean isAlive = new AtomicBoolean(false);
	/**
	 * Set at the start of run; the cast expects the pool's thread factory to make HttpThread
	 * instances.
	 */
	private HttpThread curThread = null;

	/**
	 * Set by cancelTask on another thread and read in onFail, hence volatile.
	 */
	volatile boolean isDel = false;

	/**
	 * 创建下载线程处理<br/>
	 * @param info DownloadEntity<?>
	 */
	public DownRunnable(DownloadEntity<?> info) {
	    this.downApp = info;
	    this.isAlive.set(true);
	}

	/**
	 * 下载对象<br/>
	 * @return DownloadEntity<?> 下载对象
	 */
	public DownloadEntity<?> getDownloadObj() {
	    return this.downApp;
	}

	/**
	 * 下载线程是否存活<br/>
	 * @return boolean 是否存活
	 */
	public boolean isAlive() {
	    return this.isAlive.get() && this.curThread != null && !this.curThread.isInterrupted();
	}

	public synchronized void interrupt() {
	    // A runnable with no thread yet is only flagged not alive.
	    if (curThread != null && !this.curThread.isInterrupted()) {
		curThread.abort();
	    }

	    this.isAlive.set(false);
	}

	/**
	 * 下载内容，需要根据业务情况处理
	 */
	@Override
	public void run() {
	    // Recorded first so interrupt can abort this thread once the download begins.
	    this.curThread = (HttpThread) Thread.currentThread();

	    try {
	        @SuppressWarnings("rawtypes")
			DownloadContext context = new DownloadContext();
	        context.entity = this.downApp;

		downloadSupport.download(this.downApp.url,
			this.downApp.filesize, new IDownloadListener() {

			@Override
			public void onProcess(int totalBytes, int downloadedBytes, int currDownloadBytes, long theTotalTime, String file) {
				DownRunnable.this.downApp.totalBytes = totalBytes;

				// filesize follows the totalBytes reported by the support.
				if(DownRunnable.this.downApp.filesize != totalBytes) {
					DownRunnable.this.downApp.filesize = totalBytes;
				}

				DownRunnable.this.downApp.downloadedBytes = downloadedBytes;
				DownRunnable.this.downApp.currDownloadBytes = currDownloadBytes;
				DownRunnable.this.downApp.theTotalTime = theTotalTime;
				DownRunnable.this.downApp.file = file;

			    notifyListeners((byte) 1,
				    DownRunnable.this.downApp);
			}

			@Override
			public void onSuccess(int filesize, String file)
			{

				Log.i(TAG, "下载成功!" + file);

			    DownRunnable.this.downApp.filesize = filesize;
			    DownRunnable.this.downApp.downloadedBytes = filesize;
			    DownRunnable.this.downApp.file = file;

			    boolean success = true;
			    File localFile = new File(file);
			    // Success needs the file to exist with exactly the reported size; for example
			    // 1048576 reported but 1048000 on disk goes to onFail with code 6.
			    if (!localFile.exists() || localFile.length() != filesize) {
			        Log.e(TAG, "下载成功后检查本地文件失败 " + file);
			        success = false;
			    }

			    if(success) {
			    	notifyListeners((byte) 2, DownRunnable.this.downApp);
			    } else {
			        this.onFail(6, new Throwable());
			        return;// onFail has already unlocked the task and ended it
			    }

			    DownRunnable.this.isAlive.set(false);
			    // Unlocks and removes the task; if it was the last entry in downs, the whole
			    // instance is torn down, pool included.
			    cancelTaskAndUnlock(DownRunnable.this.downApp);
			    if (getRunTasks() == 0) {
			        destroy();
			    }
			}

			@Override
			public void onFail(int code, Throwable error) {
				Log.d(TAG, "中断下载.." + code + "," + error.getMessage());

			    DownRunnable.this.downApp.err = new DownloadException(code, error.getMessage());
			    cancelTaskAndUnlock(DownRunnable.this.downApp);

			    // Only a cancel with delete sets isDel, so only then is the URL's log removed
			    // here.
			    if(isDel) {
			    	deleteDownloadLog(DownRunnable.this.downApp.url);
			    }

			    DownRunnable.this.isAlive.set(false);

			    notifyListeners((byte) 3, DownRunnable.this.downApp);

			    if (getRunTasks() == 0) {
			        destroy();
			    }
			}

			@Override
			public void onStart(String position) {
			    DownRunnable.this.downApp.position = position;
			    notifyListeners((byte) 0, DownRunnable.this.downApp);
			}

		}, this.downApp.extName, context);
	    } catch (Exception e) {
	        Log.e(TAG, "中断下载,下载出现异常:" + e.getMessage());

	        // Follows onFail with code 0, but leaves the log in place.
	        this.downApp.err = new DownloadException(0, e.getMessage());
	        cancelTaskAndUnlock(this.downApp);
	        isAlive.set(false);

	        notifyListeners((byte) 3, this.downApp);

	        if (getRunTasks() == 0) {
	            destroy();
	        }
	    }
	}
    }

    /**
     * startTask asks isFrequently and calls trigger after accepting a task; cancelTask calls
     * reset.
     */
    public interface ClickControlListener {
        boolean isFrequently(String id);
        void trigger(String id);
        void reset(String id);
    }
}
