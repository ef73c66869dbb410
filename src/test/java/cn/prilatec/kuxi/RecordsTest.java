/*
 * Robolectric tests of announcement lists, join and win records, posting a share and shipping
 * state, run against AppTest's backend. Setup goes through backend calls such as buy, addGoods and
 * ship, and the screens are then expected to show the results; pull refreshes a list after the
 * backend changes. Paging tests rely on a page of 8 rows, so each builds nine records, or exactly
 * eight plus an empty next page. A test that stops the server for a failure starts a fresh one
 * afterward and repeats its setup, because the new backend starts with only the seed data.
 * Real-time countdowns are waited out, and slow stretches the polling rounds.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.activity.ExpressActivity;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.activity.JoinDetailActivity;
import cn.prilatec.kuxi.activity.JoinRecordActivity;
import cn.prilatec.kuxi.activity.NewWinnerActivity;
import cn.prilatec.kuxi.activity.NowShareActivity;
import cn.prilatec.kuxi.activity.OldShareActivity;
import cn.prilatec.kuxi.activity.ShareDetailsActivity;
import cn.prilatec.kuxi.activity.UserActivity;
import cn.prilatec.kuxi.activity.WillAnnounceActivity;
import cn.prilatec.kuxi.activity.WinningRecordActivity;
import cn.prilatec.kuxi.activity.ZeroGoodsDetailActivity;
import cn.prilatec.kuxi.activity.ZeroJoinDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;

/** Latest announcements, join and win records, posting a share, shipping (seed: user 1 won 小米手环 and iPhone, unshared/shared). */
@Config(qualifiers = "h1600dp")
public class RecordsTest extends AppTest {

	/** Makes waitFor's rounds last longer, for real-time countdowns and retries. */
	private static boolean slow() {
		// An interrupt is rethrown unchecked, so the method can be called inside wait conditions
		// without checked-exception handling.
		try { Thread.sleep(60); } catch (InterruptedException e) { throw new RuntimeException(e); }
		// Always false: used as "condition || slow()", it only pauses while the condition still
		// fails and never ends the wait itself.
		return false;
	}

	/** Writes a 2400x1800 JPEG, as a camera or the gallery leaves it. */
	private static File jpeg(File f) throws Exception {
		// A fresh BufferedImage is all black, and only its size matters: 2400 pixels wide is
		// larger than the share grid shows, so scaling can be checked later.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2400, 1800, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	@Test
	public void latestAnnouncements_pendingRowCountsDownToWinner() throws Exception {
		NewWinnerActivity list = start(NewWinnerActivity.class, new Intent());
		waitText(list, "获奖用户：138****0003");
		// countdown sets the seconds until a full period is drawn, as the next comment shows.
		server.countdown = 15;
		buy(1, 6, 10); // the MacBook period is full: drawn in 15 s; period 17 opens
		pull(list);
		waitText(list, "Apple MacBook Air 13");
		// Before the draw, the new row shows the pending-winner text instead of a winner.
		assertTrue(has(list, "获奖用户:敬请期待"));
		clickRow(list, "Apple MacBook Air 13");
		WillAnnounceActivity will = next(WillAnnounceActivity.class);
		waitText(will, "揭晓倒计时：");
		// The lucky number must be one of the ten codes from the buy of 10: the pattern accepts
		// 10000001 to 10000009 and 10000010.
		waitFor(() -> ((TextView) will.findViewById(R.id.tv_luckyNum)).getText().toString().matches("100000(0[1-9]|10)"));
		// This waits in real time across the 15 s countdown, with slow making each polling round
		// longer.
		waitFor(() -> has(will, "获奖用户：138****0001") || slow());
		assertTrue(has(will, "幸运码：100000") && has(will, "参加次数：10"));
		// Once the winner shows, the countdown label must be gone.
		assertFalse(has(will, "揭晓倒计时："));
		clickText(will, "参与下一期");
		// Joining the next period opens the goods detail of period 17, the period that opened when
		// the MacBook period filled.
		assertEquals("17", started(GoodsDetailActivity.class, "gp_id"));
	}

	@Test
	public void latestAnnouncements_loadMoreAndZeroTab() throws Exception {
		for (int gp : new int[] {6, 9, 12, 13}) buy(2, gp, 10); // 9 closed periods: more than a page of 8
		NewWinnerActivity list = start(NewWinnerActivity.class, new Intent());
		ListView lv = (ListView) shown(list, R.id.listView_winner);
		waitFor(() -> lv.getCount() == 9); // 8 rows and the footer
		// Selecting the last row triggers the next page, which holds the ninth period.
		lv.setSelection(7); // scrolled to the last row
		waitText(list, "Apple iPhone 6s 64G");
		// This tab switches the list to zero-price periods.
		click(list, R.id.radbtn_doing_1);
		clickRow(list, "小米 蓝牙音箱");
		WillAnnounceActivity will = next(WillAnnounceActivity.class);
		waitText(will, "获奖用户：138****0001");
		clickText(will, "参与下一期");
		// A zero-price period leads to ZeroGoodsDetailActivity, not GoodsDetailActivity.
		assertEquals("15", started(ZeroGoodsDetailActivity.class, "gp_id"));
	}

	@Test
	public void latestAnnouncements_failedLoadMoreRetriesSamePage() throws Exception {
		closeNinePeriods();
		NewWinnerActivity list = start(NewWinnerActivity.class, new Intent());
		ListView lv = (ListView) shown(list, R.id.listView_winner);
		waitFor(() -> lv.getCount() == 9);
		// The backend is stopped only after the first page has loaded, so just the next-page
		// request fails.
		server.stop();
		lv.setSelection(7);
		waitText(list, "加载失败，点击重试");
		startServer(); // a fresh backend: the same setup again
		// The fresh backend holds only the seed, so the setup is repeated and the retried page
		// finds the same nine periods.
		closeNinePeriods();
		clickText(list, "加载失败，点击重试");
		// The retry must fetch the same second page, the one that holds the ninth period.
		waitText(list, "Apple iPhone 6s 64G");
	}

	/** Setup: 9 closed periods, more than a page of 8. */
	private void closeNinePeriods() throws Exception {
		for (int gp : new int[] {6, 9, 12, 13}) buy(2, gp, 10);
	}

	@Test
	public void joinRecordActivity_recreatedListsKeepOneHeaderRow() {
		signedIn("1");
		JoinRecordActivity rec = start(JoinRecordActivity.class, new Intent());
		click(rec, R.id.radbtn_already_2);
		waitText(rec, "小米手环 2");
		// After the tab has loaded, each fragment's view is rebuilt and its header count is
		// checked.
		recreateViews(rec.getFragmentManager());
	}

	/** Detaches and attaches each fragment (its view is made again) and checks its list has one header row. */
	static void recreateViews(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			if (f.getView() == null) continue; // a fragment without a screen (the lifecycle library's)
			// commitNow runs each transaction at once, so the view exists again before the header
			// check.
			fm.beginTransaction().detach(f).commitNow();
			fm.beginTransaction().attach(f).commitNow();
			ListView l = f.getView().findViewById(R.id.list_goods);
			// Rebuilding the view must not add a second header; the fragment's class name labels
			// any failure.
			assertEquals(f.getClass().getSimpleName(), 1, l.getHeaderViewsCount());
		}
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void joinRecords_lastFullPageThenEmptyPageEndsPaging() throws Exception {
		server.addGoods(1, 13); // periods 17-29
		for (int gp = 17; gp <= 24; gp++) buy(3, gp, 1); // 8 ongoing
		for (int gp = 25; gp <= 29; gp++) buy(3, gp, 10); // 5 more announced: 8 with the seed's 3
		signedIn("3");
		JoinRecordActivity rec = start(JoinRecordActivity.class, new Intent());
		// Each tab gets exactly 8 rows, one full page, so the next page request comes back empty
		// and must end paging with the all-loaded footer instead of asking again.
		for (int tab : new int[] {R.id.radbtn_doing_1, R.id.radbtn_already_2}) {
			// The shown list is kept so the wait below can tell that the tab switch replaced it.
			View before = shown(rec, R.id.list_goods);
			click(rec, tab);
			ListView[] lv = new ListView[1];
			waitFor(() -> (lv[0] = (ListView) shown(rec, R.id.list_goods)) != before && lv[0].getCount() == 10); // header, 8 rows, footer
			waitFor(() -> { lv[0].scrollListBy(500); return has(rec, "已加载全部"); }); // scrolled to the end
		}
	}

	@Test
	public void joinRecords_pendingOpenAndAnnouncedRowsOpenTheirDetails() throws Exception {
		signedIn("1");
		buy(1, 13, 5); // the power bank period is full, drawn in 60 s
		click(start(UserActivity.class, new Intent()), R.id.rl_join_record);
		JoinRecordActivity rec = next(JoinRecordActivity.class);
		// A pending row only shows a toast and opens no screen.
		clickRow(rec, "敬请期待...");
		assertEquals("即将揭晓，敬请期待！", toast());
		assertTrue(has(rec, "联想 小新 Air 13\n总需人数：12\n已参与：2\n本期参与：2次"));
		clickRow(rec, "联想 小新 Air 13");
		JoinDetailActivity open = next(JoinDetailActivity.class);
		// With 2 of 12 codes held, the odds shown are 2 / 12 = 16.67%.
		waitText(open, "幸运号：10000001,10000002\n中奖概率：16.67%");
		// A period that is still open offers no next period.
		assertFalse(has(open, "参与下一期"));
		clickText(open, "加入购物车");
		waitToast("加入成功");
		// The record list stays live underneath and must show the announced period's winner.
		assertTrue(has(rec, "中奖用户:138****0001(幸运号10000002)"));
		clickRow(rec, "Apple iPhone 6s 64G");
		JoinDetailActivity done = next(JoinDetailActivity.class);
		waitText(done, "本期参与：6次");
		// An announced period hides the buy-now button and offers the next period instead, here
		// period 2.
		assertFalse(has(done, "立即参与"));
		clickRow(done, "参与下一期");
		assertEquals("2", started(GoodsDetailActivity.class, "gp_id"));
	}

	@Test
	public void tabScreensRotatedKeepOneFragmentInTheirContainer() {
		signedIn("1");
		// Each tab screen is built, then recreated as on a rotation; its container must hold one
		// fragment, not a restored one plus a new one.
		for (Class<? extends Activity> c : java.util.Arrays.asList(JoinRecordActivity.class, NewWinnerActivity.class, ExpressActivity.class)) {
			ActivityController<? extends Activity> a = Robolectric.buildActivity(c).setup();
			a.recreate();
			ViewGroup content = a.get().findViewById(R.id.join_record_content);
			waitFor(() -> content.getChildCount() > 0);
			assertEquals(c.getSimpleName(), 1, content.getChildCount());
		}
	}

	@Test
	public void joinDetail_tapsBeforeTheDetailsArriveDoNothing() {
		server.stop();
		// With the backend down the details never arrive, so both buttons below must start
		// nothing.
		JoinDetailActivity d = start(JoinDetailActivity.class, new Intent().putExtra("gp_id", "2"));
		clickText(d, "加入购物车");
		clickText(d, "立即参与");
		assertNull(nextStarted());
		startServer();
	}

	@Test
	public void willAnnounce_unknownPeriodShowsNoNextPeriod() {
		// Period 999 is unknown to the backend: once refreshing ends, no next-period button may
		// show.
		WillAnnounceActivity will = start(WillAnnounceActivity.class, new Intent().putExtra("gp_id", "999").putExtra("key", "1"));
		waitText(will, "正在刷新");
		waitFor(() -> !has(will, "正在刷新"));
		assertFalse(has(will, "参与下一期"));
	}

	@Test
	public void joinRecords_ongoingAnnouncedAndZeroTabs() throws Exception {
		signedIn("1");
		JoinRecordActivity rec = start(JoinRecordActivity.class, new Intent());
		click(rec, R.id.radbtn_doing_1);
		waitText(rec, "联想 小新 Air 13");
		// The ongoing tab must leave out announced periods.
		assertFalse(has(rec, "小米手环 2"));
		click(rec, R.id.radbtn_already_2);
		waitText(rec, "小米手环 2\n中奖用户:138****0001(幸运号10000002)");
		// The announced tab must leave out ongoing periods.
		assertFalse(has(rec, "联想"));
		// The third tab lists zero-price periods, whose rows open ZeroJoinDetailActivity.
		click(rec, R.id.radbtn_already_3);
		clickRow(rec, "小米 蓝牙音箱");
		Activity zero = next(ZeroJoinDetailActivity.class);
		waitText(zero, "幸运号：10000001");
	}

	@Test
	public void winRecords_unsharedOfferShareSharedDoNot() throws Exception {
		signedIn("1");
		click(start(UserActivity.class, new Intent()), R.id.rl_win_record);
		WinningRecordActivity wins = next(WinningRecordActivity.class);
		// The unshared win ends with the share action, and the shared win with the shared label.
		waitText(wins, "小米手环 2\n参与：5次\n幸运号：10000002\n揭晓时间：2025-01-01 01:21:00\n晒单\n");
		assertTrue(has(wins, "Apple iPhone 6s 64G\n参与：6次\n幸运号：10000002\n揭晓时间：2025-01-01 00:21:00\n已晒单\n"));
		clickText(wins, "已晒单");
		// The shared label is not a link: tapping it starts nothing.
		assertEquals(null, nextStarted());
		// This tab lists the user's zero-price wins, which also show as shared.
		click(wins, R.id.radbtn_doing_1);
		waitText(wins, "小米 蓝牙音箱");
		assertTrue(has(wins, "已晒单"));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void winRecords_failedLoadMoreRetriesSamePage() throws Exception {
		nineWins();
		signedIn("1");
		WinningRecordActivity wins = start(WinningRecordActivity.class, new Intent());
		// The h800dp screen shows less than a page, so the test scrolls to reach the footer.
		ListView lv = (ListView) shown(wins, R.id.listView_win_record);
		waitFor(() -> lv.getCount() == 9); // 8 rows and the footer
		server.stop();
		waitFor(() -> { lv.scrollListBy(500); return has(wins, "加载失败，点击重试"); }); // scrolled to the end
		startServer(); // a fresh backend: the same setup again
		nineWins();
		clickText(wins, "加载失败，点击重试");
		waitText(wins, "Apple iPhone 6s 64G");
	}

	/** Setup: periods 17-23, each bought whole and so won by user 1, drawn at once: 9 wins with the seed's 2. */
	private void nineWins() throws Exception {
		// A countdown of 0 draws each full period at once, so the wins exist before the screen
		// loads.
		server.countdown = 0;
		server.addGoods(1, 7);
		for (int gp = 17; gp <= 23; gp++) buy(1, gp, 10);
	}

	@Test
	public void zeroWinRecords_backendDownThenPullAgain() throws Exception {
		// The zero-price tab loads while the backend is down, so it shows the retry footer; a pull
		// after the restart must load its rows.
		signedIn("1");
		server.stop();
		WinningRecordActivity wins = start(WinningRecordActivity.class, new Intent());
		click(wins, R.id.radbtn_doing_1);
		waitText(wins, "加载失败，点击重试");
		startServer();
		pull(wins);
		waitText(wins, "小米 蓝牙音箱");
	}

	@Test
	public void share_textAndPhotoThenListedInOldShares() throws Exception {
		signedIn("1");
		WinningRecordActivity wins = start(WinningRecordActivity.class, new Intent());
		clickText(wins, "晒单");
		NowShareActivity share = next(NowShareActivity.class);
		clickText(share, "提交晒单");
		// Submitting with no text is refused with a toast, and the screen stays open.
		assertEquals("请输入评价内容", toast());
		GridView grid = share.findViewById(R.id.grid_share_pic);
		click(share, R.id.imag_upload);
		// The upload button opens a three-choice menu: camera, gallery or cancel.
		waitText(share, "拍照\n从相册选择\n取消");
		clickText(share, "从相册选择");
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri cloud = Uri.parse("content://com.google.android.apps.photos.contentprovider/7");
		shadowOf(share.getContentResolver()).setCursor(cloud, new BaseCursor() { // a picture with no file path
			// The cursor answers every query with column 0 and a null string, so any path lookup
			// yields null and the screen must report a read failure instead of crashing.
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndexOrThrow(String column) { return 0; }
			@Override public String getString(int column) { return null; }
			@Override public void close() {}
		});
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cloud));
		waitToast("图片读取失败，请重试");
		click(share, R.id.imag_upload);
		clickText(share, "从相册选择");
		pick = nextStarted();
		File f = jpeg(new File(share.getCacheDir(), "a.jpg"));
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		waitFor(() -> grid.getChildCount() == 1);
		// The file on disk keeps its 2400 width, while the grid shows a bitmap 800 wide, a third
		// of it: the screen scales what it shows without rewriting the file.
		assertEquals(2400, javax.imageio.ImageIO.read(f).getWidth());
		assertEquals(800, ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		type(share, R.id.edit_content, "手环很好用");
		clickText(share, "提交晒单");
		// Submission is asynchronous, so the test waits for the screen to close itself.
		waitFor(share::isFinishing);
		assertEquals("提交成功", toast());
		pull(wins);
		// The pattern needs a newline before the label, so it matches only the unshared action on
		// a line of its own and not the shared label, which ends with the same characters.
		waitFor(() -> has(wins, "小米手环 2") && !has(wins, "\n晒单\n"));

		// The goods page of period 12 links to the shares list, where the new share must appear
		// with its text and one photo.
		GoodsDetailActivity goods = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "12"));
		waitText(goods, "小米手环 2");
		clickRow(goods, "晒单分享");
		Activity old = next(OldShareActivity.class);
		waitText(old, "晒单感言：手环很好用");
		assertEquals(1, ((ViewGroup) old.findViewById(R.id.ll_pic)).getChildCount());
		clickRow(old, "手环很好用");
		Activity detail = next(ShareDetailsActivity.class);
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_pic)).getChildCount() == 1);
	}

	@Test
	public void share_atMostEightPhotos_tapRemovesOneAndReopensUpload() throws Exception {
		signedIn("1");
		// The extras are those a win record row passes; the screen is built directly so the
		// controller can drive its lifecycle around each photo.
		Intent in = new Intent().putExtra("gp_id", "10").putExtra("title", "1").putExtra("goodsName", "小米手环 2")
				.putExtra("lunckyNum", "10000002").putExtra("key", "1");
		ActivityController<NowShareActivity> c = Robolectric.buildActivity(NowShareActivity.class, in.setClass(RuntimeEnvironment.getApplication(), NowShareActivity.class)).setup();
		NowShareActivity share = c.get();
		GridView grid = share.findViewById(R.id.grid_share_pic);
		View upload = share.findViewById(R.id.imag_upload);
		// Each round takes a photo: the camera intent's EXTRA_OUTPUT names the file, the test
		// writes a JPEG there, and the screen is paused and stopped as when the camera app covers
		// it, then gets the result and resumes.
		for (int i = 0; i < 8; i++) {
			assertTrue(upload.isClickable());
			click(share, R.id.imag_upload);
			clickText(share, "拍照");
			Intent cam = nextStarted();
			jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			c.pause().stop();
			// The result data is null, as camera apps return it when EXTRA_OUTPUT is given, so the
			// screen has to read the file it named.
			shadowOf(share).receiveResult(cam, Activity.RESULT_OK, null);
			c.restart().start().resume();
		}
		waitFor(() -> grid.getChildCount() == 8);
		// At eight photos the upload button stops taking taps.
		assertFalse(upload.isClickable());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(() -> grid.getChildCount() == 7);
		// Tapping a photo removes it; with 7 of 8 photos, upload takes taps again.
		assertTrue(upload.isClickable());
	}

	@Test
	public void shipping_wonGoodsWithTheirState() throws Exception {
		signedIn("1");
		click(start(UserActivity.class, new Intent()), R.id.rl_select);
		ExpressActivity exp = next(ExpressActivity.class);
		waitText(exp, "小米手环 2\n发货状态：已发货\n发货时间：2025-01-01 01:20:00");
		click(exp, R.id.radbtn_doing_1);
		waitText(exp, "小米 蓝牙音箱\n发货状态：未发货");
		// The backend marks period 14 as shipped, and a pull must show the new state.
		server.ship(14);
		pull(exp);
		waitText(exp, "小米 蓝牙音箱\n发货状态：已发货");
	}

	@Test
	public void shipping_backendDownThenPullAgain_emptyList() throws Exception {
		signedIn("2");
		server.stop();
		ExpressActivity exp = start(ExpressActivity.class, new Intent());
		// The error toast may come late, so slow stretches each polling round.
		waitFor(() -> "网络错误".equals(toast()) || slow());
		startServer();
		pull(exp);
		// User 2 has no won goods, so after the pull the list is empty and shows only the
		// all-loaded footer.
		waitText(exp, "数据加载完毕");
	}
}
