/*
 * Shows two tabs of winning announcements, each backed by a fragment in join_record_content. A
 * fragment is created the first time its tab is chosen and afterwards only hidden or shown, not
 * replaced. Tapping a radio button recolours the two indicator bars and the labels, then switches
 * fragments in one transaction. The fragments carry the tags "0" and "1", so a recreated activity
 * reuses the fragments the system restored.
 */
package cn.prilatec.kuxi.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.fragment.NewWinningFragment;
import cn.prilatec.kuxi.fragment.ZeroNewWinningFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NewWinnerActivity extends BaseActivity {
    @ViewInject(R.id.join_record_radio_button_group)
    private RadioGroup join_record_radio_button_group;
    @ViewInject(R.id.radbtn_all_0)
    private RadioButton radbtn_all_0;
    @ViewInject(R.id.radbtn_doing_1)
    private RadioButton radbtn_doing_1;
    @ViewInject(R.id.view_indicator_phone)
    private View view_1;
    @ViewInject(R.id.view_indicator_computer)
    private View view_2;

    /**
     * 用于展示最新喜报的Fragment
     */
    private NewWinningFragment newWinningFragment;
    /**
     * 第二个tab页的Fragment
     */
    private ZeroNewWinningFragment zeroNewWinningFragment;

    /**
     * Fragment管理器
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title bar is built and set before the content layout is applied.
        View view = initTitleBar();
        setTitleView(view);
        setContentView(R.layout.activity_winn_record);

        ViewUtils.inject(this);

        // 初始化fragment
        fragmentManager = getFragmentManager();
        // 重建时取回系统已恢复的Fragment，以免重复添加
        if (savedInstanceState != null) {
            newWinningFragment = (NewWinningFragment) fragmentManager.findFragmentByTag("0");
            zeroNewWinningFragment = (ZeroNewWinningFragment) fragmentManager.findFragmentByTag("1");
        }
        // The first tab is selected on start and after recreation; restored fragments are hidden
        // first so only tab 0 shows.
        setTabSelection(0);
    }

    /**
     * Paints the selected tab's bar red2 and the other gray. Any other id leaves both unchanged.
     */
    private void toggleIndicator(int id) {
        switch (id) {
            case R.id.radbtn_all_0:
                view_1.setBackgroundColor(getResources().getColor(R.color.red2));
                view_2.setBackgroundColor(getResources().getColor(R.color.gray));
                break;
            case R.id.radbtn_doing_1:
                view_1.setBackgroundColor(getResources().getColor(R.color.gray));
                view_2.setBackgroundColor(getResources().getColor(R.color.red2));
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页
     *
     * @param index
     * 每个tab页对应的下标。0表示最新喜报，1表示第二个tab页
     */
    private void setTabSelection(int index) {
        // 每次选中之前将文字颜色都变为黑色
        clear();
        // One transaction hides every existing fragment and then shows or adds the chosen one, so
        // after commit only that tab is visible. Any index other than 0 or 1 commits with
        // everything hidden and both labels black.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 先隐藏全部的fragment
        hideFragments(transaction);

        switch (index) {
            case 0:
                radbtn_all_0.setTextColor(getResources().getColor(R.color.red2));
                // 当最新喜报不为空的时候，直接将它显示出来就行
                if (newWinningFragment != null) {
                    transaction.show(newWinningFragment);
                } else {
                    // 当最新喜报为空的时候，就去创建一个出来
                    newWinningFragment = new NewWinningFragment();
                    // The tag "0" must match the lookup in onCreate, or a recreation would add a
                    // second copy.
                    transaction.add(R.id.join_record_content, newWinningFragment, "0");
                }
                break;
            case 1:
                radbtn_doing_1.setTextColor(getResources().getColor(R.color.red2));
                if (zeroNewWinningFragment != null) {
                    transaction.show(zeroNewWinningFragment);
                } else {
                    zeroNewWinningFragment = new ZeroNewWinningFragment();
                    // The tag "1" pairs with the lookup in onCreate, the same way as tab 0.
                    transaction.add(R.id.join_record_content, zeroNewWinningFragment, "1");
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 清除掉所有的tab页选中状态，将所有的颜色都变为黑色
     */
    private void clear() {
        radbtn_all_0.setTextColor(getResources().getColor(R.color.black));
        radbtn_doing_1.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     * 用于对Fragment执行操作的事务
     * 当每一个fragment都不为空的时候，将他们隐藏
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (newWinningFragment != null) {
            transaction.hide(newWinningFragment);
        }
        if (zeroNewWinningFragment != null) {
            transaction.hide(zeroNewWinningFragment);
        }
    }

    /**
     * Bound through xUtils annotations. The indicator is toggled before the fragment switch, and
     * the same call path runs whichever tab is tapped again.
     */
    @OnClick({R.id.radbtn_all_0, R.id.radbtn_doing_1})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.radbtn_all_0:
                toggleIndicator(R.id.radbtn_all_0);
                setTabSelection(0);
                break;

            case R.id.radbtn_doing_1:
                toggleIndicator(R.id.radbtn_doing_1);
                setTabSelection(1);
                break;

            default:
                break;
        }
    }

    private View initTitleBar() {
        // Inflated without a parent. onCreate then hands the view to setTitleView.
        View view = View.inflate(context, cn.prilatec.kuxi.R.layout.view_newwin_titlebar, null);
        TextView tv_titlebar_title = (TextView) view.findViewById(cn.prilatec.kuxi.R.id.tv_titlebar_title);
        tv_titlebar_title.setText("最新喜报");
        return view;
    }
}
