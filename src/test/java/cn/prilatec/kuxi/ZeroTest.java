/*
 * Robolectric tests of the zero-price flow against AppTest's backend: reaching period 15 from the
 * announcements, joining it for free, the draw that follows, and the records, share and shipping
 * afterward. join posts the free-join request directly as setup, and post also reads backend
 * answers such as the announce info, which the test then expects on screen. Tests that stop the
 * backend start it again before ending.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.prilatec.kuxi.activity.*;
import cn.prilatec.kuxi.contants.Url;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The zero-price (零元购) flow: reach a zero goods, join it for free, and what follows. */
public class ZeroTest extends AppTest {

	@Test
	public void reachZeroGoodsFromTheZeroAnnouncements() {
		signedIn("2");
		NewWinnerActivity news = start(NewWinnerActivity.class, new Intent());
		click(news, R.id.radbtn_doing_1);
		clickRow(news, "小米 蓝牙音箱");
		WillAnnounceActivity w = next(WillAnnounceActivity.class);
		// The announced zero-price period links to the next period, period 15.
		waitText(w, "本期已结束，点击参与下一期");
		click(w, R.id.btn_JoinNext);
		ZeroGoodsDetailActivity d = next(ZeroGoodsDetailActivity.class);
		waitText(d, "已参与：0");
		assertTrue(has(d, "第2期\n小米 蓝牙音箱\n"));
		// The add-to-cart row is hidden, since zero-price goods are not put in a cart.
		assertEquals(View.GONE, d.findViewById(R.id.ll_addcar).getVisibility());
		click(d, R.id.rl_pic_detail);
		WebView web = next(ZeroImagTextDetailsActivity.class).findViewById(R.id.webView1);
		// The web detail loads the zero-price image-text URL with the period id.
		assertEquals(Url.ZEROIMAGETEXT + "?gp_id=15", shadowOf(web).getLastLoadedUrl());
		click(d, R.id.rl_old_record);
		OldAnnouncedActivity old = next(OldAnnouncedActivity.class);
		waitText(old, "幸运号码：10000001");
		click(d, R.id.rl_old_share);
		OldShareActivity shares = next(OldShareActivity.class);
		waitText(shares, "零元拿到音箱");

		// Back on the announcement screen, the winner row opens that user's center, whose
		// zero-price tab leads back to the period.
		click(w, R.id.ll_root);
		HisCenterActivity his = next(HisCenterActivity.class);
		click(his, R.id.rb_zero);
		clickRow(his, "中奖(幸运号10000001)");
		ZeroGoodsDetailActivity d2 = next(ZeroGoodsDetailActivity.class);
		waitText(d2, "第2期");
	}

	@Test
	public void zeroDetailTappedBeforeTheDetailArrivedDoesNothing() {
		server.stop();
		ZeroGoodsDetailActivity d = start(ZeroGoodsDetailActivity.class, new Intent().putExtra("gp_id", "15"));
		// With the backend down no detail arrives, so the old-record tap must start nothing.
		click(d, R.id.rl_old_record);
		assertNull(nextStarted());
		startServer();
	}

	@Test
	public void joinZeroGoodsForFree() {
		server.stop();
		ZeroGoodsDetailActivity early = start(ZeroGoodsDetailActivity.class, new Intent().putExtra("gp_id", "15"));
		click(early, R.id.btn_goods_nowJoin);
		// Join tapped before the details arrived: the join screen opens and finishes at once.
		assertTrue(next(ZeroNowJoinActivity.class).isFinishing());
		startServer();

		ZeroGoodsDetailActivity d = start(ZeroGoodsDetailActivity.class, new Intent().putExtra("gp_id", "15"));
		waitText(d, "已参与：0");
		click(d, R.id.btn_goods_nowJoin);
		// The join screen is rebuilt from the intent the detail sent, so the test holds its
		// controller and can cycle it around signing in.
		ActivityController<ZeroNowJoinActivity> c = Robolectric.buildActivity(ZeroNowJoinActivity.class, next(ZeroNowJoinActivity.class).getIntent()).setup();
		ZeroNowJoinActivity j2 = c.get();
		// One of three codes gives odds of 1 / 3 = 33.33%, and the total is 0.
		assertTrue(has(j2, "中奖概率：33.33%") && has(j2, "共参与1件商品   总计0元"));
		click(j2, R.id.btn_nowCommit);
		// Not signed in: commit leads to the login screen.
		next(LoginActivity.class);

		c.pause().stop();
		signedIn("1");
		// Stopping and resuming, as when coming back from login, lets the screen pick up the
		// sign-in made meanwhile.
		c.restart().start().resume();
		click(j2, R.id.btn_nowCommit);
		ZeroPayFinishActivity f = next(ZeroPayFinishActivity.class);
		assertEquals("参与成功", toast());
		waitText(f, "幸运号：10000001");
		click(f, R.id.btn_goon);
		next(HomeActivity.class);
		click(j2, R.id.btn_nowCommit);
		// A second commit by the same user for the same period is refused with a toast.
		waitToast("您已参与本期");
		click(d, R.id.rl_join_record);
		JoinUserActivity users = next(JoinUserActivity.class);
		waitText(users, "小明");
	}

	@Test
	public void afterJoining_recordCountdownWinShareAndShipping() throws Exception {
		// An 8 s countdown keeps the real-time wait short after the period fills.
		server.countdown = 8;
		join("1");
		signedIn("1");
		JoinRecordActivity rec = start(JoinRecordActivity.class, new Intent());
		click(rec, R.id.radbtn_already_3);
		clickRow(rec, "本期参与：1次");
		ZeroJoinDetailActivity jd = next(ZeroJoinDetailActivity.class);
		waitText(jd, "幸运号：10000001");
		assertTrue(has(jd, "本期参与：1次") && has(jd, "中奖概率：33.33%"));

		join("2");
		// Users 2 and 3 take the remaining two of the three codes, so the period fills and its
		// countdown starts.
		join("3");
		NewWinnerActivity news = start(NewWinnerActivity.class, new Intent());
		click(news, R.id.radbtn_doing_1);
		clickRow(news, "第2期");
		WillAnnounceActivity w = next(WillAnnounceActivity.class);
		waitFor(() -> w.findViewById(R.id.rl_root_time).getVisibility() == View.VISIBLE);
		// The winner and the draw time come from the backend, so the test reads them instead of
		// fixing them in advance.
		JSONObject info = new JSONObject(post("zerogood/goods/announceinfo/15", "")).getJSONObject("announce_info");
		waitText(w, "获奖用户：" + info.optString("lucky_phone"));
		ZeroGoodsDetailActivity full = start(ZeroGoodsDetailActivity.class, new Intent().putExtra("gp_id", "15"));
		waitFor(() -> full.findViewById(R.id.tv_join_next).getVisibility() == View.VISIBLE);
		// A full period offers the next period and hides its buy row.
		assertEquals(View.GONE, full.findViewById(R.id.ll_buy).getVisibility());

		// announceOn is in epoch seconds; the test waits in real time until the draw is due.
		waitFor(() -> System.currentTimeMillis() / 1000 >= info.optLong("announceOn"));
		// Only the winner's records show the win, so the test signs in as that user.
		signedIn(info.getString("winner_id"));
		rec = start(JoinRecordActivity.class, new Intent());
		click(rec, R.id.radbtn_already_3);
		clickRow(rec, "中奖用户:" + info.optString("lucky_phone"));
		assertTrue(has(rec, "本期参与:1次"));
		ZeroJoinDetailActivity done = next(ZeroJoinDetailActivity.class);
		waitFor(() -> done.findViewById(R.id.rl_done).getVisibility() == View.VISIBLE);
		click(done, R.id.btn_Join_next);
		ZeroGoodsDetailActivity nextPeriod = next(ZeroGoodsDetailActivity.class);
		waitText(nextPeriod, "第3期");

		WinningRecordActivity wins = start(WinningRecordActivity.class, new Intent());
		click(wins, R.id.radbtn_doing_1);
		clickText(wins, "晒单");
		NowShareActivity share = next(NowShareActivity.class);
		type(share, R.id.edit_content, "零元购到了");
		click(share, R.id.btn_commit_order);
		waitFor(share::isFinishing);
		assertEquals("提交成功", toast());

		ExpressActivity express = start(ExpressActivity.class, new Intent());
		click(express, R.id.radbtn_doing_1);
		waitText(express, "小米 蓝牙音箱");
	}

	@Test
	public void leavingWhileThePaymentCheckPolls_opensNothingLater() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ZeroPayFinishActivity.class).putExtra("order_no", "none");
		ActivityController<ZeroPayFinishActivity> c = Robolectric.buildActivity(ZeroPayFinishActivity.class, in).setup();
		leaveWhilePolling(c);
		assertNull(nextStarted());
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void zeroRecordsOfAUser_backendDownThenPullAgain() {
		signedIn("2");
		HisCenterActivity his = start(HisCenterActivity.class, new Intent().putExtra("win_id", "1"));
		waitText(his, "联想");
		server.stop();
		click(his, R.id.rb_zero);
		waitText(his, "加载失败，点击重试");
		startServer();
		pull(his);
		waitText(his, "小米 蓝牙音箱");
	}

	/** Setup: a user's free join, posted as ZeroNowJoinActivity posts it. */
	private static void join(String userId) throws Exception {
		// The assertion fails the setup at once if the backend refuses the join, before any screen
		// is checked.
		assertTrue(post("zerogood/goods/submit", "user_id=" + userId + "&gp_id=15").contains("\"3\""));
	}
}
