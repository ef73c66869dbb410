/*
 * Shows a user's center: a header with avatar, nickname and phone, and two tabs that swap a
 * Normalfragment and a Zerofragment inside fl_fragment. The user shown comes from the "win_id"
 * extra and is compared with the stored USERID to choose the title and the phone format. Tab
 * clicks go through OnClick, which moves the indicator views and then calls setTabSelection to
 * hide both fragments and show or lazily add the chosen one in a single transaction. The history
 * request's reply fills the header.
 */
package cn.prilatec.kuxi.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.fragment.Normalfragment;
import cn.prilatec.kuxi.fragment.Zerofragment;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

public class HisCenterActivity  extends  BaseActivity
{
    @ViewInject(R.id.rg_toggle_center)
    private RadioGroup rg_toggle_center;

    @ViewInject(R.id.view_indicator_all)
    private View view_all;

    @ViewInject(R.id.view_indicator_win)
    private View view_win;

    @ViewInject(R.id.view_indicator_all_01)
    private View view_all_01;

    @ViewInject(R.id.view_indicator_win_01)
    private View view_win_01;

    @ViewInject(R.id.rb_normal)
    private RadioButton rb_normal;

    @ViewInject(R.id.rb_zero)
    private RadioButton rb_zero;

    private String avatar;
    private String name;
    private String phone;
    private FragmentManager fragmentManager;
    private Normalfragment normalfragment;
    private Zerofragment zerofragment;
    private String win_id;
  @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_center);
        ViewUtils.inject(this);
        // The stored login id, "" when absent, goes into the inherited userid field and is
        // compared with win_id again in the response listener.
        userid = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
        win_id=getIntent().getStringExtra("win_id");
        // When the viewer is that user (say both ids are "12") the title reads as their own
        // center; otherwise it reads as someone else's.
        if(userid.equals(win_id)){
            setTitleView("我的个人中心", true);
        }else {
            setTitleView("TA的个人中心", true);
        }



        fragmentManager = getFragmentManager();
        // 重建时取回系统已恢复的Fragment，以免重复添加
        if (savedInstanceState != null) {
            normalfragment = (Normalfragment) fragmentManager.findFragmentByTag("0");
            zerofragment = (Zerofragment) fragmentManager.findFragmentByTag("1");
        }
        // 第一次启动时选中第0个tab
        setTabSelection(0);

      /**
       * 获取历史记录
       */
      RequestTask.getInstance().getHistoryRecord(this,win_id,"1",new onRequestListener());
    }

    /**
     * The two pairs of indicator views flip in opposite ways: for rb_normal view_all and
     * view_win_01 are visible, for rb_zero view_win and view_all_01; any other id changes nothing.
     */
    private void toggleIndicator(int id)
    {
        switch (id)
        {
            case R.id.rb_normal:
                view_all.setVisibility(View.VISIBLE);
                view_win.setVisibility(View.INVISIBLE);
                view_all_01.setVisibility(View.INVISIBLE);
                view_win_01.setVisibility(View.VISIBLE);
                break;

            case R.id.rb_zero:
                view_all.setVisibility(View.INVISIBLE);
                view_win.setVisibility(View.VISIBLE);
                view_all_01.setVisibility(View.VISIBLE);
                view_win_01.setVisibility(View.INVISIBLE);
                break;
        }
    }
    /**
     * 将所有的Fragment都置为隐藏状态。
     * * @param transaction * 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (normalfragment != null) {
            transaction.hide(normalfragment);
        }
        if (zerofragment != null) {
            transaction.hide(zerofragment);
        }

    }
    /**
     * Resets both tab labels to black so setTabSelection can paint just the chosen one red2.
     */
    private void clear() {
        rb_normal.setTextColor(getResources().getColor(R.color.black));
         rb_zero.setTextColor(getResources().getColor(R.color.black));
    }
    /**
     * Index 0 selects the normal tab and 1 the zero tab; other values hide both fragments and
     * leave both labels black. Hiding first means at most one fragment is visible after commit. A
     * fragment is created only the first time its tab is chosen and is then kept and re-shown, so
     * its state survives tab switches.
     */
    private void setTabSelection(int index)
    {
        clear();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 选中normal tab
                rb_normal.setTextColor(getResources().getColor(R.color.red2));
                if (normalfragment == null) {
                    // 如果normalfragment为空，则创建一个并添加到界面上
                    normalfragment = new Normalfragment();
                    transaction.add(R.id.fl_fragment, normalfragment, "0");
                } else {
                    // 如果normalfragment不为空，则直接将它显示出来
                    transaction.show(normalfragment);
                }
                break;

            case 1:
                // 选中zero tab
                rb_zero.setTextColor(getResources().getColor(R.color.red2));
                if (zerofragment == null) {
                    // 如果zerofragment为空，则创建一个并添加到界面上
                    zerofragment = new Zerofragment();
                    transaction.add(R.id.fl_fragment, zerofragment, "1");
                } else {
                    // 如果zerofragment不为空，则直接将它显示出来
                    transaction.show(zerofragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Bound by xUtils to both radio buttons; each case moves the indicator, then switches to the
     * fragment with the matching index.
     */
    @OnClick({R.id.rb_normal,R.id.rb_zero})
    private void OnClick(View v)
    {
        switch (v.getId()){
            case R.id.rb_normal:
                toggleIndicator(R.id.rb_normal);
                setTabSelection(0);
                break;
            case R.id.rb_zero:
                toggleIndicator(R.id.rb_zero);
                setTabSelection(1);
                break;
        }
    }





    /**
     * 获取用户信息
     */

    private class onRequestListener extends OnRequestListenerAdapter<Object>
    {
        /**
         * Handles the getHistoryRecord reply sent in onCreate with win_id and page "1", reading
         * only its "user_info" object. The header views are looked up here rather than injected.
         * An empty avatar falls back to user_pic_def; a non-empty one is loaded from
         * Url.IMAGR_ROOT plus the avatar path with radius 0. The phone is shown bare on the
         * viewer's own page and prefixed with "号码：" on another user's.
         */
        @Override
        public void onDone(XDroidRequest<?> request, String result, DataType dataType)
        {
            super.onDone(request, result, dataType);
            JsonData jsonData = JsonData.create(result).optJson("user_info");
            avatar=jsonData.optString("avatar");
            name=jsonData.optString("name");
            phone=jsonData.optString("phone");
            Log.e("ava,name,phone",avatar+"---"+name+"---"+phone);

            ImageView img_user = (ImageView) findViewById(R.id.img_user);
            TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);
            TextView tv_user_phonenum = (TextView) findViewById(R.id.tv_user_phonenum);

            if (avatar != "" && avatar.length() != 0)
            {
                ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT+avatar, img_user, 0);
            } else
            {
                img_user.setImageResource(R.drawable.user_pic_def);
            }
            tv_user_name.setText("昵称："+name);

              if(userid.equals(win_id)){
                  tv_user_phonenum.setText(phone);
              }else {
                  tv_user_phonenum.setText("号码："+phone);
              }
        }
    }

}
