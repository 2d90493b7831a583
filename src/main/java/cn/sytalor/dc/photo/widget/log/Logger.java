/*
 * Logging contract with one verbose, debug, info, warn and error method each, with and without a
 * Throwable, in the same shape as android.util.Log's int-returning methods.
 */
package cn.sytalor.dc.photo.widget.log;

public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

}
