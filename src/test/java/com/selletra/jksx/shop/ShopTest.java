/*
 * Robolectric tests drive the shop screens against the test server. They cover browsing the shop
 * front, its categories and one category's goods, keyword search, and ordering from a goods page.
 * They also cover the order tabs with pay, cancel and confirm-receipt, the WeChat Pay order handed
 * to the pay screen, shipping addresses and invoice profiles. Each test logs in by writing the
 * user into the server store and the preferences, opens a screen, and waits with
 * waitWhileTimePasses for its asynchronous loads. Rows are read by binding them fresh through the
 * list adapter. Child screens started for a result are opened by hand, and their result is passed
 * back to the parent with receiveResult. Several tests replace an endpoint with server.on so it
 * refuses or answers nothing, or stop the server to fail the network.
 */
package com.selletra.jksx.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selletra.jksx.AppTest;
import com.selletra.jksx.R;
import com.selletra.jksx.activity.AddedActivity;
import com.selletra.jksx.activity.AddressChoose;
import com.selletra.jksx.activity.BuyAddress;
import com.selletra.jksx.activity.CommonActivity;
import com.selletra.jksx.activity.GoodsClassify;
import com.selletra.jksx.activity.GoodsPage;
import com.selletra.jksx.activity.InvoiceActivity;
import com.selletra.jksx.activity.OrderActivity;
import com.selletra.jksx.activity.OrderPayActivity;
import com.selletra.jksx.activity.ReceiptActivity;
import com.selletra.jksx.activity.ShoppingActivity;
import com.selletra.jksx.activity.ShoppingDetails;
import com.selletra.jksx.activity.ShoppingMyCart;
import com.selletra.jksx.activity.ShoppingSearchActivity;
import com.selletra.jksx.adapter.GoodsPageAdapter2;
import com.selletra.jksx.server.FitnessServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTest {

    /** The user the seeded orders (seed/orders.json) belong to. */
    private static final String BUYER = "900";

    /**
     * Only the latest toast is compared, so a matching toast that a later one replaced is never
     * seen.
     */
    private static void awaitToast(String text) {
        waitWhileTimePasses(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent awaitStarted(Activity activity, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        // Peeks so the wait does not consume the intent, then takes it and checks the target
        // class, so a wrong navigation fails with both names.
        waitWhileTimePasses(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the screen with a plain intent naming it and carrying no extras.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** A fresh view of a list's row, as the adapter binds it. */
    private static View row(AdapterView<?> list, int position) {
        // A null convertView forces a new inflation, so no recycled row can carry stale contents
        // into an assertion; the browse test passes a recycled row on purpose to check exactly
        // that.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The View overload reads inside a bound row or frame; the Activity one below searches the
     * whole screen.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    private static void click(Activity activity, int id) {
        // Goes through the inherited tap on the view rather than performClick.
        tap(activity.findViewById(id));
    }

    /** Presses OK on the confirmation the last row action asked for. */
    private static void confirm() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end of the shown-dialog list for the support AlertDialog, skipping
        // dialogs of other types; if there is none the test fails.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog) {
                ((AlertDialog) dialogs.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no confirmation shown");
    }

    /** Waits for the screen to start another for a result, and answers that request. */
    private static ShadowActivity.IntentForResult awaitStartedForResult(Activity activity, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        waitWhileTimePasses(() -> shadow.peekNextStartedActivityForResult() != null);
        // The returned pair keeps the started intent, which the test later passes to receiveResult
        // to answer this request.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Picks a province, a city or a county in the region chooser. */
    private static void pick(AddressChoose choose, String name) {
        ListView regions = choose.findViewById(R.id.lv_region);
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            // Items are compared with String.equals, so the adapter must offer the names as
            // strings. A click moves the chooser to the next level, and a name such as 北京市 can be
            // picked again at the city level.
            if (name.equals(regions.getAdapter().getItem(i))) {
                regions.performItemClick(row(regions, i), i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private void logIn(String userId) {
        // Adds the user only when missing, so a user from the seed or an earlier call is kept,
        // with a phone made from a fixed prefix plus the id.
        if (server.store.find("users", "user_id", userId) == null) {
            server.store.add("users", "user_id", userId, "phone", "139000" + userId, "password", "pw", "nick_name", "买家");
        }
        prefs().putString("user_id", userId);
        prefs().putString("nick_name", "买家");
        prefs().putBoolean("login_success", true);
    }

    private String logIn() {
        // Every test that uses this overload gets a user with the same fixed phone and its
        // server-made id.
        String userId = (String) addUser("13800000007", "pw").get("user_id");
        logIn(userId);
        return userId;
    }

    private Map<String, Object> order(String orderId) {
        // Returns the server's stored order, so status changes made through the screens show up
        // here.
        return server.store.find("orders", "orderId", orderId);
    }

    @Test
    public void browseTheShopItsCategoriesAndTheGoodsOfOne() {
        ShoppingActivity shop = open(ShoppingActivity.class);
        ListView sections = shop.findViewById(R.id.lv_shopping);
        // The shop front loads asynchronously; three category sections are expected.
        waitWhileTimePasses(() -> sections.getAdapter().getCount() == 3);
        View equipment = row(sections, 0);
        assertEquals("健身器材", text(equipment, R.id.shopping_title));
        assertEquals("可调节哑铃 20kg", text(equipment, R.id.good_desc_1));
        assertEquals("加厚防滑瑜伽垫", text(equipment, R.id.good_desc_3));
        // A row the list recycles for a category with fewer goods shows none of the earlier ones.
        assertEquals("", text(sections.getAdapter().getView(2, row(sections, 0), sections), R.id.good_desc_3));
        // The first photo of the first section opens that goods item's detail page with its id,
        // 101.
        equipment.findViewById(R.id.gooditem_photo_1).performClick();
        assertEquals("101", awaitStarted(shop, ShoppingDetails.class).getStringExtra("goodsId"));
        click(shop, R.id.good_list_shopping_cart);
        awaitStarted(shop, ShoppingMyCart.class);

        // The search_voice button opens the category page rather than the search screen.
        click(shop, R.id.search_voice);
        GoodsPage page = open(GoodsPage.class, awaitStarted(shop, GoodsPage.class));
        ListView types = page.findViewById(R.id.lv_goodsPage);
        waitWhileTimePasses(() -> types.getAdapter().getCount() == 3);
        View fitness = row(types, 0);
        assertEquals("健身器材", text(fitness, R.id.goods_title));
        // Each category row nests its own list of sub-categories; fitness has three.
        AdapterView<?> sons = fitness.findViewById(R.id.lv_goodsPage_child);
        assertEquals(3, sons.getAdapter().getCount());
        // The pictures-only variant of this list gives each row its own sub-categories.
        GoodsPageAdapter2 plain = new GoodsPageAdapter2(page, ReflectionHelpers.getField(page, "Goods"));
        View plainFitness = plain.getView(0, null, types);
        View plainClothes = plain.getView(1, null, types);
        assertEquals(3, ((AdapterView<?>) plainFitness.findViewById(R.id.lv_goodsPage_child)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) plainClothes.findViewById(R.id.lv_goodsPage_child)).getAdapter().getCount());
        // Sub-category 2 of fitness opens the goods list titled with its name.
        sons.performItemClick(row(sons, 2), 2, 2);
        Intent toYoga = awaitStarted(page, GoodsClassify.class);
        assertEquals("瑜伽用品", toYoga.getStringExtra("title"));

        GoodsClassify yoga = open(GoodsClassify.class, toYoga);
        ListView goods = yoga.findViewById(R.id.lv_goods_classify);
        waitWhileTimePasses(() -> goods.getAdapter().getCount() == 2);
        View mat = row(goods, 0);
        assertEquals("加厚防滑瑜伽垫", text(mat, R.id.tv_name_goods));
        // The price is printed from a number with one decimal and followed by a space, so 89 reads
        // ￥89.0元 with a trailing space.
        assertEquals("￥89.0元 ", text(mat, R.id.tv_price));
        assertEquals("120人付款    西安", text(mat, R.id.sale_num));
        mat.performClick();
        assertEquals("103", awaitStarted(yoga, ShoppingDetails.class).getStringExtra("goodsId"));

        // A refusal from the server ends the refresh and shows the blank page, as a failed request does.
        server.on("shopPage.jhtml", request -> Map.of("result", 0, "message", "系统繁忙"));
        PullToRefreshScrollView pull = yoga.findViewById(R.id.scrollView_goods_classify);
        // setRefreshing starts the pull-to-refresh load, which now hits the refusing endpoint.
        pull.setRefreshing();
        waitWhileTimePasses(() -> !pull.isRefreshing());
        assertEquals(View.VISIBLE, yoga.findViewById(R.id.fl_classify).getVisibility());
        // The override stays in place, so a shop front opened afterwards gets the refusal on its
        // first load and shows its blank frame.
        server.on("shopIndex.jhtml", request -> Map.of("result", 0, "message", "系统繁忙"));
        ShoppingActivity refused = open(ShoppingActivity.class);
        waitWhileTimePasses(() -> refused.findViewById(R.id.fl_shopping).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchGoodsByKeyword() {
        ShoppingSearchActivity search = open(ShoppingSearchActivity.class);
        type(search, R.id.sp_Edit, "瑜伽");
        click(search, R.id.sp_search);
        ListView found = search.findViewById(R.id.lv_sp_data);
        // The keyword matches two goods, and the second row is the elastic band.
        waitWhileTimePasses(() -> found.getAdapter().getCount() == 2);
        assertEquals("瑜伽弹力带", text(row(found, 1), R.id.tv_name_goods));

        type(search, R.id.sp_Edit, "网球");
        click(search, R.id.sp_search);
        // A search with no match shows the blank frame with the not-found text and clears the rows
        // the last search left.
        waitWhileTimePasses(() -> search.findViewById(R.id.fl_sp).getVisibility() == View.VISIBLE);
        assertEquals("未搜索到此商品", text(search.findViewById(R.id.fl_sp), R.id.tv_bg));
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(0, found.getCount());

        // An empty reply is shown as a failed search.
        server.on("shopKeywordPage.jhtml", request -> "");
        // The field still holds the last keyword, so only the reply changes.
        click(search, R.id.sp_search);
        waitWhileTimePasses(() -> "网络连接超时，请检查网络".equals(text(search.findViewById(R.id.fl_sp), R.id.tv_bg)));
    }

    @Test
    public void orderGoodsFromItsDetailAndSeeThemInTheCart() {
        String userId = logIn();
        ShoppingDetails details = open(ShoppingDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoppingDetails.class).putExtra("goodsId", "103"));
        // The order button is enabled only after the goods detail has loaded.
        waitWhileTimePasses(() -> details.findViewById(R.id.bt_to_order).isEnabled());
        assertEquals("加厚防滑瑜伽垫", text(details, R.id.tv_goods_name));
        assertEquals("￥89.0元", text(details, R.id.tv_goods_price));
        type(details, R.id.et_goods_amount, "2");
        click(details, R.id.bt_to_order);
        // The new order's id travels to the pay screen; the server saved it for this user as
        // wait_pay, and the order toast was shown.
        String orderId = awaitStarted(details, OrderPayActivity.class).getStringExtra("orderId");
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(userId, order(orderId).get("userId"));
        assertEquals("wait_pay", order(orderId).get("status"));

        ShoppingMyCart cart = open(ShoppingMyCart.class);
        ListView orders = cart.findViewById(R.id.lv_cart);
        waitWhileTimePasses(() -> orders.getAdapter().getCount() == 1);
        View ordered = row(orders, 0);
        // The cart total is the price times the amount, 89 × 2 = 178, shown with two decimals.
        assertEquals("￥178.00", text(ordered, R.id.trade_item_total));
        View line = row(ordered.findViewById(R.id.lv_waitPay_child), 0);
        assertEquals("加厚防滑瑜伽垫", text(line, R.id.trade_body_text));
        assertEquals("X 2", text(line, R.id.trade_body_num));
    }

    @Test
    public void orderingNeedsALogInAndAnAmount() {
        Intent toMat = new Intent(RuntimeEnvironment.getApplication(), ShoppingDetails.class).putExtra("goodsId", "103");
        ShoppingDetails anonymous = open(ShoppingDetails.class, toMat);
        waitWhileTimePasses(() -> anonymous.findViewById(R.id.bt_to_order).isEnabled());
        // Without the login preferences, ordering stops at the log-in toast.
        click(anonymous, R.id.bt_to_order);
        awaitToast("请先登录");

        logIn();
        ShoppingDetails details = open(ShoppingDetails.class, toMat);
        waitWhileTimePasses(() -> details.findViewById(R.id.bt_to_order).isEnabled());
        // An amount of 0 is refused before any request: no screen starts and no order in the whole
        // table is left wait_pay.
        type(details, R.id.et_goods_amount, "0");
        click(details, R.id.bt_to_order);
        awaitToast("购买数量有误");
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(server.store.table("orders").stream().noneMatch(o -> "wait_pay".equals(o.get("status"))));
    }

    @Test
    public void myOrdersByStatusCancelConfirmAndPay() throws Exception {
        logIn(BUYER);
        // The added unpaid order sits beside the buyer's two seeded orders, one shipped (801) and
        // one finished, so the all tab counts three.
        server.store.add("orders", "orderId", "1", "orderCode", "SP1", "userId", BUYER, "createDate",
                "2024-03-05T08:00:00", "orderMoney", "29.00", "status", "wait_pay", "goods", List.of(Map.of(
                        "goodsId", "104", "goodsName", "瑜伽弹力带", "picture", "", "price", "29.00", "amount", "1")));
        OrderActivity orders = open(OrderActivity.class);
        ListView all = orders.findViewById(R.id.lv_all_data);
        waitWhileTimePasses(() -> all.getAdapter().getCount() == 3);
        // The order number label is the code prefixed with a space.
        assertEquals(" SP1", text(row(all, 0), R.id.trade_item_sno));

        click(orders, R.id.tv_tab_payment);
        ListView unpaid = orders.findViewById(R.id.lv_waitPay_data);
        waitWhileTimePasses(() -> unpaid.getAdapter().getCount() == 1);
        // The pay action on the unpaid row asks for confirmation before opening the pay screen.
        row(unpaid, 0).findViewById(R.id.trade_item_ok_pay).performClick();
        confirm();
        OrderPayActivity pay = open(OrderPayActivity.class, awaitStarted(orders, OrderPayActivity.class));
        // The WeChat button is enabled once the pay screen has its order and pay parameters.
        waitWhileTimePasses(() -> pay.findViewById(R.id.bt_wx_pay).isEnabled());
        assertEquals("￥29.00", text(pay, R.id.tv_order_money));
        // The WeChat Pay order the screen was handed: the merchant's ids, signed as WeChat Pay signs.
        JSONObject payOrder = ReflectionHelpers.getField(pay, "payParams");
        assertEquals(FitnessServer.PAY_APP_ID, payOrder.getString("appId"));
        assertEquals(FitnessServer.PAY_PARTNER_ID, payOrder.getString("partnerId"));
        // The signed string lists the fields sorted by key: appid, noncestr, package, partnerid,
        // prepayid, timestamp, each as key=value joined by &, with &key= and the merchant key
        // appended.
        String fields = "appid=" + FitnessServer.PAY_APP_ID + "&noncestr=" + payOrder.getString("nonceStr")
                + "&package=Sign=WXPay&partnerid=" + FitnessServer.PAY_PARTNER_ID + "&prepayid="
                + payOrder.getString("prepayId") + "&timestamp=" + payOrder.getString("timeStamp") + "&key="
                + FitnessServer.PAY_KEY;
        // The MD5 digest is read as a positive BigInteger and printed as upper-case hex; %032X
        // keeps the leading zeros a short number would lose.
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(fields.getBytes(StandardCharsets.UTF_8)))), payOrder.getString("sign"));
        click(pay, R.id.bt_wx_pay);
        // No WeChat client is installed under Robolectric, so paying stops at a toast and the
        // order stays wait_pay.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("wait_pay", order("1").get("status"));

        // The trade_item_check_pay button cancels the order after confirmation; the unpaid list
        // then drops it and the cancelled tab shows it.
        row(unpaid, 0).findViewById(R.id.trade_item_check_pay).performClick();
        confirm();
        awaitToast("订单已取消");
        assertEquals(0, unpaid.getAdapter().getCount());
        click(orders, R.id.tv_tab_orderGoods);
        ListView cancelled = orders.findViewById(R.id.lv_cancel_data);
        waitWhileTimePasses(() -> cancelled.getAdapter().getCount() == 1);
        assertEquals(" SP1", text(row(cancelled, 0), R.id.trade_item_sno));

        click(orders, R.id.tv_tab_DeliverGoods);
        ListView shipped = orders.findViewById(R.id.lv_waitGoods_data);
        waitWhileTimePasses(() -> shipped.getAdapter().getCount() == 1);
        // Confirming receipt of shipped order 801 sets its server status to finish.
        row(shipped, 0).findViewById(R.id.trade_item_finish).performClick();
        confirm();
        awaitToast("确认收货成功");
        assertEquals("finish", order("801").get("status"));
        click(orders, R.id.tv_tab_takeGoods);
        ListView finished = orders.findViewById(R.id.lv_finish_data);
        // The finished tab still shows only its one order from its earlier load; it reaches two
        // only after the pull to refresh below.
        assertEquals(1, finished.getAdapter().getCount());
        // The finished tab was loaded beside the tab shown before: it shows the confirmed order once pulled down.
        ((PullToRefreshScrollView) orders.findViewById(R.id.scrollView_finish_data)).setRefreshing();
        waitWhileTimePasses(() -> finished.getAdapter().getCount() == 2);
        // Row 0 of the finished tab is now order 801.
        assertEquals(" SP20240301102000801", text(row(finished, 0), R.id.trade_item_sno));
    }

    @Test
    public void aCancelThatFailsOnTheNetworkKeepsTheOrder() {
        logIn(BUYER);
        server.store.add("orders", "orderId", "1", "orderCode", "SP1", "userId", BUYER, "createDate",
                "2024-03-05T08:00:00", "orderMoney", "29.00", "status", "wait_pay", "goods", List.of());
        OrderActivity orders = open(OrderActivity.class);
        click(orders, R.id.tv_tab_payment);
        ListView unpaid = orders.findViewById(R.id.lv_waitPay_data);
        waitWhileTimePasses(() -> unpaid.getAdapter().getCount() == 1);
        // The list is already loaded, so only the cancel request meets the stopped server.
        server.stop();
        row(unpaid, 0).findViewById(R.id.trade_item_check_pay).performClick();
        confirm();
        // A failed cancel shows the network toast, ending in !, and leaves the row in place.
        awaitToast("网络连接超时，请检查网络!");
        assertEquals(1, unpaid.getAdapter().getCount());
    }

    @Test
    public void eachOrderTabShowsARefusedRefreshAndNoOldRows() {
        logIn(BUYER);
        // One order each for the unpaid and cancelled tabs; the seeded orders fill the shipped and
        // finished tabs, so every tab has a row before its refresh.
        for (String status : new String[] {"wait_pay", "cancel"}) {
            server.store.add("orders", "orderId", status, "orderCode", "SP" + status, "userId", BUYER, "createDate",
                    "2024-03-05T08:00:00", "orderMoney", "29.00", "status", status, "goods", List.of());
        }
        // The server refuses the pages of one status only (null: all orders), so the tabs beside stay loaded.
        Map<String, FitnessServer.Api> apis = ReflectionHelpers.getField(server, "apis");
        FitnessServer.Api pages = apis.get("orderPage.jhtml");
        // A one-element array lets the lambda see the status changed in the loop. It starts as
        // none, which matches no status, so nothing is refused until a tab is set.
        String[] refused = {"none"};
        // Objects.equals also matches the all tab, whose refused status is null and whose request
        // has no status.
        server.on("orderPage.jhtml", request -> Objects.equals(refused[0], request.param("status"))
                ? Map.of("result", 0, "message", "系统繁忙") : pages.answer(request));
        OrderActivity orders = open(OrderActivity.class);
        // Each row holds the tab button, the status its pages are refused for, the list, its
        // pull-to-refresh view and its blank frame.
        Object[][] tabs = {{R.id.tv_tab_all, null, R.id.lv_all_data, R.id.scrollView_all_data, R.id.fl_all},
                {R.id.tv_tab_payment, "wait_pay", R.id.lv_waitPay_data, R.id.scrollView_waitPay_data, R.id.fl_waitPay},
                {R.id.tv_tab_DeliverGoods, "success", R.id.lv_waitGoods_data, R.id.scrollView_waitGoods_data,
                        R.id.fl_waitGoods},
                {R.id.tv_tab_takeGoods, "finish", R.id.lv_finish_data, R.id.scrollView_finish_data, R.id.fl_finish},
                {R.id.tv_tab_orderGoods, "cancel", R.id.lv_cancel_data, R.id.scrollView_cancel_data, R.id.fl_cancel}};
        for (Object[] tab : tabs) {
            click(orders, (Integer) tab[0]);
            ListView list = orders.findViewById((Integer) tab[2]);
            waitWhileTimePasses(() -> list.getCount() > 0);
            refused[0] = (String) tab[1];
            ((PullToRefreshScrollView) orders.findViewById((Integer) tab[3])).setRefreshing();
            // No old rows remain once the refresh has started; this is checked before waiting for
            // the refusal.
            assertEquals(0, list.getCount());
            View failed = orders.findViewById((Integer) tab[4]);
            // The refusal is shown in the tab's blank frame with the network-timeout text.
            waitWhileTimePasses(() -> failed.getVisibility() == View.VISIBLE
                    && "网络连接超时，请检查网络".equals(text(failed, R.id.tv_bg)));
        }
    }

    @Test
    public void onlyAnUnpaidOrderOfMineCanBePaid() {
        logIn(BUYER);
        // Order 801 belongs to the buyer but is not unpaid, so the pay screen says so and keeps
        // the WeChat button disabled.
        OrderPayActivity pay = open(OrderPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("orderId", "801"));
        awaitToast("该订单不是待付款订单");
        assertFalse(pay.findViewById(R.id.bt_wx_pay).isEnabled());

        // For another user the same order id is reported as not existing.
        logIn();
        open(OrderPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("orderId", "801"));
        awaitToast("订单不存在");
    }

    @Test
    public void shippingAddressesAddEditSetTheDefaultAndDelete() {
        String userId = logIn();
        ReceiptActivity addresses = open(ReceiptActivity.class);
        ListView list = addresses.findViewById(R.id.myset_address_listView1);
        // Adding an address starts the region chooser for a result, and picking a county starts
        // the form for a result.
        click(addresses, R.id.myset_address_linear);
        ShadowActivity.IntentForResult toAdd = awaitStartedForResult(addresses, AddressChoose.class);
        AddressChoose choose = open(AddressChoose.class, toAdd.intent);
        pick(choose, "陕西省");
        pick(choose, "西安市");
        pick(choose, "雁塔区");
        ShadowActivity.IntentForResult toForm = awaitStartedForResult(choose, BuyAddress.class);
        BuyAddress form = open(BuyAddress.class, toForm.intent);
        // The form shows the picked region with its three names joined by spaces.
        assertEquals("陕西省 西安市 雁塔区", text(form, R.id.my_set_buyaddress_sheng));
        type(form, R.id.my_set_buyaddress_jiequ, "科技路1号");
        type(form, R.id.my_set_buyaddress_name, "张三");
        click(form, R.id.my_set_buyaddress_address_btn);
        // A missing phone is refused with the complete-your-details toast.
        assertEquals("请完善个人资料", ShadowToast.getTextOfLatestToast());
        type(form, R.id.my_set_buyaddress_phone, "13800000008");
        click(form, R.id.my_set_buyaddress_address_btn);
        waitWhileTimePasses(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's OK is handed back to the chooser, which finishes; its result code is then
        // handed to the address list, which reloads.
        shadowOf(choose).receiveResult(toForm.intent, Activity.RESULT_OK, null);
        assertTrue(choose.isFinishing());
        shadowOf(addresses).receiveResult(toAdd.intent, shadowOf(choose).getResultCode(), null);
        waitWhileTimePasses(() -> list.getAdapter().getCount() == 1);
        assertEquals("张三", text(row(list, 0), R.id.myset_address_item_name));
        // The list row joins region and street with no spaces.
        assertEquals("陕西省西安市雁塔区科技路1号", text(row(list, 0), R.id.myset_address_item_provinces));
        assertEquals("设为默认", text(row(list, 0), R.id.checkbox_view));

        row(list, 0).performClick();
        ShadowActivity.IntentForResult toEdit = awaitStartedForResult(addresses, BuyAddress.class);
        BuyAddress edit = open(BuyAddress.class, toEdit.intent);
        assertEquals("张三", text(edit, R.id.my_set_buyaddress_name));
        click(edit, R.id.my_set_buyaddress_sheng_linear);
        ShadowActivity.IntentForResult toRegion = awaitStartedForResult(edit, AddressChoose.class);
        AddressChoose region = open(AddressChoose.class, toRegion.intent);
        // Beijing is picked twice because its province and city share the name.
        pick(region, "北京市");
        pick(region, "北京市");
        pick(region, "海淀区");
        // Unlike the add flow, this result carries data, the picked region the form then shows.
        shadowOf(edit).receiveResult(toRegion.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("北京市 北京市 海淀区", text(edit, R.id.my_set_buyaddress_sheng));
        type(edit, R.id.my_set_buyaddress_name, "李四");
        click(edit, R.id.my_set_buyaddress_address_btn);
        waitWhileTimePasses(edit::isFinishing);
        shadowOf(addresses).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        waitWhileTimePasses(() -> "李四".equals(text(row(list, 0), R.id.myset_address_item_name)));
        // A city equal to its province appears once, so the row reads 北京市海淀区科技路1号; the user still
        // has one address, so editing updated the record instead of adding one.
        assertEquals("北京市海淀区科技路1号", text(row(list, 0), R.id.myset_address_item_provinces));
        assertEquals(1, server.store.where("addresses", "userId", userId).size());

        // Tapping the row's checkbox makes the address the default without confirmation; the
        // server stores this as remark true.
        row(list, 0).findViewById(R.id.loading_checkbox).performClick();
        waitWhileTimePasses(() -> "默认地址".equals(text(row(list, 0), R.id.checkbox_view)));
        assertEquals(true, server.store.find("addresses", "userId", userId).get("remark"));

        // A long press asks for confirmation and then deletes the address on the server and from
        // the list.
        row(list, 0).performLongClick();
        confirm();
        waitWhileTimePasses(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.store.where("addresses", "userId", userId).isEmpty());
    }

    @Test
    public void anAddressBookHoldsAtMostTen() {
        String userId = logIn();
        // Ten addresses fill the book; the first is the default.
        for (int i = 0; i < 10; i++) {
            server.store.add("addresses", "addressId", "a" + i, "userId", userId, "contact", "张三", "mobile", "1",
                    "province", "陕西省", "city", "西安市", "county", "雁塔区", "address", "路" + i, "remark", i == 0);
        }
        ReceiptActivity addresses = open(ReceiptActivity.class);
        ListView list = addresses.findViewById(R.id.myset_address_listView1);
        waitWhileTimePasses(() -> list.getAdapter().getCount() == 10);
        // With ten addresses the add button only shows the limit toast and starts nothing.
        click(addresses, R.id.myset_address_linear);
        assertEquals("收货地址最多可创建10个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(addresses).getNextStartedActivity());

        // Deleted elsewhere: a refresh empties the list; a refresh that fails on the network ends and says so.
        server.store.table("addresses").clear();
        PullToRefreshScrollView pull = addresses.findViewById(R.id.scrollView_repairs_data);
        pull.setRefreshing();
        waitWhileTimePasses(() -> !pull.isRefreshing());
        assertEquals(0, list.getCount());
        server.stop();
        pull.setRefreshing();
        waitWhileTimePasses(() -> !pull.isRefreshing());
        // With the server stopped, the refresh still ends and shows the network toast.
        assertEquals("网络连接超时，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoiceProfilesAddEditSetTheDefaultAndDelete() {
        String userId = logIn();
        InvoiceActivity invoices = open(InvoiceActivity.class);
        ListView list = invoices.findViewById(R.id.lv_invoice_data);
        // With no invoice profiles the blank frame shows the no-invoice text.
        waitWhileTimePasses(() -> invoices.findViewById(R.id.fl_invoice).getVisibility() == View.VISIBLE);
        assertEquals("暂无发票信息", text(invoices, R.id.tv_bg));

        click(invoices, R.id.ll_common);
        ShadowActivity.IntentForResult toCommon = awaitStartedForResult(invoices, CommonActivity.class);
        CommonActivity common = open(CommonActivity.class, toCommon.intent);
        // An empty title is refused before anything is sent.
        click(common, R.id.buton_common);
        assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());
        type(common, R.id.et_common, "西安某某科技有限公司");
        common.findViewById(R.id.radioButton2).performClick();
        click(common, R.id.buton_common);
        waitWhileTimePasses(common::isFinishing);
        // The list reloads only when the child's result is handed back.
        shadowOf(invoices).receiveResult(toCommon.intent, Activity.RESULT_OK, null);
        waitWhileTimePasses(() -> list.getAdapter().getCount() == 1);

        click(invoices, R.id.ll_added);
        ShadowActivity.IntentForResult toAdded = awaitStartedForResult(invoices, AddedActivity.class);
        AddedActivity added = open(AddedActivity.class, toAdded.intent);
        type(added, R.id.et_DWname, "西安某某体育有限公司");
        type(added, R.id.et_content, "体育用品");
        type(added, R.id.et_mark, "91610000000000000X");
        type(added, R.id.et_address, "西安市雁塔区科技路1号");
        type(added, R.id.et_phone, "029-88888888");
        type(added, R.id.et_bank, "某某银行西安分行");
        click(added, R.id.buton_added);
        // Bank account is the field still missing once the others are filled.
        assertEquals("请输入银行账户", ShadowToast.getTextOfLatestToast());
        type(added, R.id.et_user, "6200000000000000");
        click(added, R.id.buton_added);
        waitWhileTimePasses(added::isFinishing);
        shadowOf(invoices).receiveResult(toAdded.intent, Activity.RESULT_OK, null);
        waitWhileTimePasses(() -> list.getAdapter().getCount() == 2);
        // The common invoice comes first and the VAT invoice second.
        assertEquals("普通发票", text(row(list, 0), R.id.invoice_type));
        assertEquals("西安某某体育有限公司", text(row(list, 1), R.id.invoice_name));
        assertEquals("增值税发票", text(row(list, 1), R.id.invoice_type));

        // Editing keeps a company title a company one, and the list shows the new title.
        row(list, 0).performClick();
        ShadowActivity.IntentForResult toEdit = awaitStartedForResult(invoices, CommonActivity.class);
        CommonActivity edit = open(CommonActivity.class, toEdit.intent);
        assertEquals("西安某某科技有限公司", text(edit, R.id.et_common));
        type(edit, R.id.et_common, "陕西某某科技有限公司");
        click(edit, R.id.buton_common);
        waitWhileTimePasses(edit::isFinishing);
        // The stored receipt is checked for the company kind after the title edit.
        Map<String, Object> normal = server.store.find("receipts", "receiptType", "normal");
        assertEquals("company", normal.get("receiptKind"));
        shadowOf(invoices).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        waitWhileTimePasses(() -> "陕西某某科技有限公司".equals(text(row(list, 0), R.id.invoice_name)));

        // Unlike the address default, making an invoice the default asks for confirmation, and the
        // server sets defaults to true.
        row(list, 1).findViewById(R.id.invoice_checkbox).performClick();
        confirm();
        waitWhileTimePasses(() -> "默认发票".equals(text(row(list, 1), R.id.checkbox_view)));
        assertEquals(true, server.store.find("receipts", "receiptType", "value_added_tax").get("defaults"));

        // Deleting the common invoice leaves the VAT one as the only row and the only record on
        // the server.
        row(list, 0).performLongClick();
        confirm();
        waitWhileTimePasses(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.store.where("receipts", "userId", userId).size());
        assertEquals("增值税发票", text(row(list, 0), R.id.invoice_type));

        // Deleted elsewhere: a refresh empties the list; a refused one says it failed.
        server.store.table("receipts").clear();
        PullToRefreshScrollView pull = invoices.findViewById(R.id.scrollView_invoice_data);
        pull.setRefreshing();
        waitWhileTimePasses(() -> invoices.findViewById(R.id.fl_invoice).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
        // A refusal shows the same network-timeout text as a failed request.
        server.on("receiptPage.jhtml", request -> Map.of("result", 0, "message", "系统繁忙"));
        pull.setRefreshing();
        waitWhileTimePasses(() -> "网络连接超时，请检查网络".equals(text(invoices, R.id.tv_bg)));
    }
}
