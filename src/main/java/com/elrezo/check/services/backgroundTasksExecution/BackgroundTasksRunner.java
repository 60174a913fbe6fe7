package com.elrezo.check.services.backgroundTasksExecution;

import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.ConcurrencyUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class help run background task and allow you to retrieve results when
 * needed. You can use the scheme in two ways - 1. If you have ID to refer to :
 *
 * 1.1 Use the run method with your ID to run the task and store it. 1.2 You
 * either use the getResult and get notified once the task is ready or 1.3 If
 * you know the task is already done, you can get the cached result 2. if you
 * don't have ID, you can run a task by simply supplying a task object. you
 * will get back an ID that is valid till you use the clear method to clean
 * the ID.
 *
 * getResult clears the ID when asked to; getCachedResult leaves it in place.
 *
 */
public class BackgroundTasksRunner
{

    private static final String LOG_TAG = BackgroundTasksRunner.class.getSimpleName();

    private static volatile BackgroundTasksRunner _instance = null;

    private Map<Object, Task> _tasks = new ConcurrentHashMap<>();

    // used to create id's for tasks not accessible via a key
    private AtomicInteger _tasksCounter = new AtomicInteger();

    private BackgroundTasksRunner(Context context)
    {
        setContext(context);
    }

    private Context _context;

    public Context getContext()
    {
        return _context;
    }

    public void setContext(Context context)
    {
        _context = context;
    }

    /**
     * Only the application context is stored, so the singleton holds no Activity. The context of
     * the first call is the one kept.
     */
    public static BackgroundTasksRunner getInstance(Context context)
    {
        if (_instance == null)
        {
            synchronized (BackgroundTasksRunner.class)
            {
                if (_instance == null)
                {
                    _instance = new BackgroundTasksRunner(context.getApplicationContext());
                }
            }
        }
        return _instance;
    }

    public int run(Task task)
    {
        // Generated keys start at 1 and increase with each call.
        int key = _tasksCounter.incrementAndGet();

        run(task, key);
        return key;
    }

    /**
     * The task runs on the calling thread before it is stored. A key already in use is replaced.
     * The task cannot be found under the key until run() returns.
     */
    public void run(Task task, Object key)
    {
        task.run();
        _tasks.put(key, task);
    }
    /**
     * Unknown keys are ignored. Clearing first makes isReady false until the rerun sets a new
     * result.
     */
    public void runAgain(Object key)
    {
        Task task = _tasks.get(key);
        if (task != null)
        {
            task.clear();
            task.run();
        }

    }

    /**
     * Callbacks always reach serviceCaller on the UI thread. A missing task or a null result is
     * reported as failure. With clear set, the key is removed after delivery, on either outcome.
     */
    public <Data> void getResult(final Object key, final ServiceCaller<Data> serviceCaller, final boolean clear)
    {
        final Task task = _tasks.get(key);
        Runnable runable = new Runnable()
        {

            @Override
            public void run()
            {
                final TaskResult taskResult = task == null ? null : task.getTaskResult();

                if (taskResult != null)
                {
                    if (ConcurrencyUtil.isUIThread())
                    {
                        taskResult.apply(serviceCaller);
                        if (clear)
                        {
                            clear(key);
                        }
                    }
                    else
                    {
                        ConcurrencyUtil.getMainThreadHandler().post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                taskResult.apply(serviceCaller);
                                if (clear)
                                {
                                    clear(key);
                                }
                            }
                        });
                    }

                }
                else
                {
                    callFailer(serviceCaller);

                    ClientLog.e(LOG_TAG, "No task result");
                    if (clear)
                    {
                        clear(key);
                    }

                }

            }
        };

        // An unknown key counts as not ready.
        boolean ready = false;

        if (task != null)
        {
            ready = task.isReady();
        }

        // waiting for an unfinished task must not block the UI thread
        if (ConcurrencyUtil.isUIThread() && !ready)
        {
            new Thread(runable).start();
        }
        else
        {
            runable.run();
        }

    }

    /**
     * Reports a failure with null data and the generic difficulties text, always on the UI thread.
     */
    public <Data> void callFailer(final ServiceCaller<Data> serviceCaller)
    {
        // call the failer
        if (ConcurrencyUtil.isUIThread())
        {
            serviceCaller.failure(
                    null, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
                            .getText());
        }
        else
        {

            ConcurrencyUtil.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    serviceCaller
                            .failure(
                                    null,
                                    ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
                                            .getText());
                }
            });

        }
    }

    /**
     * Never blocks. Returns null for an unknown key or a task without a result yet.
     */
    public <Data> TaskResult getCachedResult(Object key)
    {
        Task task = _tasks.get(key);
        return (task == null) ? null : task.getCachedResult();
    }

    public void clear(Object key)
    {
        _tasks.remove(key);
    }

}
