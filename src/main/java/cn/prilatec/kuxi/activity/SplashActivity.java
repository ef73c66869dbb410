/*
 * Shows the launch screen, starts the payment SDK, saves the screen width, and after a two-second
 * animation asks the server whether a newer version exists. The server reply fills to_update,
 * apkurl and newest_version_code. The dialog buttons, download() and downloadFailed() all read
 * these fields later, and builder is kept so a forced update can show the same dialog again. When
 * no update is offered or the request fails, enterHome() opens the guide on first launch and the
 * home screen otherwise. A downloaded APK is installed only after hasOwnSignature() confirms it
 * carries this app's package name and signing certificates.
 */
package cn.prilatec.kuxi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.request.RequestTask;

import com.iapppay.sdk.main.IAppPay;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.SystemUtils;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.interfaces.OnRequestListener;
import com.xdroid.utils.AppManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Project : kuxi
 * @Package Name : cn.prilatec.kuxi.activity
 */
public class SplashActivity extends BaseActivity {

    private String appId = "YOUR_IAPPPAY_APP_ID";

    /**
     * Update mode from the server. 0 lets "later" go to the home screen, and 1 re-shows the dialog
     * so the user cannot skip the update. Any other value makes "later" do nothing, while a failed
     * download goes home.
     */
    private int to_update;
    private String apkurl;
    /**
     * Starts at 0. If the JSON reply cannot be parsed on the first check, the comparison against a
     * positive current version code fails and no dialog opens.
     */
    private int newest_version_code;
    /**
     * The update dialog's builder, shown again when a forced update's download fails.
     */
    private AlertDialog.Builder builder;

    @ViewInject(R.id.rl_splash)
    private RelativeLayout rl_splash;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;// 显示当前版本号

    /**
     * These two views are looked up in initView rather than injected, and they only become visible
     * on the first download progress callback.
     */
    private TextView tv_update;// 显示下载百分比
    private ProgressBar pb_update;// 显示下载进度条

    protected static final int PROGRESS_UPDATE = 0;
    /**
     * Last download percentage, from 0 to 100, written by onLoading.
     */
    private int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before ViewUtils.inject, because injection fills rl_splash
        // and tv_version from it. initView() needs rl_splash and must run after both.
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);

        /** 爱贝支付的初始化 */
        IAppPay.init(this, 1, appId);
        /**
         * 初始化
         */
        initView();

        // 获取屏幕宽度
        WindowManager wm = this.getWindowManager();
        // The width is in pixels and is stored as a string by appending "".
        int width = wm.getDefaultDisplay().getWidth();
        // 保存到本地
        PreferenceHelper.write(this, SPConstants.SHARED_PREFERENCE_NAME,
                SPConstants.wideth, width + "");

    }

    protected void initView() {

        tv_update = (TextView) findViewById(R.id.tv_update);
        pb_update = (ProgressBar) findViewById(R.id.pb_update);
        pb_update.setMax(100);

        // The start and end alpha are both 1, so nothing visibly fades. The animation only acts as
        // a two-second timer whose end triggers the update check.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(2000);// 设置渐变时长
        rl_splash.startAnimation(alphaAnimation);
        // 渐变动画设置监听事件
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Passing true means an up-to-date app moves on to enterHome() instead of staying
                // on the splash screen.
                checkUpdate(SplashActivity.this, true);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查更新
     *
     * @param activity
     * @param isShowTip 是否显示对话框
     */
    protected void checkUpdate(final BaseActivity activity,
                               final Boolean isShowTip) {

        // The installed version code read below is captured by the listener and compared with the
        // server's newest_version_code in onDone.
        Log.e("checkin==", "in...");
        // 获取当前版本号
        final int currentVersionCode = SystemUtils.getAppVersionCode(this);

        // 请求网络,判断是否需要更新
        RequestTask.getInstance().doUpdateApp(activity, currentVersionCode,
                new OnRequestListener() {

                    @Override
                    public void onRequestPrepare() {

                    }

                    @Override
                    public void onRequestFinish(String jsonString) {

                    }

                    @Override
                    public void onRequestFailed(String errorString) {

                        // A failed check never blocks startup: the user is sent on and only warned
                        // with a toast.
                        enterHome();
                        Toast.makeText(SplashActivity.this, "网络异常！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheDataLoadFinish(CacheData cacheData) {

                    }

                    @Override
                    public void onDone(XDroidRequest request,
                                       String jsonString, DataType dataType) {
                        if (jsonString != null) {

                            Log.e("reponsein==", "in...");
                            // getInt and getString throw when a key is missing. Fields read before
                            // the failing key keep their new values and the rest keep their old
                            // ones. The exception is only printed, and the version comparison
                            // still runs.
                            try {
                                JSONObject jsonobj = new JSONObject(jsonString);
                                to_update = jsonobj.getInt("to_update");
                                apkurl = jsonobj.getString("dl_url");
                                newest_version_code = jsonobj
                                        .getInt("newest_version_code");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // For example, installed 5 and server 6 opens the dialog, while server
                            // 5 or lower goes to the else branch.
                            if (newest_version_code > currentVersionCode) {
                                // 弹出升级dialog
                                builder = new AlertDialog.Builder(activity);
                                builder.setTitle("更新");
                                builder.setMessage("检测到有更新,是否立刻更新？");
                                // Cancelling the dialog, for example with the back key, closes
                                // every activity through AppManager and ends the app instead of
                                // continuing.
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface arg0) {
                                        AppManager.getInstance().killAllActivity();
                                    }
                                });
                                builder.setNegativeButton("稍后更新",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // With 0 the user continues. With 1 a toast
                                                // explains, and a fresh dialog from the same builder
                                                // reappears, so "later" never leads past the splash
                                                // screen.
                                                if (to_update == 0) {
                                                    enterHome();
                                                } else if (to_update == 1) {
                                                    Toast.makeText(
                                                            SplashActivity.this,
                                                            "此版本必须更新!",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    builder.create().show();
                                                }
                                            }
                                        });
                                // Download and install start only from this button, so builder is
                                // always set by the time download() or downloadFailed() runs.
                                builder.setPositiveButton("立刻更新",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // 下载最新的apk
                                                download();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                // With isShowTip false, an up-to-date result leaves the user on
                                // the current screen.
                                if (isShowTip) {
                                    enterHome();
                                }
                            }
                        }
                    }

                });

    }

    /**
     * 下载文件
     */
    private void download() {
        // Downloading only starts when external storage is mounted; otherwise a toast is shown and
        // the splash goes on as after a failed download.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The APK always goes to the same file name at the root of external storage.
            String target = Environment.getExternalStorageDirectory()
                    + "/kuxi.apk";
            // 开始下载
            HttpUtils http = new HttpUtils();

            http.download(apkurl, target, new RequestCallBack<File>() {

                // 下载中
                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    tv_update.setVisibility(View.VISIBLE);
                    // Multiplying before dividing keeps long division from truncating to 0. For
                    // example, 512 of 2048 bytes gives 51200/2048 = 25, shown as "25%".
                    tv_update.setText(100 * current / total + "%");
                    // This is the same percentage computed in double and truncated to int for the
                    // bar, so 512/2048 also gives 25.
                    progress = (int) ((double) current / (double) total * 100);
                    pb_update.setVisibility(View.VISIBLE);
                    pb_update.setProgress(progress);
                }

                // 下载成功
                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    // A missing file, or one that fails the package and signature check, takes the
                    // same path as a network failure.
                    if (arg0.result == null || !hasOwnSignature(arg0.result)) {
                        Toast.makeText(SplashActivity.this, "下载失败!",
                                Toast.LENGTH_SHORT).show();
                        downloadFailed();
                        return;
                    }
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    // 跳到系统的安装页面进行安装
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is set so the installer starts in its own task, apart from this
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(arg0.result),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    // The process is killed right after handing off to the installer, so the app
                    // never continues past the splash screen.
                    android.os.Process.killProcess(android.os.Process.myPid());// 给操作系统一个准确的指令去杀死应用程序
                }

                // 下载失败,请检查网络或sdcard是否正常使用
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(SplashActivity.this, "下载失败!",
                            Toast.LENGTH_SHORT).show();
                    downloadFailed();
                }
            });
        } else {
            // Without mounted storage nothing is downloaded, and the failure path decides between
            // re-prompting and going home.
            Toast.makeText(this, "sdcard不可用!", Toast.LENGTH_SHORT).show();
            downloadFailed();
        }

    }

    /**
     * 下载或校验失败：必须更新时重新弹出更新对话框，否则同“稍后更新”进入首页
     */
    private void downloadFailed() {
        // This mirrors the "later" button. A forced update (1) re-shows the update dialog, and any
        // other mode continues to the home screen.
        if (to_update == 1) {
            builder.create().show();
        } else {
            enterHome();
        }
    }

    /**
     * 校验安装包与当前应用的包名和签名一致
     */
    private boolean hasOwnSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null for a file that is not a parseable APK, which is
            // treated as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(
                    apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The archive must declare at least one signature and the same package name as the
            // running app.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // The comparison uses sets, so order does not matter, but the certificates must match
            // exactly. For example, archive {A} against installed {A, B} returns false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the APK is rejected.
            return false;
        }
    }

    /**
     * Any result delivered back to this activity, whatever its codes, leads on to the guide or
     * home screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 点击稍后更新
        enterHome();
    }

    /**
     * 进入新手引导 or 首页
     */
    protected void enterHome() {

        // 是否是第一次启动
        Boolean isFirst = PreferenceHelper.readBoolean(this,
                SPConstants.SHARED_PREFERENCE_NAME,
                SPConstants.IS_FIRST_LAUNCH, true);
        // The flag defaults to true when it was never written, so only the first launch opens the
        // guide. Writing false afterwards sends later launches to HomeActivity.
        if (isFirst) {
            openActivity(GuideActivity.class);
            // Both branches finish the splash screen, so the back key does not return to it.
            finish();
            // 保存第一次启动的状态
            PreferenceHelper.write(this, SPConstants.SHARED_PREFERENCE_NAME,
                    SPConstants.IS_FIRST_LAUNCH, false);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
