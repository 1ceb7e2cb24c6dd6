/*
 * Batching consumer: each message the consumer thread takes off the queue goes into eventsBuffer.
 * The buffer is drained into the subclass's handler(List) when it reaches getBatchSize() or when a
 * repeating Timer fires. The private handler() copies and clears the buffer under its lock, runs
 * the batch outside that lock, and passes any Exception to handlerError with the same batch.
 * clean() flushes what remains when the consumer loop ends.
 */
package com.mellario.appstore.relqueue;

import android.content.Context;
import android.util.Log;

import com.mellario.android.log4j.Logger;
import com.mellario.android.log4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 队列处理器，实现了定时器和达到批处理数量处理数据 
 *
 */
public abstract class BaseQueueWorker extends BlockingConsumer {

    /** 处理状态 0.初始化 1.进行中 */
    private static final byte HANDLER_STATE_INIT = 0;
    /**
     * handlerStatus holds INIT or BUSY. Both the timer and the batch-size trigger skip flushing
     * while a batch is running, and the messages stay buffered for the next trigger.
     */
    private static final byte HANDLER_STATE_BUSY = 1;
    private static final int minIntervalTime = 60000;
    private int handlerStatus = 0;
    protected final List<Object> eventsBuffer = new ArrayList<Object>();
    private static final Logger logger = LoggerFactory.getLog("[BaseQueueWorker]");

    /**
     * getIntervalTime() is called here, before subclass fields are initialised, so its value must
     * not depend on them; zero or a negative value disables the timer.
     */
    public BaseQueueWorker(Context context, String queueName) {
        super(context, queueName);
        this.handlerStatus = HANDLER_STATE_INIT;
        if (getIntervalTime() > 0) {
            startTimer();
        }
    }

    /**
     * 开启批量处理的定时器
     */
    protected void startTimer(){
        // Intervals below 60000 ms are raised to it, e.g. 10000 becomes 60000 while 120000 stays;
        // the first run waits one full interval.
        int interval = 0;
        if(getIntervalTime()<minIntervalTime){
            interval = minIntervalTime;
        }else{
            interval= getIntervalTime();
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run () {
                // Runs on the Timer's own thread, concurrently with the consumer thread.
                if (eventsBuffer.size() > 0 && handlerStatus != HANDLER_STATE_BUSY) {
                    logger.debug("处理队列的时间间隔到,处理..");
                    handler();
                }
            }
        }, interval, interval);
    }
    /**
     * 处理获得到的队列
     * @param events
     */
    public abstract void handler(List<Object> events);

    /**
     * 处理错误
     * @param e
     * @param events
     */
    public abstract void handlerError(Throwable e, List<Object> events);

    /**
     * 获得要批处理的数量
     */
    public abstract int getBatchSize();
    /**
     * 获得定时器间隔时间
     */
    public abstract int getIntervalTime ();

    @Override
    public void clean () {
        if (!eventsBuffer.isEmpty()) {
            handler();
        }
    }

    /**
     * Null events are dropped; if the queue is not yet set, it is fetched from QueuesHolder by
     * queueName.
     */
    public void append(Object event) {
        if (event != null) {
            if (queue == null) {
                queue = QueuesHolder.getQueue(queueName);
            }
            logger.debug("插入一条日志:" + event.toString());
            queue.offer(event);
        }
    }

    @Override
    protected void processMessage(Object message) {
        // 如果缓存的批量日志量达到上限 并且 处理器不忙 那么开始处理
        // Added under the buffer's lock, which the timer thread's copy and clear also hold.
        synchronized (eventsBuffer) {
            eventsBuffer.add(message);
        }
        // E.g. with a batch size of 20, the 20th buffered message flushes all 20 at once.
        if (eventsBuffer.size() >= getBatchSize()
                && handlerStatus != HANDLER_STATE_BUSY) {
            handler();
        }
    }

    private void handler() {
        List<Object> batch = new ArrayList<Object>();
        synchronized (eventsBuffer) {
            for (int i = 0; i < eventsBuffer.size(); i++) {
                batch.add(eventsBuffer.get(i));
            }
            eventsBuffer.clear();
        }
        try {
            handlerStatus = HANDLER_STATE_BUSY;
            handler(batch);
        } catch (Exception e) {
            Log.e("QueueConsumer", "批处理队列[" + queueName + "]时出现错误!");
            handlerError(e, batch);
        }
        handlerStatus = HANDLER_STATE_INIT;
    }

}
