/*
 * Shows the guide pages: the injected ViewPager gets a GuideFragmentAdapter built on the support
 * fragment manager, and a circle indicator is bound to that pager so its dots follow the current
 * page.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.adapter.GuideFragmentAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.CirclePageIndicator;
import com.xdroid.utils.AppManager;

public class GuideActivity extends FragmentActivity
{
    @ViewInject(R.id.indicator)
    private CirclePageIndicator indicator;


    @ViewInject(R.id.launch_show_viewpager)
    private ViewPager launch_show_viewpager;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Adds this screen to the AppManager list that HomeActivity's exit path clears with
        // killAllActivity.
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_guide);

        // Injection must come after setContentView and before initView, or the annotated views are
        // still null when the pager is wired.
        ViewUtils.inject(this);

        initView();
    }

    private void initView()
    {
        launch_show_viewpager.setAdapter(new GuideFragmentAdapter(getSupportFragmentManager()));
        indicator.setViewPager(launch_show_viewpager);
    }
}
