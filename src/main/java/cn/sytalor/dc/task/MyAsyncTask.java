package cn.sytalor.dc.task;

import android.os.AsyncTask;

/**
 * 图片任务的基类：HeadImageDownloadTask、ShowImageTask、MyImageDownloadTask 继承它，
 * 无参 execute() 即在 AsyncTask 的线程池中运行。
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
}
