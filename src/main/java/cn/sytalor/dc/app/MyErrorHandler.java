/*
 * Records crash reports as a singleton uncaught-exception handler. When a thread dies with an
 * uncaught throwable, it starts a debug toast, appends device and app fields and then the stack
 * traces to a shared buffer, and writes that buffer to a timestamped text file. It then stops
 * MyService and, after a two-second pause, removes every activity through MyActivityManager. init
 * must run before any exception reaches the handler, because the context, the service and the
 * buffer are only set there.
 */
package cn.sytalor.dc.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.manager.MyActivityManager;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.FileUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyErrorHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Gates both the crash toast and the printing of stack traces from failures inside the handler
     * itself.
     */
    public static final boolean DEBUG = true;

    public static final String ERROR_FILE_EXTENSION = ".txt";

    public static final String TAG = "MyExceptionHandler";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String USER_ID = "userId";
    private static final String NET_TYPE = "netType";
    private static final String PACKAGE = "package";
    private static final String MANUFACTURER = "manufacturer";
    private static final String MODEL = "model";
    private static final String SDK = "sdk";
    private static final String RESOLUTION = "resolution";
    private static final String SEPARATOR = "**********************************";
    private Context context;
    private String versionName;
    /**
     * Created only in init and appended to on each handled error, so a later report also carries
     * the text of earlier ones unless init runs again.
     */
    private StringBuffer errorInfo;
    private MyService service;

    private static volatile MyErrorHandler instance;

    private MyErrorHandler() {
    }
    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static MyErrorHandler getInstance() {
        if (instance == null) {
            instance = new MyErrorHandler();
        }
        return instance;
    }


    public void init(Context ctx,  MyService ser) {
        this.context = ctx;
        this.service = ser;
        errorInfo = new StringBuffer();
    }

    /**
     * The toast thread starts first so the message can appear during the two-second wait, and the
     * report is written before the service is stopped and the activities are removed.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        showErrorInfo();
        handleError(ex);
        stopService();
        quitAppAfterWhile();
    }

    // 稍等两秒钟后关闭所有界面
    private void quitAppAfterWhile() {
        try {
            // Blocks the dying thread long enough for the toast to be seen; an interrupt just ends
            // the wait early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        MyActivityManager.removeAllActivity();
    }

    protected void showErrorInfo() {
        if (DEBUG) {
            // A Toast needs a Looper on the thread that creates it, so a fresh thread prepares
            // one; Looper.loop then keeps that thread alive so the toast can be displayed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, R.string.sys_exception, Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }).start();
        }
    }

    private void stopService() {
        Intent intentService = new Intent(context, MyService.class);
        context.stopService(intentService);
    }

    /**
     * Device fields are appended first, so they precede the separator and stack traces in the
     * written file.
     */
    private void handleError(Throwable ex) {
        collectDeviceInfo(context);
        saveError2File(ex);
    }

    public void sendErrorFile2Server(Context context) {
        // Delegates the upload to the service passed to init.
        service.sendErrorFile2Server(context);

    }

    private void saveError2File(Throwable ex) {
        Writer writer = null;
        PrintWriter printWriter = null;
        OutputStream os = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            // printStackTrace already prints the "Caused by" chain, so the loop below makes each
            // cause's trace appear again after the top-level one.
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String result = writer.toString();
            errorInfo.append(SEPARATOR).append("\n").append(result).append("\n");
            // The name has one-second resolution, so two errors in the same second share a name
            // and the second write replaces the first file.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String fileName = createFileName(time);
            // Writes to the error folder on external storage when it is available, and otherwise
            // to a private file in app internal storage.
            if (FileUtil.isSDCardAvailable()) {
                File fileFolder = FileUtil.getDownloadErrorFileFolder(context);
                File file = new File(fileFolder, fileName);
                os = new FileOutputStream(file);
            } else {
                os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            // getBytes uses the platform default charset.
            os.write(errorInfo.toString().getBytes());
        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
        } finally {
            // Each stream is closed separately, so a failed close is only printed (when DEBUG) and
            // does not stop the others from closing.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    if (DEBUG)
                        e.printStackTrace();
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    if (DEBUG)
                        e.printStackTrace();
                }
            }
        }
    }

    private String createFileName(String time) {
        return (time + ERROR_FILE_EXTENSION);
    }

    @SuppressWarnings("deprecation")
    private void collectDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String packageName = pi.packageName;
        String netType = ToolUtil.getNetConnectionType(context);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String sdk = Build.VERSION.RELEASE;

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Falls back to "unknow" when no user id has been stored.
        String userId = SharedPreferenceUtil.getString("USER_ID", "unknow");
        // For example, a 1080 by 1920 display gives "1080x1920".
        String resolution = width + "x" + height;

        appendField(errorInfo, PACKAGE, packageName);
        appendField(errorInfo, USER_ID, userId);
        appendField(errorInfo, NET_TYPE, netType);
        appendField(errorInfo, MANUFACTURER, manufacturer);
        appendField(errorInfo, MODEL, model);
        appendField(errorInfo, SDK, sdk);
        appendField(errorInfo, RESOLUTION, resolution);
        // Version fields are added only when package info was found.
        if (pi != null) {
            versionName = pi.versionName;
            appendField(errorInfo, VERSION_NAME, versionName);
            appendField(errorInfo, VERSION_CODE, String.valueOf(pi.versionCode));
        }
    }

    private void appendField(StringBuffer sb, String key, String value) {
        // For example, key "sdk" with value "10" appends the line "sdk : 10".
        sb.append(key).append(" : ").append(value).append("\n");
    }
}
