/*
 * Handles any exception that no thread caught by writing a crash report to a log file under the
 * app's private files directory, showing a long toast, waiting three seconds, then closing the top
 * activity and killing the process. The report is built in the shared StringBuffer sb.
 * saveCrashInfoToFile clears it, lets collectCrashDeviceInfo append package, phone and Build
 * lines, then appends the time and stack trace and writes everything as UTF-8. The handler acts
 * only once it is installed through Thread.setDefaultUncaughtExceptionHandler or
 * setUncaughtExceptionHandler, and it needs the Application for its context and files directory.
 */
package cn.prilatec.kuxi.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.prilatec.kuxi.contants.Constants;

import com.lidroid.xutils.util.LogUtils;
import com.xdroid.utils.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序运行异常处理器<br/>
 */
@SuppressLint("SimpleDateFormat")
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    
    /**
     * Supplies the application context and files directory; it must not be null, since every
     * report and toast dereferences it.
     */
    private Application app;
    
    public AppExceptionHandler(Application app) {
        this.app = app;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written before the toast and the pause, so it is on disk even if the
        // process dies early; code 1 selects the crash- file prefix.
        saveCrashInfoToFile(ex, 1);
        handleException("程序运行异常,即将退回上一界面！", ex);
        try {
            // The pause gives the toast thread time to show its message before the process is
            // killed; an interrupt only shortens the wait.
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
        }
        AppManager.getInstance().killTopActivity();
        // Nothing after killProcess in this method runs, so closing the top activity has to come
        // first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Keys for the key=value lines of the report; the two version keys take their values from
     * PackageInfo.
     */
    private static final String CRASH_TIME = "crashTime";
    private static final String CRASH_REPORTER_EXTENSION = ".log";
    private static final String PET_NAME = "petName";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    
    /**
     * Cleared by saveCrashInfoToFile and appended to by collectCrashDeviceInfo, so one report must
     * be built at a time.
     */
    private StringBuffer sb = new StringBuffer();
    
    /**
     * Returns the written file name, or null when writing fails; code 1 gives
     * crash-yyyy-MM-dd_HH-mm-ss.log and any other code, for example 2, gives
     * error-yyyy-MM-dd_HH-mm-ss.log.
     */
    public String saveCrashInfoToFile(Throwable ex, int code) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        // The trace goes both into the report and to standard error.
        ex.printStackTrace();
        Throwable cause = ex.getCause();
        // printStackTrace already prints the Caused by chain, so this loop adds each cause to the
        // report again, once for every level.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = info.toString();
        printWriter.close();
        LogUtils.e("Crash错误信息:" + result);
        // Clearing first keeps the previous report out of this one; device lines must be appended
        // before the time and trace lines.
        sb.setLength(0);
        collectCrashDeviceInfo(app.getApplicationContext());
        String fileName = null;
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        sb.append(CRASH_TIME + "=").append(formatter.format(new Date())).append("\n");
        sb.append("STACK_TRACE" + "=").append(result);
        try {
            if (code == 1) {
                // The time is formatted again for the name, so near a second boundary the name and
                // the crashTime line can differ by one second.
                fileName = "crash-" + formatter.format(new Date()) + CRASH_REPORTER_EXTENSION;
            } else {
                fileName = "error-" + formatter.format(new Date()) + CRASH_REPORTER_EXTENSION;
            }
            
            // 日志含设备标识，只存在应用私有目录，其他应用读不到
            File dir = new File(app.getFilesDir(), Constants.BASE_PATH + "CrashLog");
            // mkdirs creates the BASE_PATH and CrashLog folders together under getFilesDir; its
            // result is not checked, so a failure shows up as an exception from FileOutputStream.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File crashFile = new File(dir, fileName);
            // A file that already has the same second-resolution name is overwritten.
            FileOutputStream trace = new FileOutputStream(crashFile);
            trace.write(sb.toString().getBytes("utf-8"));
            trace.flush();
            trace.close();
        } catch (Exception e) {
            LogUtils.i(e.toString());
            // Any failure while opening or writing is only logged and makes the method return
            // null.
            fileName = null;
        }
        return fileName;
    }
    
    public void collectCrashDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            // If the package lookup throws, the five package lines are skipped, but the phone and
            // Build sections below still run.
            if (pi != null) {
                // petName carries Build.MODEL, the device model.
                sb.append(PET_NAME + "=").append(Build.MODEL).append("\n");
                // versionName can be null, so it is written as not set.
                sb.append(VERSION_NAME + "=").append((pi.versionName == null) ? "not set" : pi.versionName).append("\n");
                sb.append(VERSION_CODE + "=").append(pi.versionCode).append("\n");
                sb.append("SDK_VERSION" + "=").append(Build.VERSION.SDK_INT).append("\n");
                sb.append("RELEASE" + "=").append(Build.VERSION.RELEASE).append("\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.i("Error while collect package info" + e);
        }
        
        TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission these getters throw SecurityException, which skips
        // both identifier lines; a null value is written as unknow.
        if (telMgr != null) try {
            String imsi = "unknow";
            if (telMgr.getSubscriberId() != null) {
                imsi = telMgr.getSubscriberId();
            }
            
            String imei = "unknow";
            if (telMgr.getDeviceId() != null) {
                imei = telMgr.getDeviceId();
            }
            // The keys are literal text and are not read from any Globe class.
            sb.append("Globe.REQUEST_HEADER_IMSI" + "=").append(imsi).append("\n");
            sb.append("Globe.REQUEST_HEADER_IMEI" + "=").append(imei).append("\n");
        } catch (SecurityException e) {
            LogUtils.i("Error while collect phone info" + e);
        }
        
        // Writes every declared field of Build by reflection; get(null) works because the fields
        // are static, and a field that fails is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName() + "=").append(field.get(null)).append("\n");
            } catch (Exception e) {
                LogUtils.i("UEHandlerError while collect crash info", e);
            }
        }
    }
    
    /**
     * Prepares a Looper so the Toast can be made off the main thread; Looper.loop never returns,
     * so the thread lives until the process is killed. A null ex shows nothing, and the result is
     * always true.
     */
    private boolean handleException(final String showText, Throwable ex) {
        if (ex != null) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(app.getApplicationContext(), showText, Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }
}
