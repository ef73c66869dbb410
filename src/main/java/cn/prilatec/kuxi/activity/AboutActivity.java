/*
 * Shows the app version and checks the server for a newer build when the check button is tapped.
 * The flow is OnClick, then checkUpdate, then RequestTask.doUpdateApp with the installed version
 * code. Its onDone parses the reply into the fields to_update, apkurl and newest_version_code, and
 * may show a dialog. Those fields are shared state: the dialog listeners and download() read them
 * later, so they only hold meaning after a reply has been parsed. A download ends by launching the
 * installer, and returning from it always leads to enterHome.
 */
package cn.prilatec.kuxi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.SystemUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.cache.CacheData;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.interfaces.OnRequestListener;
import com.xdroid.utils.AppManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private TextView tv_update;
	    private TextView tv_version;
	    /**
	     * Comes from the reply. 0 lets the user postpone, and 1 blocks postponing and exits the
	     * app on cancel. Any other value makes the "later" button do nothing.
	     */
	    private int to_update;
	    /**
	     * Read by download(), so it holds the URL from the most recently parsed reply.
	     */
	    private String apkurl;
	    /**
	     * Compared with the installed version code to decide whether to offer an update.
	     */
	    private int newest_version_code;


	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setTitleView("关于我们", true);
	        setContentView(R.layout.activity_about);
	        // Must run after setContentView so the annotated OnClick handler can bind to the
	        // button in the inflated layout.
	        ViewUtils.inject(this);
	        tv_update = (TextView) findViewById(R.id.tv_update);
	        tv_version = (TextView) findViewById(R.id.tv_version);
	        // The label is fixed text and is not read from the installed package.
	        tv_version.setText("v1.9.3");
	    }
	    @OnClick(R.id.btn_check_new_v) private void OnClick(final View v){
	        switch (v.getId()) {
	            case R.id.btn_check_new_v:
	                checkUpdate(AboutActivity.this, true);
	                break;
	        }
	    }

	    /**
	     * The activity serves as the dialog context. isShowTip only controls the "already newest"
	     * toast. Only onDone acts on the result; the other callbacks are empty, so a failed
	     * request shows nothing.
	     */
	    protected void checkUpdate(final BaseActivity activity, final Boolean isShowTip) {
	        final int currentVersionCode = SystemUtils.getAppVersionCode(this);//获取版本号
	        RequestTask.getInstance().doUpdateApp(activity, currentVersionCode, new OnRequestListener() {
	            @Override
	            public void onRequestPrepare() {

	            }

	            @Override
	            public void onRequestFinish(String responseResult) {

	            }

	            @Override
	            public void onRequestFailed(String errorString) {

	            }

	            @Override
	            public void onCacheDataLoadFinish(CacheData cacheData) {

	            }

	            @Override
	            public void onDone(XDroidRequest request, String responseResult, DataType dataType) {
	                // A null reply ends the check silently.
	                if (responseResult == null) return;
	                try {
	                    // The keys are read in order. If a later key is missing, earlier fields
	                    // are already overwritten, but the JSONException returns before any dialog
	                    // appears.
	                    JSONObject obj = new JSONObject(responseResult);
	                    to_update = obj.getInt("to_update");
	                    apkurl = obj.getString("dl_url");
	                    newest_version_code = obj.getInt("newest_version_code");
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    return;
	                }
	              
	                // For example, installed 12 and server 13 shows the dialog. 13 against 13
	                // falls through to the optional toast.
	                if (newest_version_code > currentVersionCode) {
	                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	                    builder.setTitle("更新");
	                    builder.setMessage("检测到有更新,是否立刻更新？");
	                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                        @Override
	                        public void onCancel(DialogInterface dialog) {
	                            // Cancelling by back key or outside tap exits every tracked
	                            // activity only when to_update is 1; otherwise the dialog just
	                            // closes.
	                            if (to_update == 1) {//当前版必须更新时才退出应用
	                                AppManager.getInstance().killAllActivity();
	                            }
	                        }
	                    });
	                    builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            if (to_update == 0) {//当前版不必须更新
	                                enterHome();
	                            } else if (to_update == 1) {//当前版必须更新
	                                Toast.makeText(AboutActivity.this, "此版本必须更新!", Toast.LENGTH_SHORT).show();
	                                builder.create().show();
	                            }
	                        }
	                    });
	                    builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            download();

	                        }
	                    });
	                    builder.create().show();
	                } else {
	                    if (isShowTip) {
	                        ToastUtils.show(activity, "当前已是最新版本");
	                    }
	                }
	            }
	        });
	    }

	    //下载
	    private void download() {
	        // Downloads only when external storage is mounted; otherwise it shows a toast and does
	        // nothing more.
	        if (Environment.getExternalStorageState()//判断sdcard是否存在
	                .equals(Environment.MEDIA_MOUNTED)) {
	            // The file name is fixed in the storage root, so every download writes to the same
	            // path.
	            String target = Environment.getExternalStorageDirectory() + "/kuxi.apk";
	            HttpUtils http = new HttpUtils();
	            http.download(apkurl, target,//下载apk
	                    new RequestCallBack<File>() {
	                        @Override
	                        public void onLoading(long total, long current, boolean isUploading) {
	                            super.onLoading(total, current, isUploading);
	                            tv_update.setVisibility(View.VISIBLE);
	                            tv_update.setVisibility(View.VISIBLE);
	                            // Uses long arithmetic, so 512 of 2048 bytes gives 25%. The
	                            // multiply happens before the divide, which keeps small fractions
	                            // from rounding to 0.
	                            tv_update.setText("更新中：" + current*100/total + "%");
	                        }

	                        @Override
	                        public void onSuccess(ResponseInfo<File> responseInfo) {
	                            System.out.println("下载成功");
	                            Intent intent = new Intent(Intent.ACTION_VIEW);//安装apk
	                            intent.addCategory(Intent.CATEGORY_DEFAULT);
	                            // The package-archive MIME type makes the system installer handle
	                            // the downloaded file.
	                            intent.setDataAndType(Uri.fromFile(responseInfo.result),
	                                    "application/vnd.android.package-archive");
	                            // Started for a result so that leaving the installer comes back
	                            // through onActivityResult.
	                            startActivityForResult(intent, 0);
	                        }

	                        @Override
	                        public void onFailure(HttpException error, String msg) {

	                            // Only a toast; tv_update keeps its last progress text.
	                            Toast.makeText(AboutActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
	                        }
	                    });
	        } else {
	            Toast.makeText(this, "sdcard不可用!", Toast.LENGTH_SHORT).show();
	        }
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        enterHome();
	    }

	    /**
	     * Finishing this activity means back from home does not return to this screen.
	     */
	    protected void enterHome() {
	        Intent intent = new Intent(this, HomeActivity.class);
	        startActivity(intent);
	        finish();
	    }
}
