/*
 * Exercises the competition flow under Robolectric against the server's store. It covers browsing
 * the competition list and detail, signing up for a group or buying a ticket, paying, and managing
 * those orders in the user's sign-up and ticket lists. Forms are opened through their static start
 * methods from a bare host activity, filled with fillApply, pick and type, and submitted; signUp
 * and buy wrap these steps. Results are checked both on screen and in the store tables
 * compApplies, compBuys, compOrders and compPrepays, which some tests edit directly to put an
 * order into a given status. Lists load after a delay and requests finish off the main thread, so
 * settle, row and waitFor run before rows are read.
 */
package com.selletra.jksx.competition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.ApplyActivity;
import com.selletra.jksx.activity.BuyTicketActivity;
import com.selletra.jksx.activity.CompetitionActivity;
import com.selletra.jksx.activity.CompetitionDetailActivity;
import com.selletra.jksx.activity.PaymentActivity;
import com.selletra.jksx.activity.SignUpActivity;
import com.selletra.jksx.activity.TicketActivity;
import com.selletra.jksx.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompetitionTest extends AppTest {

    /**
     * Title of the seeded competition with id comp1, used by every form and list check.
     */
    private static final String MARATHON = "滨江城市马拉松";

    /**
     * Seeds a user and marks it logged in through the preferences the screens read; stored
     * sign-ups and tickets are tied to this user id.
     */
    private void logIn() {
        Map<String, Object> user = addUser("13800000011", "secret");
        prefs().putString("user_id", (String) user.get("user_id"));
        prefs().putBoolean("login_success", true);
    }

    /** Lets the screens' delayed work run (their lists load 500 ms after they open or change). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if a tap started a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the forms are started from, as the competition's detail screen starts them. */
    private static Activity host() {
        // A bare activity records the intent the start methods launch, so the test can build the
        // real form from it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a picker row and picks an entry, once the screen has its entries (they may come from the server). */
    private static void pick(Activity activity, int rowId, int index) {
        // Picker entries can arrive from the server after the screen opens. Each attempt clears
        // the recorded dialogs, taps the row again and retries until the latest dialog lists more
        // than index entries (for index 2, at least 3).
        waitFor(() -> {
            ShadowAlertDialog.reset();
            tap(activity, rowId);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && shadowOf(dialog).getItems().length > index;
        });
        // Picks from the dialog opened by the last, successful attempt.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Taps the view showing the text inside the latest dialog. */
    private static void tapInDialog(String label) {
        // Runs pending work first so the dialog the last tap opened is shown and has its views.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        view.performClick();
    }

    /**
     * Depth-first search: a TextView whose text equals label is returned before its children are
     * searched, otherwise ViewGroup children are searched in order and the first hit wins. It
     * returns null when nothing matches, which makes tapInDialog throw.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain view, so no
        // cast is tried on it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void fillApply(ApplyActivity apply, String phone, String idCard) {
        type(apply, R.id.et_name, "张三");
        type(apply, R.id.et_sfz, idCard);
        // The birthday row opens a date dialog, confirmed with 确定 to keep its preset date.
        tap(apply, R.id.rl_birthday);
        tapInDialog("确定");
        pick(apply, R.id.rl_blood, 1);
        // Clothing entry 2 is what the sign-up list later shows as L号.
        pick(apply, R.id.rl_clothing, 2);
        type(apply, R.id.et_phone, phone);
        type(apply, R.id.et_mail, "zhangsan@example.com");
        type(apply, R.id.et_address, "雁塔区长安路1号");
        type(apply, R.id.et_linkman, "李四");
        type(apply, R.id.et_linkmanPhone, "13900000000");
    }

    /** Signs up for the marathon's group at index (0: 全程马拉松, 120 yuan; 1: 迷你跑, free) and answers the form. */
    private ApplyActivity signUp(int group, String phone, String idCard) {
        Activity host = host();
        ApplyActivity.start(host, "comp1", MARATHON, "comp/marathon.jpg");
        ApplyActivity apply = open(ApplyActivity.class, shadowOf(host).getNextStartedActivity());
        pick(apply, R.id.rl_selectGame, group);
        fillApply(apply, phone, idCard);
        // Submits; callers wait for the outcome, since the request finishes off the main thread.
        tap(apply, R.id.tv_apply);
        return apply;
    }

    /** Buys the marathon's ticket at index (0: 终点看台票, 30 yuan; 1: 沿途观赛证, free) and answers the form. */
    private TicketActivity buy(int kind, String phone, String idCard) {
        Activity host = host();
        TicketActivity.start(host, "comp1", MARATHON, "comp/marathon.jpg");
        TicketActivity ticket = open(TicketActivity.class, shadowOf(host).getNextStartedActivity());
        pick(ticket, R.id.rl_selectGame, kind);
        type(ticket, R.id.et_name, "王五");
        type(ticket, R.id.et_phone, phone);
        type(ticket, R.id.et_sfz, idCard);
        tap(ticket, R.id.tv_ticket);
        return ticket;
    }

    /** Waits for the list to show count rows and answers row i, built as the list builds it. */
    private static View row(Activity screen, int listId, int count, int i) {
        ListView list = screen.findViewById(listId);
        // Waits on the adapter's count, which changes as soon as the screen replaces its data.
        waitFor(() -> list.getAdapter().getCount() == count);
        // With no recycled view, getView builds a fresh row from the adapter's data rather than
        // returning the drawn row, so callers call row again to see updated state.
        return list.getAdapter().getView(i, null, list);
    }

    /** Pays on the payment screen: WeChat is not there, so the screen ends and the order stays unpaid. */
    private void payAndEndUnpaid(Intent toPay, String orderId) {
        PaymentActivity pay = open(PaymentActivity.class, toPay);
        // Tapping pay first records one prepay row for the order, which the checks below count,
        // before the screen finishes.
        tap(pay, R.id.tv_pay);
        waitFor(pay::isFinishing);
        assertEquals("未安装微信，订单未支付", toast());
        assertEquals(1, server.store.where("compPrepays", "orderId", orderId).size());
        assertEquals("wait_pay", server.store.find("compOrders", "orderId", orderId).get("orderStatus"));
    }

    @Test
    public void browseCompetitionsAndOpenOne() {
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        // The list loads 500 ms after opening, so a second passes before rows are read.
        settle();
        View first = row(list, R.id.lv_competition_data, 3, 0);
        assertEquals(MARATHON, text(first, R.id.competition_title));
        assertEquals("2025-10-18 至 2025-10-18", text(first, R.id.competition_time));
        // No one has signed up in the seeded data, hence a count of 0.
        assertEquals("报名人数 : 0", text(first, R.id.competition_count));

        first.findViewById(R.id.ll_competition).performClick();
        CompetitionDetailActivity detail = open(CompetitionDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(MARATHON, text(detail.getWindow().getDecorView(), R.id.cd_title));
        assertEquals("主办方 : 市体育局", text(detail.getWindow().getDecorView(), R.id.cd_sponsor));
        // The marathon sells tickets, so its ticket button row is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_button1).getVisibility());
        tap(detail, R.id.ll_button);
        Intent toApply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ApplyActivity.class.getName(), toApply.getComponent().getClassName());
        // The sign-up button passes the competition's id, comp1, to the form.
        assertEquals("comp1", toApply.getStringExtra("id"));
    }

    @Test
    public void detailFollowsTheCompetitionsFlagsAndLink() {
        CompetitionActivity list = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        settle();
        row(list, R.id.lv_competition_data, 3, 1).findViewById(R.id.ll_competition).performClick();
        CompetitionDetailActivity noTickets = open(CompetitionDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The second competition sells no tickets: its ticket button is hidden while sign-up
        // stays.
        assertEquals(View.GONE, noTickets.findViewById(R.id.ll_button1).getVisibility());
        assertEquals(View.VISIBLE, noTickets.findViewById(R.id.ll_button).getVisibility());

        row(list, R.id.lv_competition_data, 3, 2).findViewById(R.id.ll_competition).performClick();
        CompetitionDetailActivity linked = open(CompetitionDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The third competition's ticket button opens its own link in WebActivity, titled 赛事购票,
        // instead of the ticket form.
        tap(linked, R.id.ll_button1);
        Intent toWeb = shadowOf(linked).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), toWeb.getComponent().getClassName());
        assertEquals("赛事购票", toWeb.getStringExtra("title"));
        assertEquals("https://www.example.com/cycling", toWeb.getStringExtra("url"));
    }

    @Test
    public void signUpRefusesAnEmptyFieldThenAFreeGroupSucceedsAndAPaidOneEndsUnpaid() {
        logIn();
        Activity host = host();
        ApplyActivity.start(host, "comp1", MARATHON, "comp/marathon.jpg");
        ApplyActivity empty = open(ApplyActivity.class, shadowOf(host).getNextStartedActivity());
        // An empty form is refused at its first check, the group choice, and nothing is stored.
        tap(empty, R.id.tv_apply);
        assertEquals("请选择比赛项目", toast());
        pick(empty, R.id.rl_selectGame, 1);
        fillApply(empty, "13800000011", "61010319900101001X");
        // Every field but the email is filled, so the refusal names the email and no sign-up is
        // stored.
        type(empty, R.id.et_mail, "");
        tap(empty, R.id.tv_apply);
        assertEquals("请填写电子邮箱", toast());
        assertTrue(server.store.table("compApplies").isEmpty());

        // Group 1 is free, so the form finishes with 报名成功 and opens the user's sign-up list
        // instead of payment.
        ApplyActivity free = signUp(1, "13800000011", "61010319900101001X");
        waitFor(free::isFinishing);
        assertEquals("报名成功", toast());
        SignUpActivity mine = open(SignUpActivity.class, shadowOf(free).getNextStartedActivity());
        settle();
        View signUp = row(mine, R.id.lv_comp_orders, 1, 0);
        // The row joins the competition title and the picked group, set off by two spaces and
        // parentheses.
        assertEquals(MARATHON + "  (迷你跑)", text(signUp, R.id.apply_competition));
        assertEquals("张三", text(signUp, R.id.apply_name));
        assertEquals("L号", text(signUp, R.id.apply_number));

        // A different phone and ID card are used, since the same pair is refused a second sign-up.
        ApplyActivity paid = signUp(0, "13800000012", "610103199002020022");
        waitFor(paid::isFinishing);
        Intent toPay = shadowOf(paid).getNextStartedActivity();
        Map<String, Object> stored = server.store.find("compApplies", "applyPhone", "13800000012");
        // The payment intent carries the stored applyId as id, the group's fee 120.0 as money, and
        // the group name.
        assertEquals(stored.get("applyId"), toPay.getStringExtra("id"));
        assertEquals(120.0, toPay.getDoubleExtra("money", 0), 0);
        assertEquals("全程马拉松", toPay.getStringExtra("name"));
        payAndEndUnpaid(toPay, (String) stored.get("orderId"));
    }

    @Test
    public void buyATicketStoresTheOrderAndThePaymentEndsUnpaid() {
        logIn();
        TicketActivity ticket = buy(0, "13800000011", "61010319900101001X");
        waitFor(ticket::isFinishing);
        Intent toPay = shadowOf(ticket).getNextStartedActivity();
        Map<String, Object> stored = server.store.find("compBuys", "buyerPhone", "13800000011");
        assertEquals("王五", stored.get("buyerName"));
        assertEquals("终点看台票", stored.get("ticketName"));
        // The stored ticket is tied to the logged-in user's id from the preferences.
        assertEquals(prefs().getString("user_id"), stored.get("userId"));
        assertEquals(stored.get("id"), toPay.getStringExtra("id"));
        // Ticket kind 0 costs 30, passed on to payment as 30.0.
        assertEquals(30.0, toPay.getDoubleExtra("money", 0), 0);
        payAndEndUnpaid(toPay, (String) stored.get("orderId"));
    }

    /** On my sign-ups or my tickets: the unpaid row can be paid or cancelled, then deleted, and the list empties. */
    private void cancelThenDelete(Activity mine, int listId, int payId, int cancelId, int deleteId, int stateId,
                                  String empty) {
        settle();
        // The list holds exactly one row: the unpaid order the test created.
        View unpaid = row(mine, listId, 1, 0);
        assertEquals(View.VISIBLE, unpaid.findViewById(cancelId).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(deleteId).getVisibility());
        // Paying from the row starts PaymentActivity; the test only checks the intent and stays on
        // the list.
        unpaid.findViewById(payId).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // Cancel asks for confirmation in a support-library AlertDialog; its positive button sends
        // the cancel.
        unpaid.findViewById(cancelId).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "订单已取消".equals(toast()));
        settle();
        // The row is rebuilt on each poll because the list reloads after the cancel, and 已取消
        // appears only once the new data arrives.
        waitFor(() -> "已取消".equals(text(row(mine, listId, 1, 0), stateId)));
        View cancelled = row(mine, listId, 1, 0);
        // A cancelled order no longer offers cancel; its delete button is used next.
        assertEquals(View.GONE, cancelled.findViewById(cancelId).getVisibility());
        cancelled.findViewById(deleteId).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        settle();
        // After the delete the list empties and its overlay shows the empty text passed in.
        waitFor(() -> empty.equals(text(mine.getWindow().getDecorView(), R.id.tv_bg)));
        assertEquals(0, ((ListView) mine.findViewById(listId)).getAdapter().getCount());
    }

    @Test
    public void mySignUpsAndMyTicketsCancelAnUnpaidOneThenDeleteIt() {
        logIn();
        // One paid-group sign-up and one paid ticket, both left unpaid, give each list a single
        // cancellable row.
        waitFor(signUp(0, "13800000011", "61010319900101001X")::isFinishing);
        waitFor(buy(0, "13800000011", "61010319900101001X")::isFinishing);

        CompetitionActivity competitions = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        // The top bar's right button opens a menu dialog whose entries lead to the sign-up and
        // ticket lists.
        tap(competitions, R.id.ib_right_top_bar);
        tapInDialog("报名信息");
        SignUpActivity signUps = open(SignUpActivity.class, shadowOf(competitions).getNextStartedActivity());
        cancelThenDelete(signUps, R.id.lv_comp_orders, R.id.apply_ok, R.id.apply_check, R.id.apply_delete, R.id.apply_data, "暂无报名信息");
        // Deleting from the list removes the sign-up from the server store as well as from the
        // screen.
        assertTrue(server.store.table("compApplies").isEmpty());

        tap(competitions, R.id.ib_right_top_bar);
        tapInDialog("购票信息");
        BuyTicketActivity tickets = open(BuyTicketActivity.class, shadowOf(competitions).getNextStartedActivity());
        cancelThenDelete(tickets, R.id.lv_comp_orders, R.id.buyTicket_ok, R.id.buyTicket_check, R.id.buyTicket_delete,
                R.id.buyTicket_data, "暂无购票信息");
        assertTrue(server.store.table("compBuys").isEmpty());
    }

    @Test
    public void theSamePhoneAndIdCannotSignUpOrBuyTwiceAndAFreeTicketNeedsNoPayment() {
        logIn();
        waitFor(signUp(1, "13800000011", "61010319900101001X")::isFinishing);
        // Same phone and ID card as the free sign-up, now with the paid group: the server refuses
        // it, the form stays open and only one sign-up is stored.
        ApplyActivity again = signUp(0, "13800000011", "61010319900101001X");
        waitFor(() -> "此用户手机号和身份证已存在报名信息".equals(toast()));
        assertTrue(!again.isFinishing());
        assertEquals(1, server.store.table("compApplies").size());

        // A free ticket for the same person is still accepted, since tickets are checked apart
        // from sign-ups.
        TicketActivity free = buy(1, "13800000011", "61010319900101001X");
        waitFor(free::isFinishing);
        assertEquals("购票成功", toast());
        assertEquals(BuyTicketActivity.class.getName(),
                shadowOf(free).getNextStartedActivity().getComponent().getClassName());
        // A free ticket creates no order, so no orderId is stored.
        assertEquals(null, server.store.find("compBuys", "buyerPhone", "13800000011").get("orderId"));
        // A second ticket, even of another kind, is refused for the same phone and ID card.
        TicketActivity twice = buy(0, "13800000011", "61010319900101001X");
        waitFor(() -> "此用户手机号和身份证已存在购票信息".equals(toast()));
        assertTrue(!twice.isFinishing());
    }

    @Test
    public void aCancelledOrderCannotBePaid() {
        logIn();
        ApplyActivity paid = signUp(0, "13800000011", "61010319900101001X");
        waitFor(paid::isFinishing);
        Intent toPay = shadowOf(paid).getNextStartedActivity();
        // The order is marked cancelled directly in the store after the form finished, so the
        // payment screen meets an already cancelled order.
        List<Map<String, Object>> orders = server.store.table("compOrders");
        orders.get(0).put("orderStatus", "cancel");
        PaymentActivity pay = open(PaymentActivity.class, toPay);
        tap(pay, R.id.tv_pay);
        waitFor(() -> "订单已取消".equals(toast()));
        assertTrue(!pay.isFinishing());
        // Paying a cancelled order stops with a toast, keeps the screen open and records no
        // prepay.
        assertTrue(server.store.table("compPrepays").isEmpty());
    }

    @Test
    public void aRefusedRefreshOfTheCompetitionsShowsTheOverlayAndNoRows() {
        CompetitionActivity competitions = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        settle();
        ListView list = competitions.findViewById(R.id.lv_competition_data);
        // getChildCount counts rows laid out in the ListView rather than the adapter's rows, so
        // this waits until the three rows are drawn.
        waitFor(() -> list.getChildCount() == 3);
        // From here the competition page endpoint answers with result 0, which the screen reports
        // as a network timeout.
        server.on("compPage.jhtml", request -> Map.of("result", 0, "message", "系统繁忙"));
        PullToRefreshScrollView scroll = competitions.findViewById(R.id.scrollView_competition_data);
        scroll.setRefreshing();
        // The refresh ends even on a refused answer; settle then lets the delayed list update run.
        waitFor(() -> !scroll.isRefreshing());
        settle();
        assertEquals("网络连接超时，请检查网络", text(competitions.getWindow().getDecorView(), R.id.tv_bg));
        // The rows drawn by the earlier load are gone.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aRowReusedForAnotherOrderShowsThatOrdersStatus() {
        logIn();
        waitFor(signUp(0, "13800000011", "61010319900101001X")::isFinishing);
        waitFor(signUp(0, "13800000012", "610103199002020022")::isFinishing);
        waitFor(buy(0, "13800000011", "61010319900101001X")::isFinishing);
        waitFor(buy(0, "13800000012", "610103199002020022")::isFinishing);
        // The first of each paid, the second cancelled: the lists show the cancelled one first.
        for (String table : new String[]{"compApplies", "compBuys"}) {
            List<Map<String, Object>> rows = server.store.table(table);
            // Each row's order is found by its orderId, so the first person's sign-up and ticket
            // become paid and the second person's cancelled.
            server.store.find("compOrders", "orderId", rows.get(0).get("orderId")).put("orderStatus", "success");
            server.store.find("compOrders", "orderId", rows.get(1).get("orderId")).put("orderStatus", "cancel");
        }
        // Both lists are opened fresh so they load the edited statuses.
        Activity[] mine = {Robolectric.buildActivity(SignUpActivity.class).setup().get(),
                Robolectric.buildActivity(BuyTicketActivity.class).setup().get()};
        int[] labels = {R.id.apply_data, R.id.buyTicket_data};
        settle();
        for (int i = 0; i < 2; i++) {
            View cancelled = row(mine[i], R.id.lv_comp_orders, 2, 0);
            assertEquals("已取消", text(cancelled, labels[i]));
            ListView list = mine[i].findViewById(R.id.lv_comp_orders);
            // Passing the cancelled row as the recycled view checks that building row 1 into it
            // replaces 已取消 with that order's 已付款.
            assertEquals("已付款", text(list.getAdapter().getView(1, cancelled, list), labels[i]));
        }
    }
}
