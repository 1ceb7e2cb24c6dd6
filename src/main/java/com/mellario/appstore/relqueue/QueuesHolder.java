package com.mellario.appstore.relqueue;

import com.google.common.collect.MapMaker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Global registry of named queues shared by every consumer in the process.
 */
public class QueuesHolder {
	private static ConcurrentMap<String, BlockingQueue> queueMap = new MapMaker().concurrencyLevel(32).makeMap();//并发Map
	private static int queueSize = 1000;//队列的共用容量

	/**
	 * 获取指定名称的队列
	 */
	public static <T> BlockingQueue<T> getQueue(String queueName) {
		// Two callers racing on a new name both get the queue that putIfAbsent kept.
		BlockingQueue queue = queueMap.get(queueName);
		if (queue == null) {
			// Every queue is bounded at 1000 items.
			queue = new LinkedBlockingQueue(queueSize);
			BlockingQueue kept = queueMap.putIfAbsent(queueName, queue);
			if (kept != null) {
				queue = kept;
			}
		}
		return queue;
	}

	/**
	 * 获取指定队列的长度
	 */
	public static int getQueueLength(String queueName) {
		return getQueue(queueName).size();
	}
}
