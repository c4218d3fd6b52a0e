/*
 * Sets up process-wide state when the app starts. It stores a static instance and the application
 * context, clears a document cache, enables vector resources, and starts OneSignal push
 * notifications. Tapping a notification opens EnterActivity, with the notification's extra data
 * plus its title passed as JSON under "article". The class also supplies a main-thread Handler and
 * a thread pool that is built lazily.
 */
package ru.belrolia.dynamics;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import ru.belrolia.dynamics.util.FileReadWriteServiceKt;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "MyApplication";

    /**
     * Assigned in onCreate, and null before that.
     */
    static MyApplication instanceApp;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes depend on the core count. With 4 CPUs, the core size is 5 and the maximum is 10.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 2;
    private static final int KEEP_ALIVE = 10;
    public static Context mContext = null;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * Holds up to 512 waiting tasks. A ThreadPoolExecutor starts threads beyond the core size only
     * once this queue is full. The queue is static, so any rebuilt executor reuses it.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128 * 4);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 upward across every executor that uses this factory.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instanceApp = this;
        mContext = getApplicationContext();
        FileReadWriteServiceKt.cleanDocCache();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initOneSignal();
    }

    public void initOneSignal() {
        OneSignal.startInit(this)
                .autoPromptLocation(false)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        JSONObject jsonObject = result.notification.payload.additionalData;
                        String title = result.notification.payload.title;

                        // The title is added only when the notification has extra data. Otherwise
                        // the "article" extra is null.
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("title", title);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        final String data = jsonObject != null ? jsonObject.toString() : null;
                        Intent intent = new Intent(getApplicationContext(), EnterActivity.class);
                        intent.putExtra("article", data);
                        // NEW_TASK is required to start an activity from the application context.
                        // CLEAR_TASK replaces any existing task with EnterActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplicationContext().startActivity(intent);
                    }
                })
                .disableGmsMissingPrompt(true)
                .init();
    }

    public Handler getUiHandler() {
        return mUiHandler;
    }

    public static MyApplication getInstance() {
        return instanceApp;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        // The executor is rebuilt whenever it has not been created yet or has been shut down.
        if (mThreadPoolExecutor == null
                || mThreadPoolExecutor.isShutdown()
                || mThreadPoolExecutor.isTerminated()) {
            initThreadPoolExecutor();
        }
        return mThreadPoolExecutor;
    }

    private void initThreadPoolExecutor() {
        mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }
}
