/*
 * Consumer loop: run() blocks on the inherited queue and passes each message to processMessage
 * until the thread is interrupted. clean() runs in a finally block, whether the loop ends by
 * interrupt or by an exception.
 */
package com.mellario.appstore.relqueue;

import android.content.Context;
import android.util.Log;

import com.mellario.android.log4j.Logger;
import com.mellario.android.log4j.LoggerFactory;

public abstract class BlockingConsumer extends QueueConsumer {

    private static final Logger logger = LoggerFactory.getLog("[BaseQueueWorker]");

    public BlockingConsumer(Context context, String queueName) {
        super(context, queueName);
    }

    @Override
    public void run() {
        logger.debug("服务正常启动,队列[" + queueName + "]..");
        try {
            while (!Thread.currentThread().isInterrupted()) {
               // take() blocks until a message arrives and throws InterruptedException if the
               // thread is interrupted while waiting.
               processMessage(queue.take());
            }
        } catch (InterruptedException consumed) {
            Log.w("QueueConsumer", "消费线程阻塞被中断!");
        } finally {
           this.clean();
        }
    }
    /**
     * 消息处理方法
     *
     * @param message
     */
    protected abstract void processMessage(Object message);

    /**
     * 清理工作, 消费线程结束时运行
     */
    public abstract void clean();
}
