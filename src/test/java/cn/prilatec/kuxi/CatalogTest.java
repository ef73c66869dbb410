/*
 * Tests for browsing: the home page, sharing, category lists, search, goods detail with its linked
 * pages, and the personal center, all against the server's seeded data. Many assertions match
 * exact text joined by AppTest.text, so the order and line breaks of the shown TextViews matter.
 * Some tests stop the server to exercise failure and cache paths. They then call startServer
 * again, which makes a new server without any data added earlier and gives the After hook a
 * running server to stop.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.prilatec.kuxi.activity.*;
import cn.prilatec.kuxi.activity.page.DotView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Home page, share, goods by category, search, goods detail and personal center. */
public class CatalogTest extends AppTest {

	/** Rows of the shown list or grid, header and footer not counted. */
	private static int rows(Activity a, int id) {
		// Uses shown, so identical ids in hidden tabs are skipped; the list must currently be
		// shown.
		AdapterView<?> l = (AdapterView<?>) shown(a, id);
		int n = l.getAdapter().getCount();
		// A ListView's adapter count includes its header and footer views. For example, 10 items
		// with one header and one footer count as 8 rows, while a GridView's count is taken as is.
		return l instanceof ListView ? n - ((ListView) l).getHeaderViewsCount() - ((ListView) l).getFooterViewsCount() : n;
	}

	@Test
	public void homeShowsBannerNewestThreeAndHotPage_openingTheirScreens() {
		MainActivity main = start(MainActivity.class, new Intent());
		String t = waitText(main, "恭喜");
		// The banner has 3 pages, and the first hot page holds 8 items.
		assertEquals(3, ((DotView) main.findViewById(R.id.slider_banner_indicator)).getTotal());
		assertTrue(t, t.contains("最新揭晓\n恭喜138****0001获得0元购小米 蓝牙音箱\n恭喜138****0003获得小米手环 2\n恭喜138****0001获得小米手环 2\n今日热门"));
		assertTrue(t, t.contains("第2期\nApple iPhone 6s 64G\n参与进度：30%"));
		assertEquals(8, rows(main, R.id.gridView));
		// The hot row opens the detail of period 2. rl_new and rl_today open the home screen on
		// its winner and goods tabs respectively.
		clickRow(main, "Apple iPhone 6s 64G");
		assertEquals("2", started(GoodsDetailActivity.class, "gp_id"));
		click(main, R.id.rl_new);
		assertEquals("WINNER_ACTIVITY", next(HomeActivity.class).getTabHost().getCurrentTabTag());
		click(main, R.id.rl_today);
		assertEquals("GOODS_ACTIVITY", next(HomeActivity.class).getTabHost().getCurrentTabTag());
	}

	@Test
	public void homeLoadsNextHotPageAtBottomOfFullPage_againAfterItFailed() {
		// Adds goods so the hot list runs past the first page of 8, to 17 rows in all.
		server.addGoods(2, 9);
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> rows(main, R.id.gridView) == 8);
		ScrollView sc = main.findViewById(R.id.sc_scroll);
		// The server is stopped before the scroll to the bottom, so the next-page load fails with
		// the network toast.
		server.stop();
		sc.scrollTo(0, sc.getChildAt(0).getHeight());
		waitToast("网络异常！");
		startServer();
		// The restarted server starts from the seed, so the goods are added again.
		server.addGoods(2, 9);
		// Scrolling back to the top and down again triggers loading, first to 16 rows and then to
		// 17.
		sc.scrollTo(0, 0);
		for (int n : new int[] { 16, 17 }) {
			sc.scrollTo(0, sc.getChildAt(0).getHeight());
			waitFor(() -> rows(main, R.id.gridView) == n);
		}
		assertTrue(has(main, "恭喜138****0001获得0元购小米 蓝牙音箱"));
	}

	@Test
	public void homeWithBackendDownAndNothingCachedShowsNoBannerPage() {
		cn.prilatec.kuxi.cache.ACache.get(RuntimeEnvironment.getApplication()).put("today_hot", ""); // a first launch: nothing cached
		server.stop();
		MainActivity main = start(MainActivity.class, new Intent());
		waitText(main, "正在刷新");
		waitFor(() -> !has(main, "正在刷新"));
		assertEquals(0, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.slider_banner)).getChildAt(0)).getChildCount());
		// Restarted so the After hook has a running server to stop.
		startServer();
	}

	@Test
	public void homeCountsDownPendingDraw_goTopReloads_thenShowsWinner() throws Exception {
		// Set before the sellout below, so the newest-winners block first shows a countdown and
		// only later the winner.
		server.countdown = 5;
		MainActivity main = start(MainActivity.class, new Intent());
		waitText(main, "恭喜");
		// User 3 buys 8 portions of period 4, selling it out. The go-top button then reloads the
		// home page.
		buy(3, 4, 8);
		click(main, R.id.btn_gotop);
		waitText(main, "最新揭晓\n00:0");
		waitText(main, "最新揭晓\n恭喜138****0003获得华为 Mate 8\n");
	}

	@Test
	public void homeShowsCachedReplyWhenBackendIsDown() {
		MainActivity first = start(MainActivity.class, new Intent());
		waitFor(() -> rows(first, R.id.gridView) == 8);
		server.stop();
		// The first start stored the reply. With the backend down, the second start must still
		// show the 8 rows and the winners from that store.
		MainActivity again = start(MainActivity.class, new Intent());
		waitFor(() -> rows(again, R.id.gridView) == 8);
		assertTrue(has(again, "恭喜138****0001获得0元购小米 蓝牙音箱"));
	}

	@Test
	public void backOnHomeAsksAgain_secondPressWithinTwoSecondsClosesAllScreens() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		HomeActivity home = start(HomeActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast. After a 2.1 s real sleep, the next press asks
		// again without finishing. A third press within 2 s finishes both the home and main
		// screens.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		Thread.sleep(2100);
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing() && main.isFinishing());
	}

	@Test
	public void shareHandsTextAndDownloadLinkToShareSheet() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.bt_share);
		// The share chooser starts synchronously on the click, so no wait is needed.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String s = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(s, s.startsWith("一元中大奖") && s.contains("http://www.shop.example/api/apk/dl"));
	}

	@Test
	public void categoriesListTheirOpenPeriods_pullRefreshes_rowOpensDetail() throws Exception {
		GoodsActivity g = start(GoodsActivity.class, new Intent());
		String t = waitText(g, "华为 Mate 8");
		assertTrue(t, t.contains("第2期\nApple iPhone 6s 64G\n总需人数：10\n已参与：3"));
		String[][] tabs = { { "电脑", "联想 小新 Air 13", "Apple MacBook Air 13" }, { "相机", "佳能 EOS 750D", "索尼 A6000 微单" },
				{ "其他", "小米手环 2", "罗马仕 移动电源 10000mAh" } };
		// Each category must list its own goods and none from the phone tab or the other tab.
		for (String[] tab : tabs) {
			clickText(g, tab[0]);
			t = waitText(g, tab[1]);
			assertTrue(t, t.contains(tab[2]) && !t.contains("iPhone") && !t.contains("蓝牙音箱"));
		}
		// User 3 buys 2 portions of period 12. Pulling the list then refreshes it to show 2
		// joined.
		buy(3, 12, 2);
		pull(g);
		waitText(g, "第3期\n小米手环 2\n总需人数：5\n已参与：2");
		clickRow(g, "罗马仕");
		// The row opens the detail of period 13.
		assertEquals("13", started(GoodsDetailActivity.class, "gp_id"));
	}

	@Test
	public void categoryViewsRecreatedKeepOneHeaderRow() {
		GoodsActivity g = start(GoodsActivity.class, new Intent());
		clickText(g, "电脑");
		waitText(g, "联想 小新 Air 13");
		clickText(g, "相机");
		waitText(g, "佳能 EOS 750D");
		clickText(g, "其他");
		waitText(g, "小米手环 2");
		// Runs only after all three other tabs have loaded.
		RecordsTest.recreateViews(g.getFragmentManager());
	}

	@Test
	public void categoryLoadsNextPageAfterFullPage() {
		// Adds goods so the first category holds 9 rows, one more than a page of 8.
		server.addGoods(1, 7);
		GoodsActivity g = start(GoodsActivity.class, new Intent());
		waitFor(() -> rows(g, R.id.list_goods) == 8);
		ListView l = g.findViewById(R.id.list_goods);
		// Selecting near the end reaches the bottom and loads the next page. A second try finds
		// nothing more and shows the end-of-list text.
		l.setSelection(l.getCount() - 2);
		waitFor(() -> rows(g, R.id.list_goods) == 9);
		l.setSelection(l.getCount() - 2);
		waitText(g, "已加载全部");
	}

	@Test
	public void searchListsGoodsWhoseNameHasKeyword_noMatchShowsNone_rowOpensDetail() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Clicking the search box on the main screen opens SearchActivity.
		click(main, R.id.editext_keywords);
		SearchActivity s = next(SearchActivity.class);
		search(s, "apple");
		// The lower-case keyword matches two goods whose names are capitalised.
		waitFor(() -> rows(s, R.id.list_search) == 2);
		String t = text(s);
		assertTrue(t, t.contains("第2期\nApple iPhone 6s 64G\n总需人数：10     已参与人数：3") && t.contains("Apple MacBook Air 13"));
		search(s, "冰箱");
		// A keyword with no match leaves 0 rows.
		waitFor(() -> rows(s, R.id.list_search) == 0);
		search(s, "小米");
		clickRow(s, "小米手环 2");
		assertEquals("12", started(GoodsDetailActivity.class, "gp_id"));
	}

	@Test
	public void goodsDetailShowsPeriodAndPreviousWinner_linksOpenTextRecordsPastWinnersSharesAndWinner() {
		// The test signs in as user 2, then opens period 2.
		signedIn("2");
		GoodsDetailActivity d = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "2"));
		String t = waitText(d, "获奖用户");
		assertTrue(t, t.contains("第2期\nApple iPhone 6s 64G\n4.7英寸 A9芯片 1200万像素摄像头\n总需人数：10\n已参与：3\n"
				+ "获奖用户：138****0001\n参加次数：6次\n幸运号码：10000002\n"));
		// The progress bar reads 30 for 3 of 10 portions, and the banner has 2 images.
		assertEquals(30, ((android.widget.ProgressBar) d.findViewById(R.id.progressBarPeople)).getProgress());
		assertEquals(2, ((DotView) d.findViewById(R.id.slider_banner_indicator)).getTotal());
		clickRow(d, "图文详情");
		WebView web = next(ImagTextDetailsActivity.class).findViewById(R.id.webView1);
		assertEquals("https://www.shop.example/api/goods/details?gp_id=2", shadowOf(web).getLastLoadedUrl());
		clickRow(d, "所有参与记录");
		waitText(next(JoinUserActivity.class), "参与用户:138****0002\n参与次数:3\n");
		clickRow(d, "往期揭晓");
		waitText(next(OldAnnouncedActivity.class), "第1期\n揭晓时间：2025-01-01 00:21:00\n幸运用户：小明  (138****0001)\n幸运号码：10000002\n");
		clickRow(d, "晒单分享");
		OldShareActivity os = next(OldShareActivity.class);
		clickRow(os, "晒单感言：手机收到了，很好用！");
		ShareDetailsActivity sd = next(ShareDetailsActivity.class);
		waitText(sd, "参与用户：138****0001\n本期参与：6\n幸运号：10000002\n");
		assertTrue(has(sd, "手机收到了，很好用！"));
		assertEquals(2, ((ViewGroup) sd.findViewById(R.id.ll_pic)).getChildCount());
		// The winner row opens the personal center with win_id "1".
		clickRow(d, "获奖用户");
		assertEquals("1", started(HisCenterActivity.class, "win_id"));
	}

	@Test
	public void goodsDetailPastWinnersTappedBeforeTheDetailArrivedDoesNothing() {
		// With the server down the detail never arrives, so tapping past winners starts nothing.
		server.stop();
		GoodsDetailActivity d = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "2"));
		clickRow(d, "往期揭晓");
		assertNull(nextStarted());
		startServer();
	}

	@Test
	public void pastWinnersAndSharesWithBackendDownStopLoading_noSharesSaysSo() {
		server.stop();
		OldAnnouncedActivity oa = start(OldAnnouncedActivity.class, new Intent().putExtra("goods_id", "1").putExtra("key", "1"));
		// With the backend down, the past-winners spinner must stop and the shares screen must
		// offer a retry. With the backend up, goods 3 has no shares and shows the end-of-list
		// text.
		waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) oa.findViewById(R.id.srf_old_annouced)).isRefreshing());
		waitText(start(OldShareActivity.class, new Intent().putExtra("goods_id", "1").putExtra("key", "1")), "加载失败，点击重试");
		startServer();
		waitText(start(OldShareActivity.class, new Intent().putExtra("goods_id", "3").putExtra("key", "1")), "已加载全部");
	}

	@Test
	public void phaseOneShowsNoPreviousWinnerNorPastWinners() {
		// A first-phase period shows no previous winner, and tapping past winners gives a toast
		// instead of opening a screen.
		GoodsDetailActivity d = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "6"));
		assertFalse(waitText(d, "第1期\nApple MacBook Air 13").contains("获奖用户"));
		clickRow(d, "往期揭晓");
		assertEquals("该商品还未有中奖记录", toast());
		assertNull(nextStarted());
	}

	@Test
	public void winnerAndBuyerPagesNeedLogin() {
		// While logged out, tapping a winner row or a buyer row shows the login toast and starts
		// nothing.
		OldAnnouncedActivity oa = start(OldAnnouncedActivity.class, new Intent().putExtra("goods_id", "1").putExtra("key", "1"));
		clickRow(oa, "幸运用户");
		waitToast("登陆后可查看!");
		JoinUserActivity ju = start(JoinUserActivity.class, new Intent().putExtra("gp_id", "2").putExtra("key", "1"));
		clickRow(ju, "参与次数");
		waitToast("登陆后可查看!");
		assertNull(nextStarted());
	}

	@Test
	public void personalCenterRotatedKeepsOneTabFragment() {
		ActivityController<HisCenterActivity> h = Robolectric.buildActivity(HisCenterActivity.class, new Intent().putExtra("win_id", "1")).setup();
		// After recreation the fragment container must hold exactly one child.
		h.recreate();
		ViewGroup content = h.get().findViewById(R.id.fl_fragment);
		waitFor(() -> content.getChildCount() > 0);
		assertEquals(1, content.getChildCount());
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void personalCenterShowsProfileAndBothKindsOfRecords_rowOpensCurrentPeriod() {
		// Runs on a 1600dp-tall screen, so the lists lay out enough rows for their text to be
		// read.
		signedIn("2");
		HisCenterActivity h = start(HisCenterActivity.class, new Intent().putExtra("win_id", "1"));
		String t = waitText(h, "联想");
		assertTrue(t, t.contains("TA的个人中心\n昵称：小明\n号码：138****0001\n"));
		// The default tab shows both won and joined records. The test then taps rb_win and waits
		// until the joined record is gone.
		assertTrue(t, t.contains("第1期\n小米手环 2\n中奖(幸运号10000002)\n") && t.contains("第1期\n联想 小新 Air 13\n总需人数：12\n已参与：2\n本期参与：2次\n"));
		clickRow(h, "小米手环 2");
		assertEquals("12", started(GoodsDetailActivity.class, "gp_id"));
		click(h, R.id.rb_win);
		waitFor(() -> !has(h, "联想"));
		assertTrue(waitText(h, "Apple iPhone 6s 64G").contains("小米手环 2\n中奖(幸运号10000002)\n"));
		// The rb_zero tab lists zero goods, and its row opens ZeroGoodsDetailActivity for period
		// 15.
		click(h, R.id.rb_zero);
		waitText(h, "第1期\n小米 蓝牙音箱\n中奖(幸运号10000001)\n");
		clickRow(h, "小米 蓝牙音箱");
		assertEquals("15", started(ZeroGoodsDetailActivity.class, "gp_id"));
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void personalCenterTabViewsRecreatedKeepOneHeaderRow() {
		signedIn("2");
		HisCenterActivity h = start(HisCenterActivity.class, new Intent().putExtra("win_id", "1"));
		waitText(h, "联想");
		click(h, R.id.rb_win);
		waitText(h, "Apple iPhone 6s 64G");
		// Uses the child fragment manager of the first top-level fragment.
		RecordsTest.recreateViews(h.getFragmentManager().getFragments().get(0).getChildFragmentManager());
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void personalCenterRotated_eachTabHostHoldsItsTabsOnce() {
		signedIn("2");
		ActivityController<HisCenterActivity> c = Robolectric.buildActivity(HisCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HisCenterActivity.class).putExtra("win_id", "1")).setup();
		click(c.get(), R.id.rb_zero);
		waitText(c.get(), "小米 蓝牙音箱");
		// The test switches to the zero tab, then recreates the screen. Every top-level fragment
		// must then hold exactly one child fragment.
		c.recreate();
		waitFor(() -> has(c.get(), "联想"));
		for (Fragment f : c.get().getFragmentManager().getFragments())
			assertEquals(f.getClass().getSimpleName(), 1, f.getChildFragmentManager().getFragments().size());
	}
}
