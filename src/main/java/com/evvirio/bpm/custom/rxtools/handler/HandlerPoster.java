/*
 * Batches Runnables and SyncPosts onto one looper so that many posts share few messages. Each
 * queue has its own lock and active flag: async or sync sends a message only while the flag is
 * false, and handleMessage clears the flag under the same lock when it finds the queue empty, so
 * at most one message per queue is outstanding. dispose clears both queues and both flags, so
 * later posts start fresh.
 */
package com.evvirio.bpm.custom.rxtools.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs queued tasks on one looper. Async tasks and sync posts have their own queues; one
 * handleMessage drains a queue until it is empty or maxMillisInsideHandleMessage has passed, then
 * yields the looper and continues with a new message.
 */
final class HandlerPoster extends Handler {

    /**
     * These what codes tell handleMessage which queue to drain.
     */
    private static final int ASYNC = 0x1;
    private static final int SYNC = 0x2;

    private final Queue<Runnable> asyncPool = new LinkedList<>();
    private final Queue<SyncPost> syncPool = new LinkedList<>();
    private final long maxMillisInsideHandleMessage;
    private final String name;

    // True while a message for that queue is pending or being handled.
    private boolean asyncActive;
    private boolean syncActive;

    HandlerPoster(Looper looper, long maxMillisInsideHandleMessage, String name) {
        super(looper);
        this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
        this.name = name;
    }

    void async(Runnable runnable) {
        synchronized (asyncPool) {
            asyncPool.offer(runnable);
            if (!asyncActive) {
                asyncActive = true;
                // The message is sent inside the lock, so a concurrent async call cannot also see
                // the flag false and send a second message.
                send(ASYNC);
            }
        }
    }

    /**
     * Queues the post; its run() executes on this looper and wakes the waiting thread.
     */
    void sync(SyncPost post) {
        synchronized (syncPool) {
            syncPool.offer(post);
            if (!syncActive) {
                syncActive = true;
                send(SYNC);
            }
        }
    }

    /**
     * Drops pending messages and queued tasks.
     */
    void dispose() {
        // A null token removes every pending callback and message of this handler, including ASYNC
        // and SYNC ones.
        removeCallbacksAndMessages(null);
        synchronized (asyncPool) {
            asyncPool.clear();
            asyncActive = false;
        }
        synchronized (syncPool) {
            syncPool.clear();
            syncActive = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ASYNC) {
            long started = SystemClock.uptimeMillis();
            while (true) {
                Runnable runnable;
                synchronized (asyncPool) {
                    runnable = asyncPool.poll();
                    if (runnable == null) {
                        // The flag is cleared under the lock at the moment the queue is found
                        // empty, so a task offered right after this sends a new message.
                        asyncActive = false;
                        return;
                    }
                }
                // The task runs outside the lock, so producers are not blocked while it executes.
                runnable.run();
                // The budget is checked after each task, so at least one task runs per message;
                // for example, with a budget of 16 ms and 10 ms tasks, two run before the looper
                // is yielded.
                if (SystemClock.uptimeMillis() - started >= maxMillisInsideHandleMessage) {
                    send(ASYNC);
                    return;
                }
            }
        } else if (msg.what == SYNC) {
            long started = SystemClock.uptimeMillis();
            while (true) {
                SyncPost post;
                synchronized (syncPool) {
                    post = syncPool.poll();
                    if (post == null) {
                        syncActive = false;
                        return;
                    }
                }
                post.run();
                if (SystemClock.uptimeMillis() - started >= maxMillisInsideHandleMessage) {
                    send(SYNC);
                    return;
                }
            }
        } else {
            super.handleMessage(msg);
        }
    }

    private void send(int what) {
        // sendMessage returns false when the looper is exiting, and that becomes a
        // HandlerExcepiton that carries name.
        if (!sendMessage(obtainMessage(what))) {
            throw new HandlerExcepiton(name + ": could not send handler message");
        }
    }
}
