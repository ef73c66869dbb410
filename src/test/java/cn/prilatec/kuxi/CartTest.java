/*
 * Tests for adding to the cart, the cart tab, buying now, paying, the screen shown after payment,
 * and recharging. Each runs against the fresh ShopServer from AppTest and checks both what the
 * screens show and what the backend reports through post. Setup and cross-checks bypass the UI:
 * goods/cart/add fills a cart, buy pays an order through server.notifyPaid, and portionsInCart
 * sums the backend's cart. The cart badge on the home screen is read with badge, and count dialogs
 * are driven through the latest dialog shown. The tests rely on the server's seeded periods:
 * period 2, for instance, has 7 portions left at the start, since 8 is refused as outside 1 to 7.
 */
package cn.prilatec.kuxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.prilatec.kuxi.activity.AiBeiActivity;
import cn.prilatec.kuxi.activity.AiBeiChargeActivity;
import cn.prilatec.kuxi.activity.GoodsDetailActivity;
import cn.prilatec.kuxi.activity.HomeActivity;
import cn.prilatec.kuxi.activity.JoinRecordActivity;
import cn.prilatec.kuxi.activity.JoinUserActivity;
import cn.prilatec.kuxi.activity.LoginActivity;
import cn.prilatec.kuxi.activity.NowJoinActivity;
import cn.prilatec.kuxi.activity.PayFinishActivity;
import cn.prilatec.kuxi.activity.RechargeActivity;
import cn.prilatec.kuxi.activity.RechargeRecordActivity;
import cn.prilatec.kuxi.activity.SearchActivity;

import com.iapppay.sdk.main.IAppPay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Add to cart, the cart tab, buy now, payment, after payment, recharge. */
public class CartTest extends AppTest {

	private static String badge(HomeActivity home) {
		// The badge text is the second child of rl_brage's parent. Null means no TextView sits
		// there yet, so callers wait for a specific value such as "0".
		ViewGroup box = (ViewGroup) home.findViewById(R.id.rl_brage).getParent();
		// before the first reply rl_brage still sits in the tab bar, whose second child is another tab
		return box.getChildCount() < 2 || !(box.getChildAt(1) instanceof TextView) ? null : ((TextView) box.getChildAt(1)).getText().toString();
	}

	/** The portions in the user's cart, as the backend holds them. */
	private static int portionsInCart(String user) {
		int n = 0;
		try {
			// Sums every "number" value in the reply, so two lines of 1 and 2 give 3, and an empty
			// cart gives 0.
			Matcher m = Pattern.compile("\"number\":(\\d+)").matcher(post("goods/cart", "user_id=" + user));
			while (m.find()) n += Integer.parseInt(m.group(1));
		} catch (Exception e) {
			// Rethrown unchecked so the method can be called inside waitFor lambdas, which cannot
			// throw checked exceptions.
			throw new RuntimeException(e);
		}
		return n;
	}

	/** Types the count into the open count dialog and confirms it. */
	private static void countDialog(String count) {
		// A dialog must already be open; the text is set directly and ll_ok is clicked.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_dialog_count)).setText(count);
		d.findViewById(R.id.ll_ok).performClick();
	}

	@Test
	public void addToCart_loggedOutAsksLogin_thenBadgeCountsLines_soldOutSaysSo() throws Exception {
		HomeActivity out = start(HomeActivity.class, new Intent()); // logged out: it never gets a badge
		// While logged out, adding from the goods tab must open the login screen.
		clickText(tab(out, "商品"), "加入购物车");
		next(LoginActivity.class);
		// The preferences are written only now, so a new home screen is started to read them.
		signedIn("1");
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(() -> "0".equals(badge(home)));
		Activity goods = tab(home, "商品");
		waitText(goods, "Apple iPhone 6s 64G");
		clickText(goods, "加入购物车");
		waitToast("加入成功");
		// The badge counts cart lines, so one add makes it "1".
		assertEquals("1", badge(home));
		// User 2 takes the 7 portions left in period 2, so the next add is refused with a shortage
		// toast.
		buy(2, 2, 7);
		clickText(goods, "加入购物车");
		waitToast("数量不足");
	}

	@Test
	public void addToCart_fromSearchRow_badgeFollows() throws Exception {
		signedIn("1");
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(() -> "0".equals(badge(home)));
		SearchActivity search = start(SearchActivity.class, new Intent());
		search(search, "mate");
		clickText(search, "加入购物车");
		// The badge on the home screen follows an add made from a different screen.
		waitFor(() -> "1".equals(badge(home)));
	}

	@Test
	public void addToCart_rowsShownLoggedOut_addForTheUserLoggedInSince() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent()); // logged out
		Activity main = home.getCurrentActivity();
		waitText(main, "参与进度");
		Activity goods = tab(home, "商品");
		// Each category tab is loaded while logged out, so its rows exist before login.
		String[] tabs = { "电脑", "相机", "其他", "手机" };
		for (String t : tabs) {
			clickText(goods, t);
			waitText(goods, "加入购物车");
		}
		SearchActivity search = start(SearchActivity.class, new Intent());
		search(search, "mate");
		waitText(search, "华为 Mate 8");
		signedIn("1"); // as the login screen leaves it; the rows above stay
		// The rows built before login must now add for user 1. Together with the search row and
		// the hot-cart button on the main tab, the test waits for 6 portions, and no start is
		// queued, so none of these clicks asked for login.
		for (String t : tabs) {
			clickText(goods, t);
			clickText(goods, "加入购物车");
		}
		clickText(search, "加入购物车");
		tab(home, "首页");
		click(main, R.id.imag_hot_shoppingcarts);
		waitFor(() -> portionsInCart("1") == 6);
		assertNull(nextStarted());
	}

	@Test
	public void cartTab_showsLines_changesPortions_deletesTicked_settles() throws Exception {
		signedIn("1");
		// The cart is seeded directly with one portion each of periods 5 and 6, so the badge reads
		// "2".
		post("goods/cart/add", "user_id=1&gp_id=5&number=1");
		post("goods/cart/add", "user_id=1&gp_id=6&number=1");
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(() -> "2".equals(badge(home)));
		Activity cart = tab(home, "购物车");
		// Matches the first row exactly, including the "-", count and "+" views as separate lines.
		waitText(cart, "第1期\n联想 小新 Air 13\n总需人数：12\n已参与：2\n-\n1\n+");
		// "+" raises the period 5 line to 2 portions, so the summary covers 3 portions and the
		// backend holds number 2.
		clickText(cart, "+");
		waitText(cart, "共2件商品，总计3元");
		assertTrue(post("goods/cart", "user_id=1").contains("\"number\":2"));
		clickText(cart, "编辑");
		ListView list = cart.findViewById(R.id.list_shopping_carts);
		waitFor(() -> list.getChildCount() == 2);
		// The test waits until both rows are laid out, then ticks the second row in edit mode and
		// deletes it. One line of 2 portions remains.
		list.getChildAt(1).findViewById(R.id.cb_select).performClick();
		clickText(cart, "删除");
		waitFor(() -> "1".equals(badge(home)));
		waitText(cart, "共1件商品，总计2元");
		// Settling opens the payment screen for the remaining total of 2.
		clickText(cart, "结算");
		AiBeiActivity pay = next(AiBeiActivity.class);
		assertTrue(has(pay, "爱贝收银台") && has(pay, "2元"));
	}

	@Test
	public void cartTab_portionRules_loggedOutPrompt() throws Exception {
		Activity cart = tab(start(HomeActivity.class, new Intent()), "购物车");
		waitText(cart, "登录后可查看购物车");
		clickText(cart, "登录");
		next(LoginActivity.class);
		signedIn("1");
		post("goods/cart/add", "user_id=1&gp_id=6&number=1");
		Activity mine = tab(start(HomeActivity.class, new Intent()), "购物车");
		waitText(mine, "Apple MacBook Air 13");
		// "-" on a count of 1 is refused with a toast, and the count stays 1.
		clickText(mine, "-");
		waitToast("购买数量不能小于1");
		clickText(mine, "1");
		// Both 0 and the 11-digit value are rejected with the same toast, and the dialog stays
		// open afterwards.
		countDialog("0");
		waitToast("非法输入");
		countDialog("99999999999");
		waitToast("非法输入");
		EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_count);
		// An empty field followed by the add button must yield "2".
		field.setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_add).performClick();
		assertEquals("2", field.getText().toString());
		// 11 is more than period 6 has left, so the shortage toast shows.
		countDialog("11");
		waitToast("数量不足");
		clickText(mine, "1");
		// The dialog is reopened from the count, and 3 is accepted, giving a total of 3.
		countDialog("3");
		waitText(mine, "共1件商品，总计3元");
	}

	@Test
	public void buyNow_fromListRow_unpaidOrUnverifiedPayAllocatesNothing() throws Exception {
		signedIn("1");
		Activity goods = tab(start(HomeActivity.class, new Intent()), "商品");
		clickText(goods, "立即参与");
		NowJoinActivity join = next(NowJoinActivity.class);
		waitText(join, "第2期\nApple iPhone 6s 64G");
		click(join, R.id.tv_buy_num);
		// 8 is outside the range 1 to 7 that period 2 has left. The test then enters 2, and 2 of
		// 10 portions gives the 20.00% chance.
		countDialog("8");
		waitToast("请输入1到7之间的整数");
		countDialog("2");
		waitText(join, "中奖概率：20.00%");
		waitText(join, "总计2元");
		clickText(join, "立即提交");
		AiBeiActivity pay = next(AiBeiActivity.class);
		assertTrue(has(pay, "爱贝收银台") && has(pay, "2元"));
		click(pay, R.id.llayout_alipay);
		// With no prepared answer, the payment screen reports the payment as not completed.
		waitToast("支付未完成");
		// The next payment then reports success with a signature the app rejects. The backend must
		// still treat the order as unpaid (errorCode "1"), and period 2 keeps buy_count 3.
		IAppPay.answerPaidForTest("forged");
		click(pay, R.id.llayout_alipay);
		waitToast("支付成功但验证签失败");
		assertNull(nextStarted());
		assertTrue(post("checkTransactionStatus", "order_no=" + server.lastOrderNo).contains("\"errorCode\":\"1\""));
		assertTrue(post("goods/info/2", "").contains("\"buy_count\":3"));
	}

	@Test
	public void buyNow_fromDetail_inCartOpensCartTab_loggedOutAsksLogin() throws Exception {
		GoodsDetailActivity out = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "6"));
		waitText(out, "Apple MacBook Air 13");
		click(out, R.id.btn_goods_nowJoin);
		clickText(next(NowJoinActivity.class), "立即提交");
		next(LoginActivity.class);
		signedIn("1");
		// With period 6 already in the cart, buying now from its detail opens the home screen on
		// the cart tab instead of the buy-now screen.
		post("goods/cart/add", "user_id=1&gp_id=6&number=1");
		GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "6"));
		waitText(detail, "Apple MacBook Air 13");
		click(detail, R.id.btn_goods_nowJoin);
		HomeActivity home = next(HomeActivity.class);
		assertTrue(((RadioButton) home.findViewById(R.id.home_tab_shoppingcarts)).isChecked());
		assertEquals("SHOPPING_ACTIVITY", home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void afterPayment_showsLuckyNumbers_soldOutStartsDraw_buttonsResetBadge() throws Exception {
		signedIn("1");
		post("goods/cart/add", "user_id=1&gp_id=6&number=1");
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(() -> "1".equals(badge(home)));
		// User 1 takes the last 7 portions of period 2, selling it out. The pay-finish screen then
		// lists seven consecutive lucky numbers ending at 10000010.
		buy(1, 2, 7);
		PayFinishActivity done = start(PayFinishActivity.class, new Intent().putExtra("order_no", server.lastOrderNo));
		waitText(done, "第2期\nApple iPhone 6s 64G\n幸运号：10000004,10000005,10000006,10000007,10000008,10000009,10000010");
		// The continue button resets the badge to "0" and opens the home screen on the goods tab.
		clickText(done, "继续夺宝");
		assertEquals("0", badge(home));
		assertEquals("GOODS_ACTIVITY", next(HomeActivity.class).getTabHost().getCurrentTabTag());
		clickText(done, "查看参与记录");
		next(JoinRecordActivity.class);
		GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "2"));
		// Period 2 now shows 10 joined, the 3 seeded plus the 7 just bought.
		waitText(detail, "已参与：10");
		click(detail, R.id.rl_join_record);
		waitText(next(JoinUserActivity.class), "参与次数:7");
		// After the sellout, period 17 shows the next phase with no winner yet.
		GoodsDetailActivity nextPeriod = start(GoodsDetailActivity.class, new Intent().putExtra("gp_id", "17"));
		waitText(nextPeriod, "第3期");
		waitText(nextPeriod, "获奖用户：敬请期待");
	}

	@Test
	public void afterPayment_unpaidOrder_asksFifteenTimesThenOpensJoinRecord() throws Exception {
		signedIn("1");
		// The order is created but never notified, so the pay-finish screen keeps asking the
		// backend about it.
		post("goods/buynow", "user_id=1&gp_id=2&number=1");
		PayFinishActivity done = start(PayFinishActivity.class, new Intent().putExtra("order_no", server.lastOrderNo));
		long t = System.currentTimeMillis();
		// peekNextStartedActivity leaves the intent queued for next(). The loop runs for up to 40
		// s of real time with idle(), which does not advance the looper clock.
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() - t < 40000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The join record screen may open only after more than 28 s of real time, once the
		// screen's run of checks has ended; no lucky rows are shown.
		assertTrue(System.currentTimeMillis() - t > 28000);
		next(JoinRecordActivity.class);
		assertEquals(0, ((ListView) done.findViewById(R.id.lv_lucky_info)).getChildCount());
	}

	@Test
	public void afterPayment_leftWhileAsking_opensNothingLater() throws Exception {
		signedIn("1");
		post("goods/buynow", "user_id=1&gp_id=2&number=1");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PayFinishActivity.class).putExtra("order_no", server.lastOrderNo);
		// The controller is kept so leaveWhilePolling can destroy the screen while it is still
		// asking. Nothing may start afterwards.
		ActivityController<PayFinishActivity> c = Robolectric.buildActivity(PayFinishActivity.class, in).setup();
		leaveWhilePolling(c);
		assertNull(nextStarted());
	}

	@Test
	public void recharge_unpaidThenNotified_recordAndBalanceShow() throws Exception {
		signedIn("1");
		HomeActivity home = start(HomeActivity.class, new Intent());
		Activity user = tab(home, "我的");
		waitText(user, "酷币：0");
		click(user, R.id.rl_recharge);
		RechargeRecordActivity records = next(RechargeRecordActivity.class);
		waitText(records, "酷币：0");
		clickText(records, "充值");
		RechargeActivity recharge = next(RechargeActivity.class);
		click(recharge, R.id.bt_recharge);
		// Both the empty amount and 0 are rejected with the same toast.
		waitToast("请输入正确的充值金额");
		type(recharge, R.id.et_amount, "0");
		click(recharge, R.id.bt_recharge);
		waitToast("请输入正确的充值金额");
		type(recharge, R.id.et_amount, "5");
		click(recharge, R.id.bt_recharge);
		AiBeiChargeActivity pay = next(AiBeiChargeActivity.class);
		click(pay, R.id.llayout_alipay);
		// The payment screen reports it as not completed, so the test then notifies the backend
		// directly for the order.
		waitToast("支付未完成");
		assertTrue(server.notifyPaid(server.lastOrderNo));
		// Freshly started screens must show the new balance of 5 and a recharge record of 5.
		RechargeRecordActivity after = start(RechargeRecordActivity.class, new Intent());
		waitText(after, "酷币：5");
		waitText(after, "充值金额：5");
		waitText(tab(start(HomeActivity.class, new Intent()), "我的"), "酷币：5");
	}
}
