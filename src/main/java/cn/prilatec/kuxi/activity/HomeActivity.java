/*
 * Hosts the app's five main screens as TabHost tabs, each backed by its own activity, under a
 * radio-button bar. The current tab can be set from three places: the bar's check listener, the
 * "jump_index" extra through jumpActivity, and HOME_INDEX events from the EventBus; the cart
 * request and CART_COUT events update a badge on rl_brage. While this activity lives JPushService
 * is stopped, and onDestroy starts it again. Two presses of back within two seconds call
 * AppManager.killAllActivity.
 */
package cn.prilatec.kuxi.activity;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.event.Event;
import cn.prilatec.kuxi.event.EventType;
import cn.prilatec.kuxi.request.RequestTask;
import cn.prilatec.kuxi.service.JPushService;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.eventbus.EventBus;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.utils.AppManager;
import com.xdroid.view.XDroidBadgeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends TabActivity
{
    private TabHost mTabHost;
    /**
     * Tab tags, also used as indicator text; jumpActivity, the event handler and the check
     * listener all select tabs by these strings.
     */
    private static final String TAB_MAIN = "MAIN_ACTIVITY";
    private static final String TAB_GOODS = "GOODS_ACTIVITY";
    private static final String TAB_WINNER = "WINNER_ACTIVITY";
    private static final String TAB_SHOPPING = "SHOPPING_ACTIVITY";
    private static final String TAB_USER = "USER_ACTIVITY";

    private RadioButton home_tab_collect;


    @ViewInject(R.id.home_tab_main)
    private RadioButton home_tab_main;

    @ViewInject(R.id.home_tab_goods)
    private RadioButton home_tab_goods;

    @ViewInject(R.id.home_tab_winner)
    private RadioButton home_tab_winner;

    @ViewInject(R.id.home_tab_shoppingcarts)
    private RadioButton home_tab_shoppingcarts;

    @ViewInject(R.id.home_tab_user)
    private RadioButton home_tab_user;

    @ViewInject(R.id.home_radio_button_group)
    private RadioGroup mTabButtonGroup;
    private int count = 0;
    private XDroidBadgeView badgeView;
    @ViewInject(R.id.rl_brage)
    private RelativeLayout rl_brage;
    private String userid;
    Boolean haslog;

    public static int amount=0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_home);
        ViewUtils.inject(this);
        // Registered here and unregistered in onDestroy; EventBus delivers Event objects to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
         intentService = new Intent(this, JPushService.class);
        // The full class name must match what isServiceWork compares against; a running
        // JPushService is stopped while this screen is alive and restarted in onDestroy.
        if (isServiceWork(this, "cn.prilatec.kuxi.service.JPushService"))
        {
            stopService(intentService);
        }
        // initView must run before jumpActivity, because jumpActivity uses the tabs added there.
        initView();
        haslog = PreferenceHelper.readBoolean(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
        // Only a logged-in user triggers the cart request, so for a guest no badge is built here.
        if (haslog)
        {
            userid = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", userid);
            RequestTask.getInstance().doShoppingCarts(this, params, new onRequestListener());
        }
        // Defaults to 0, the main tab; values outside 0 to 4 leave the tab that initView selected.
        int jump_index = getIntent().getIntExtra("jump_index", 0);


        jumpActivity(jump_index);

    }




    /**
     * Index order matches the tabs added in initView: 0 main, 1 goods, 2 winner, 3 shopping cart,
     * 4 user. Checking the radio button keeps the bar in step with the shown tab.
     */
    public void jumpActivity(int index)
    {
        switch (index){
            case 0:
                mTabHost.setCurrentTabByTag(TAB_MAIN);
                home_tab_main.setChecked(true);
                break;
            case 1:
                mTabHost.setCurrentTabByTag(TAB_GOODS);
                home_tab_goods.setChecked(true);
                break;
            case 2:
                mTabHost.setCurrentTabByTag(TAB_WINNER);
                home_tab_winner.setChecked(true);
                break;
            case 3:
                mTabHost.setCurrentTabByTag(TAB_SHOPPING);
                home_tab_shoppingcarts.setChecked(true);
                break;
            case 4:
                mTabHost.setCurrentTabByTag(TAB_USER);
                home_tab_user.setChecked(true);
                break;
        }
    }


    /**
     * Builds a fresh XDroidBadgeView on rl_brage showing count, with text size 10 and badge
     * position 2; each call creates a new badge object and replaces the badgeView field.
     */
    public void initbage()
    {
        Log.e("count1", count + "");
        badgeView = new XDroidBadgeView(this, rl_brage);
        badgeView.setTextSize(10);
        badgeView.setText(count+"");
        badgeView.setBadgePosition(2);
        badgeView.show();
    }




    private void initView()
    {
        mTabHost = getTabHost();
        Intent i_main = new Intent(this, MainActivity.class);
        Intent i_goods = new Intent(this, GoodsActivity.class);
        Intent i_newWinner = new Intent(this,NewWinnerActivity.class);
        Intent i_shoppingCarts = new Intent(this,ShoppingCartsActivity.class);
        Intent i_user = new Intent(this, UserActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN).setContent(i_main));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_GOODS).setIndicator(TAB_GOODS).setContent(i_goods));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_WINNER).setIndicator(TAB_WINNER).setContent(i_newWinner));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOPPING).setIndicator(TAB_SHOPPING).setContent(i_shoppingCarts));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_USER).setIndicator(TAB_USER).setContent(i_user));


        mTabHost.setCurrentTabByTag(TAB_MAIN);
        // User taps on the bar switch tabs through this listener; setChecked calls elsewhere also
        // fire it, so it sets the same tab again.
        mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.home_tab_main:
                        mTabHost.setCurrentTabByTag(TAB_MAIN);

                        break;
                    case R.id.home_tab_goods:
                        mTabHost.setCurrentTabByTag(TAB_GOODS);
                        break;
                    case R.id.home_tab_winner:
                        mTabHost.setCurrentTabByTag(TAB_WINNER);
                        break;
                    case R.id.home_tab_shoppingcarts:
                        mTabHost.setCurrentTabByTag(TAB_SHOPPING);

                        break;
                    case R.id.home_tab_user:
                        mTabHost.setCurrentTabByTag(TAB_USER);

                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * HOME_INDEX events carry a tab index with the same 0 to 4 meaning as jumpActivity; CART_COUT
     * events carry the new cart count, shown on the existing badge.
     */
    public void onEventMainThread(Event<Integer> event)
    {
        if (event.getEventType() == EventType.HOME_INDEX)
        {
            switch (event.getExtraData())
            {

                case 0:
                    mTabHost.setCurrentTabByTag(TAB_MAIN);
                    home_tab_main.setChecked(true);
                    break;
                case 1:
                    mTabHost.setCurrentTabByTag(TAB_GOODS);
                    home_tab_goods.setChecked(true);
                    break;
                case 2:
                    mTabHost.setCurrentTabByTag(TAB_WINNER);
                    home_tab_winner.setChecked(true);
                    break;
                case 3:
                    mTabHost.setCurrentTabByTag(TAB_SHOPPING);
                    home_tab_shoppingcarts.setChecked(true);
                    break;
                case 4:
                    mTabHost.setCurrentTabByTag(TAB_USER);
                    home_tab_user.setChecked(true);
                    break;
            }
        }else if(event.getEventType() == EventType.CART_COUT ){
            badgeView.setText(""+String.valueOf(event.getExtraData()));
            badgeView.show();
        }
    }

    Intent intentService;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Starting the push service here undoes the stop done in onCreate, so it runs while the
        // home screen is gone.
        startService(intentService);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听手机返回键，两次点击后退键退出程序
     */
    private long exitTime = 0;

    /**
     * Every back event is consumed, so back never leaves this screen directly; only the first
     * ACTION_DOWN of a press, with no repeats, counts toward exiting.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            {
                exitApp();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void exitApp()
    {
        // Two-press exit: a press more than 2000 ms after the last recorded one shows a hint and
        // records its time. From exitTime 0, a press at 10000 ms gives 10000 > 2000 and shows the
        // hint; a second press at 11500 ms gives 1500, so all activities are killed.
        if ((System.currentTimeMillis() - exitTime) > 2000)
        {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else
        {
            AppManager.getInstance().killAllActivity();
        }
    }


    /**
     * 判断服务是否开启
     */
    public boolean isServiceWork(Context mContext, String serviceName)
    {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are checked, matched by their full class name.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        // An empty list returns false at once; the loop stops at the first match.
        if (myList.size() > 0)
        {
            for (int i = 0; i < myList.size(); i++)
            {
                String mName = myList.get(i).service.getClassName().toString();

                if (mName.equals(serviceName))
                {
                    isWork = true;
                    break;
                }
            }
            return isWork;
        }
        return false;
    }


    /**
     * Handles the cart reply requested in onCreate: count becomes the number of entries in
     * "shopping_cart", or 0 when it is missing or empty, and the badge is rebuilt either way.
     */
    private class onRequestListener extends OnRequestListenerAdapter<Object>
    {
        @Override
        public void onDone(XDroidRequest<?> request, String result, DataType dataType)
        {
            super.onDone(request, result, dataType);
            JsonData jsonData = JsonData.create(result).optJson("shopping_cart");
            if (jsonData != null && jsonData.length() > 0)
            {
                count = jsonData.length();
                initbage();
            } else
            {
                count = 0;
                initbage();
            }

        }
    }
}
