/*
 * Gives background tasks a common base: exec() hands the task to the application's shared thread
 * pool, and run() gives the worker thread a Looper if it lacks one. Subclasses call super.run()
 * first.
 */
package ru.belrolia.dynamics.runnable;

import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import ru.belrolia.dynamics.MyApplication;

public abstract class BaseRunnable implements Runnable
{

    //--------------------------------------------------
    //  Public methods
    //--------------------------------------------------

    public void exec()
    {
        ThreadPoolExecutor threadPool = MyApplication.getInstance()
                                                     .getThreadPoolExecutor();
        if (threadPool == null)
        {
            // When the application has no pool, the task is dropped and run() never executes.
            return;
        }

        threadPool.execute(this);
    }


    //--------------------------------------------------
    //  Runnable implementation
    //--------------------------------------------------

    @Override
    public void run()
    {
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
        }
    }
}
