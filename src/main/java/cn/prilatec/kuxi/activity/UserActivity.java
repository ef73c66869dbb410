/*
 * Shows the user centre, switching between a login prompt and a profile panel based on the
 * HAS_LOGGED flag in shared preferences. initVIew reads the stored user id and fetches the
 * profile, and onResume fetches it again with that id, so initVIew must run first.
 * onRequestListener stores the returned fields in static members and fills the views. The click
 * handler forwards those static values in Bundles, and every protected entry sends a logged-out
 * user to LoginActivity.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * @Project : kuxi
 * @Package Name : cn.prilatec.kuxi.activity
 */
public class UserActivity extends BaseActivity{

    /**
     * Static and shared by all instances. It is set in initVIew, reused by the onResume request
     * and passed to the profile screen.
     */
    public static String userid;
    /**
     * Filled from the "user_info" reply. They stay null until a reply arrives, so the Bundles
     * built on click may carry nulls.
     */
    public static String id, phone, name, pic, kubi;

    @ViewInject(R.id.tv_set)
    private TextView tv_set;//设置
    @ViewInject(R.id.tv_login)
    private TextView tv_login;//登陆注册
    @ViewInject(R.id.rl_login)
    private RelativeLayout rl_login;//未登陆

    @ViewInject(R.id.btn_login)
    public static Button btn_login;//登陆注册
    @ViewInject(R.id.rl_info)
    public static RelativeLayout rl_info;//显示信息

    @ViewInject(R.id.tl_user_data)
    private RelativeLayout tl_user_data;//个人资料
    @ViewInject(R.id.imag_user_pic)
    public static ImageView imag_user_pic;//头像
    @ViewInject(R.id.tv_kubi_money)
    private TextView tv_kubi_money;//显示酷币
    @ViewInject(R.id.tv_my_user_name)
    private TextView tv_my_user_name;//用户的名字
    @ViewInject(R.id.tv_my_user_phone_num)
    private TextView tv_my_user_phone_num;//手机号

    @ViewInject(R.id.rl_join_record)
    private RelativeLayout rl_join_record;// 参与记录
    @ViewInject(R.id.rl_win_record)
    private RelativeLayout rl_win_record;;// 中奖记录
    @ViewInject(R.id.rl_recharge)
    private RelativeLayout rl_recharge;//充值记录
    @ViewInject(R.id.rl_select)
    private RelativeLayout rl_select;// 查看物流

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        /** 注入 */
        ViewUtils.inject(this);
        initVIew();

    }

    private void initVIew() {

        // When no flag is stored, the default false means no request is sent and userid keeps its
        // previous value.
        Boolean has_login = PreferenceHelper.readBoolean(context,SPConstants.SHARED_PREFERENCE_NAME,SPConstants.HAS_LOGGED, false);
        if(has_login){
            userid = PreferenceHelper.readString(context,SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
            Map<String,Object> map = new HashMap<>();
            map.put("user_id",userid);
            RequestTask.getInstance().doUserinfo(UserActivity.this,map,new onRequestListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean has_login = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED);
        // When logged in, the profile panel replaces the login panel and the profile is fetched
        // again, so edits made on other screens show on return.
        if (has_login){
            rl_login.setVisibility(View.GONE);
            rl_info.setVisibility(View.VISIBLE);
            Map<String,Object> map = new HashMap<>();
            map.put("user_id",userid);
            RequestTask.getInstance().doUserinfo(UserActivity.this,map,new onRequestListener());
        }else {
            rl_login.setVisibility(View.VISIBLE);
            rl_info.setVisibility(View.GONE);
            // When logged out, the avatar is reset so a previous user's picture is not left on
            // screen.
            imag_user_pic.setImageResource(R.drawable.user_pic_def);
        }
    }

    @OnClick({2131362156, 2131362138, 2131362057, 2131362058, 2131361972, 2131362059, 2131362141, 2131362142,
            2131362145, 2131362148, 2131362153, 2131362140, 2131362151})
    private void OnClick(View view){

        // Only the ids with a case here do anything. Any other id from the annotation falls to
        // default and is ignored.
        switch (view.getId()){
            case R.id.tv_login://登陆
                openActivity(LoginActivity.class);
                break;
            case R.id.tv_set:// 设置
                openActivity(SetActivity.class);
                break;
            case R.id.rl_join_record:// 参与记录
                // Each protected entry re-reads the login flag at click time, so a login or logout
                // made on another screen applies without recreating this activity.
                Boolean has_login = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED);
                if (has_login) {
                    openActivity(JoinRecordActivity.class);
                }else {
                    ToastUtils.show(context,"登录后可查看信息……");
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.rl_win_record:// 中奖纪录
                Boolean has_logins = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED);
                if (has_logins) {
                    openActivity(WinningRecordActivity.class);
                } else {
                    ToastUtils.show(context,"登录后可查看信息……");
                    openActivity(LoginActivity.class);
                }
            break;
            case R.id.rl_recharge:// 查看充值记录
                Boolean has_loginss = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED);
                if (has_loginss) {
                    // The recharge screen receives the cached profile under the keys name, pic,
                    // kubi and phone.
                    Bundle bundle=new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("pic", pic);
                    bundle.putString("kubi", kubi);
                    bundle.putString("phone", phone);
                    openActivity(RechargeRecordActivity.class, bundle);
                }else {
                    ToastUtils.show(context,"登录后可查看信息……");
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.rl_select:// 查看物流
                Boolean has_loginsss = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED);
                if (has_loginsss) {
                    openActivity(ExpressActivity.class);
                }else {
                    ToastUtils.show(context,"登录后可查看信息……");
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.tl_user_data:// 个人资料
                Boolean haslogins = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED);
                if (haslogins) {
                    Bundle bundle=new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("phone", phone);
                    // The profile screen uses different keys, "userPic" and "userId", for the
                    // avatar and the id.
                    bundle.putString("userPic", pic);
                    bundle.putString("userId", userid);
                    openActivity(UserInfoActivity.class, bundle);
                }else {
                    ToastUtils.show(context,"登录后可查看信息……");
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }

    }

    /** 发送崩溃信息的监听 */
    private class SendCrashListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onDone(XDroidRequest<?> request, String jsonString,
                           DataType dataType) {
            super.onDone(request, jsonString, dataType);
            Log.e("crash===", "ok!");
            Toast.makeText(context, "senddone", Toast.LENGTH_SHORT).show();
        }

    }

    private  class onRequestListener extends OnRequestListenerAdapter<Object>{

        @Override
        public void onDone(XDroidRequest<?> request, String jsonString, DataType dataType) {
            super.onDone(request, jsonString, dataType);
            // optJson reads the nested user_info object. When it is missing or empty, the static
            // fields and the views keep their old values.
            JsonData jd = JsonData.create(jsonString).optJson("user_info");
            if(jd!=null && jd.length()>0){
                id = jd.optString("id");
                name = jd.optString("name");
                // The server's "avatar" is kept as pic and "credit" as kubi, and those are the
                // names the Bundles forward.
                pic = jd.optString("avatar");
                kubi = jd.optString("credit");
                phone = jd.optString("phone");

                tv_my_user_name.setText("昵称："+name);
                // The avatar path is appended to Url.IMAGR_ROOT to form the image address, and a
                // radius of 0 is passed.
                if(pic!=null){ ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT + pic, imag_user_pic ,0);}
                else{ imag_user_pic.setImageResource(R.drawable.user_pic_def);}

                tv_kubi_money.setText("酷币："+kubi);
                tv_my_user_phone_num.setText("手机号："+phone);
            }
        }
    }
}
