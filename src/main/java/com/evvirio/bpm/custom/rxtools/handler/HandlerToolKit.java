/*
 * Lets code run a Runnable on the Android main thread or on one shared background looper thread,
 * either fire-and-forget or blocking until it has run. Both posters are created lazily on first
 * use under the class lock. The background poster also needs its own LooperThread, whose Looper is
 * set up inside that thread. Sync calls wrap the Runnable in a SyncPost, queue it, and then park
 * the caller until the target thread has run it. dispose tears everything down, and the next call
 * builds it again.
 */
package com.evvirio.bpm.custom.rxtools.handler;

import android.os.Looper;
import android.os.SystemClock;

/**
 * 主线程mainThread 和数据库线程 dbThread
 */
public class HandlerToolKit {

    private static String LONG_TAG = HandlerToolKit.class.getName();

    private static HandlerPoster mainPoster = null;
    private static HandlerPoster dbPoster = null;
    private static LooperThread dbThread = null;
    private static Looper dbLooper = null;

    /**
     * Double-checked creation, so only the first caller takes the class lock.
     */
    private static HandlerPoster getMainPoster() {
        if (null == mainPoster) {
            synchronized (HandlerToolKit.class) {
                if (null == mainPoster) {
                    mainPoster = new HandlerPoster(Looper.getMainLooper(), 500, "mainPoster");
                }
            }
        }
        return mainPoster;
    }

    /**
     * Starts the LooperThread and builds its poster on first use.
     */
    private static HandlerPoster getDBPoster() {

        if (null == dbPoster) {
            synchronized (HandlerToolKit.class) {
                if (null == dbPoster) {
                    dbThread = new LooperThread();
                    dbThread.start();

                    //等待dbThread完成Looper准备
                    while (true) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        dbLooper = dbThread.getLooper();
                        if (null != dbLooper) {
                            break;
                        }
                    }

                    dbPoster = new HandlerPoster(dbLooper, Long.MAX_VALUE, "dbPoster");
                }
            }
        }
        return dbPoster;
    }

    public static void runOnMainThreadAsync(Runnable runnable) {
        //判断是否是主线程，如是，直接运行runnable
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainPoster().async(runnable);
        }
    }

    public static void runOnMainThreadSync(Runnable runnable) {
        //判断是否是主线程，如是，直接运行runnable
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // The mark is only a label, built from the thread name and the current uptime in
            // milliseconds.
            SyncPost post = new SyncPost(runnable, "Main " + SystemClock.uptimeMillis());//run
            getMainPoster().sync(post);//进队
            // Blocks the calling thread until SyncPost.run has finished on the main thread.
            post.waitRun();//等待执行完成

        }
    }

    public static void runOnDBThreadAsync(Runnable runnable) {
        // dbLooper is null before the first DB call and after dispose, so those calls go through
        // getDBPoster, which starts the thread.
        if (null != dbLooper) {
            // Already on the DB thread: running inline avoids a self-deadlock in the sync variant
            // and needless queueing in the async one.
            if (Looper.myLooper() == dbLooper) {
                runnable.run();
                return;
            }
        }
        getDBPoster().async(runnable);
    }

    public static void runOnDBThreadSync(Runnable runnable) {
        if (null != dbLooper) {
            if (Looper.myLooper() == dbLooper) {
                runnable.run();
                return;
            }
        }
        SyncPost post = new SyncPost(runnable, "DB " + SystemClock.uptimeMillis());
        getDBPoster().sync(post);
        post.waitRun();
    }

    /**
     * After this, the next run call lazily recreates the posters and a new DB thread.
     */
    public static void dispose() {
        synchronized (HandlerToolKit.class) {
            if (mainPoster != null) {
                mainPoster.dispose();
                mainPoster = null;
            }

            if (dbPoster != null) {
                dbPoster.dispose();
                dbPoster = null;
            }

            if (dbThread != null) {
                dbThread.exitLoop();
                dbThread = null;
            }
            // Clearing dbLooper makes the DB methods stop treating the old thread as current.
            dbLooper = null;
        }
    }

}
