package com.belbenex.lvke.utils;

import android.os.AsyncTask;

/**
 * 后台加载任务。execute() runs the tasks one after another on AsyncTask's serial executor;
 * executeOnThreadPool runs this task in parallel with others.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
