/*
 * Robolectric tests of the shopping screens against the local shop server. They cover the paged
 * order list and its refresh, order details, payment outcomes, RSA order signing, the cart's
 * selection, totals and deletion, and placing an order from the cart. Screens are opened as the
 * seed user and driven by clicks on views found by id, or by the product-id tag on cart rows.
 * Several tests change server state, such as deleting cart items or adding order 13, and read it
 * back with cartIds and serverOrder.
 */
package cn.briberia.qishi_lezhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briberia.base.alipay.Result;
import cn.briberia.common.pulltorefresh.library.PullToRefreshBase;
import cn.briberia.qishi_lezhuang.Index.OrderFragment;
import cn.briberia.qishi_lezhuang.car.CarActivity;
import cn.briberia.qishi_lezhuang.order.OrderDetailActivity;
import cn.briberia.qishi_lezhuang.order.OrderView;
import cn.briberia.qishi_lezhuang.order.PreOrderActivity;

import com.alipay.sdk.app.PayTask;

import java.net.URL;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends ShopTestSupport {

    @Test
    public void ordersListPagesAndRefreshes() throws Exception {
        Activity index = openOrders();
        GridView grid = grid(index);
        // Page 1 holds 10 orders, and the first row shows the first order of the server's page 1.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("   订单编号：" + serverOrder(1, 0).getString("orderNo"), text(grid.getChildAt(0), R.id.order_no));
        grid.setSelection(9);
        waitUntil(() -> grid.getLastVisiblePosition() == 9);
        // Pulling up at row 9, the last one loaded, fetches page 2. That adds the 2 remaining
        // orders (10 + 2 = 12) and shows the all-loaded toast.
        pull(index.findViewById(R.id.pull_refresh_grid), false);
        assertEquals("全部加载完成!", waitForToast());
        assertEquals(12, grid.getAdapter().getCount());
        grid.setSelection(0);
        waitUntil(() -> grid.getFirstVisiblePosition() == 0);
        pull(index.findViewById(R.id.pull_refresh_grid), true);
        assertEquals("刷新成功!", waitForToast());
        // A refresh reloads page 1 only, so the count drops from 12 back to 10.
        waitUntil(() -> grid.getAdapter().getCount() == 10);
    }

    @Test
    public void ordersArrivingAfterTheScreenIsLeftAreDropped() throws Exception {
        loginAsSeedUser();
        // 服务器答复前离开页面：答复迟到
        synchronized (server) {
            Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("tabid", 2))
                    .setup().pause().stop().destroy();
        }
        Thread.sleep(1000);
        // Nothing is asserted; the test fails only if handling the late reply throws.
        waitUntil(() -> true);
    }

    @Test
    public void orderDetailShowsFieldsAndReloadsOnPull() throws Exception {
        Activity index = openOrders();
        grid(index).getChildAt(0).findViewById(R.id.order_detail).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        OrderView view = (OrderView) intent.getSerializableExtra("orderView");
        // The first row is order 12.
        assertEquals(12, view.getOrder().get("id"));
        // 列表里的副本比服务器旧：下拉后显示服务器的备注
        Map stale = new HashMap(view.getOrder());
        stale.put("remark", "旧备注");
        view.setOrder(stale);
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitUntil(() -> detail.findViewById(R.id.order_no) != null);
        assertEquals("    订单编号：" + stale.get("orderNo"), text(detail, R.id.order_no));
        assertEquals("    金额：￥130.0", text(detail, R.id.order_price));
        assertEquals("    备       注：旧备注", text(detail, R.id.order_remarks));
        pull(detail.findViewById(R.id.pull_refresh_grid), true);
        assertEquals("刷新成功!", waitForToast());
        // After the pull the remark comes from the server again, so the refresh reloads the order
        // instead of reusing the Intent's copy.
        waitUntil(() -> text(detail, R.id.order_remarks).equals("    备       注：请工作日送货"));
    }

    @Test
    public void payingShowsBillingAnswerOrMissingAccount() throws Exception {
        Activity index = openOrders();
        GridView grid = grid(index);
        grid.getChildAt(0).findViewById(R.id.order_pay).performClick();
        // With PayTask's default result status, the first payment fails and no screen is started.
        assertEquals("支付失败", waitForToast());
        assertNull(shadowOf(index).getNextStartedActivity());

        // With status 9000 the same click counts as a paid order.
        PayTask.setResultStatus("9000");
        grid.getChildAt(0).findViewById(R.id.order_pay).performClick();
        assertEquals("支付成功", waitForToast());
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // After success the app returns to the index screen on tab 2, the order list.
        assertEquals(2, next.getIntExtra("tabid", -1));

        grid.getChildAt(1).findViewById(R.id.order_detail).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitUntil(() -> detail.findViewById(R.id.order_pay) != null);
        detail.findViewById(R.id.order_pay).performClick();
        // Paying the second order from its detail screen shows this alert, not a toast.
        assertEquals("商家支付功能尚未开启，请联系商家", waitForAlert());
    }

    @Test
    public void signedOrderInfoVerifiesAndAlipayAnswersParse() throws Exception {
        JSONObject account = get("/shop/payAccount/1");
        OrderFragment fragment = new OrderFragment();
        // Builds the order string with the seller fields the server returns for shop 1, and signs
        // it with that shop's pidKey.
        String info = fragment.getOrderInfo("实木地板 ", "实木地板 ", "130.0", "PAY1",
                account.getString("pid"), account.getString("sellerAccount"));
        String sign = fragment.sign(info, account.getString("pidKey"));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(server.publicKey("1"));
        verifier.update(info.getBytes("UTF-8"));
        // The signature verifies with SHA1withRSA against shop 1's public key, and fails once a
        // single space is appended to the data.
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        verifier.update((info + " ").getBytes("UTF-8"));
        assertFalse(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));

        // Result finds resultStatus wherever it appears among the braced fields.
        assertEquals("9000", new Result("resultStatus={9000};memo={};result={}").resultStatus);
        assertEquals("8000", new Result("memo={处理中};result={success=\"true\"};resultStatus={8000}").resultStatus);
    }

    @Test
    public void cartDeletesSelectedItem() throws Exception {
        Activity car = openCart();
        assertTrue(texts(car.getWindow().getDecorView()).containsAll(
                Arrays.asList("乐装旗舰店", "实木地板", "防水涂料", "装修建材店", "抛光瓷砖")));
        // Cart rows are found by product-id tag; the deletion below shows that 101 is the 实木地板
        // row.
        row(car, "101").findViewById(R.id.prodcut_check_box).performClick();
        car.findViewById(R.id.del_selected_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除商品不可恢复，确定要删除吗？", shadowOf(dialog).getMessage().toString());
        // Confirming deletes the selected product on the server, which leaves 102 and 103.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the list is rebuilt: 102 is still present and 101's product name is gone.
        waitUntil(() -> row(car, "102") != null && !texts(car.getWindow().getDecorView()).contains("实木地板"));
        assertEquals("[102, 103]", cartIds());
    }

    @Test
    public void cartTotalsSelectAllAndCountBounds() throws Exception {
        Activity car = openCart();
        View r101 = row(car, "101"), r102 = row(car, "102");
        r101.findViewById(R.id.prodcut_check_box).performClick();
        // Selecting 101 at count 1 gives 1件 and ￥25.0.
        assertTotals(car, "1件", "￥25.0");
        // Reducing at count 1 keeps the count at 1, its lower bound.
        r101.findViewById(R.id.product_reduce).performClick();
        assertEquals("1", text(r101, R.id.porduct_count));
        r101.findViewById(R.id.product_add).performClick();
        assertEquals("2", text(r101, R.id.porduct_count));
        assertEquals("￥50", text(r101, R.id.prodcut_count_price));
        // Adding makes the count 2 and the line ￥50; the totals follow because 101 is selected.
        assertTotals(car, "2件", "￥50.0");
        r102.findViewById(R.id.product_add).performClick();
        assertEquals("3", text(r102, R.id.porduct_count));
        // 102 is raised to 3 while unselected. Select-all then checks every row, and the totals
        // cover all rows: 7件 means 2 + 3 + 2 for 103, at ￥314.0.
        car.findViewById(R.id.all_select_btn).performClick();
        assertTrue(((CheckBox) r102.findViewById(R.id.prodcut_check_box)).isChecked());
        assertTrue(((CheckBox) row(car, "103").findViewById(R.id.prodcut_check_box)).isChecked());
        assertTotals(car, "7件", "￥314.0");
    }

    @Test
    public void recycledCartRowActsOnTheProductItShows() throws Exception {
        Activity car = openCart();
        View first = row(car, "101");
        while (!(first.getParent() instanceof GridView)) {
            first = (View) first.getParent();
        }
        GridView products = (GridView) first.getParent();
        // Rebinds 101's row view to adapter position 1, as a recycled view would be; clicking its
        // checkbox must select position 1's product.
        View recycled = products.getAdapter().getView(1, first, products);
        recycled.findViewById(R.id.prodcut_check_box).performClick();
        // The totals are those of position 1's product, 3件 and ￥240.0, not 101's 1件 and ￥25.0.
        assertTotals(car, "3件", "￥240.0");
    }

    @Test
    public void orderOfTwoShopsIsRefused() throws Exception {
        Activity car = openCart();
        row(car, "101").findViewById(R.id.prodcut_check_box).performClick();
        row(car, "103").findViewById(R.id.prodcut_check_box).performClick();
        car.findViewById(R.id.order_sumbit).performClick();
        // 101 and 103 belong to different shops, so submitting is refused and no screen is
        // started.
        assertEquals("一次下单只能选择同一店铺的商品", waitForAlert());
        assertNull(shadowOf(car).getNextStartedActivity());
    }

    @Test
    public void preOrderPicksAreaAndSubmits() throws Exception {
        Intent intent = preOrderIntent();
        assertEquals(PreOrderActivity.class.getName(), intent.getComponent().getClassName());
        // dealPrice is kept in cents: 26500 is shown as ￥265.0.
        assertEquals(26500, ((OrderView) intent.getSerializableExtra("orderView")).getOrder().get("dealPrice"));
        Activity pre = Robolectric.buildActivity(PreOrderActivity.class, intent).setup().get();
        waitUntil(() -> pre.findViewById(R.id.order_area) != null);
        assertEquals("    金额：￥265.0", text(pre, R.id.order_price));
        pre.findViewById(R.id.order_area).performClick();
        // Tapping the area field opens the city picker by giving it a non-zero height.
        assertTrue(pre.findViewById(R.id.citypicker).getLayoutParams().height > 0);
        choose(pre, R.id.province, "浙江省");
        choose(pre, R.id.city, "宁波市");
        choose(pre, R.id.district, "鄞州区");
        // Each choice loads the next list; the area text joins the three names with spaces.
        assertEquals("浙江省 宁波市 鄞州区", text(pre, R.id.order_area));
        fill(pre, "张三", "13912345678");
        ((TextView) pre.findViewById(R.id.order_address)).setText("中山路1号");
        ((TextView) pre.findViewById(R.id.order_remarks)).setText("周末送");
        pre.findViewById(R.id.order_submit).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("下单成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tabid", -1));
        JSONObject order = serverOrder(1, 0);
        // The new order 13 heads page 1 with state 0, the area joined with the street, and the
        // remark.
        assertEquals(13, order.getInt("id"));
        assertEquals(0, order.getInt("state"));
        assertEquals(26500, order.getInt("dealPrice"));
        assertEquals("浙江省 宁波市 鄞州区 中山路1号", order.getString("receiveAddress"));
        assertEquals("周末送", order.getString("remark"));
        // The ordered products 101 and 102 are removed from the cart, leaving 103.
        assertEquals("[103]", cartIds());
    }

    @Test
    public void preOrderChecksReceiver() throws Exception {
        Activity pre = Robolectric.buildActivity(PreOrderActivity.class, preOrderIntent()).setup().get();
        waitUntil(() -> pre.findViewById(R.id.order_submit) != null);
        fill(pre, "", "13912345678");
        pre.findViewById(R.id.order_submit).performClick();
        // The receiver name is checked first; after that, a 10-digit phone is refused.
        assertEquals("请输入收货人", waitForAlert());
        fill(pre, "张三", "1391234567");
        pre.findViewById(R.id.order_submit).performClick();
        assertEquals("请输入正确接收手机号", waitForAlert());
        // No order was created, so page 1 still starts with order 12.
        assertEquals(12, serverOrder(1, 0).getInt("id"));
    }

    private Activity openOrders() throws Exception {
        loginAsSeedUser();
        Intent intent = new Intent().putExtra("tabid", 2);
        Activity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
        // Waits for an adapter and at least two drawn rows, because the tests click rows 0 and 1.
        waitUntil(() -> index.findViewById(R.id.pull_refresh_grid) != null
                && grid(index).getAdapter() != null && grid(index).getChildCount() > 1);
        return index;
    }

    private Activity openCart() throws Exception {
        loginAsSeedUser();
        Activity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        // Rows from both shops being present means the cart has finished loading.
        waitUntil(() -> row(car, "101") != null && row(car, "103") != null);
        return car;
    }

    private Intent preOrderIntent() throws Exception {
        Activity car = openCart();
        row(car, "101").findViewById(R.id.prodcut_check_box).performClick();
        row(car, "102").findViewById(R.id.prodcut_check_box).performClick();
        car.findViewById(R.id.order_sumbit).performClick();
        // Returns the Intent for PreOrderActivity with 101 and 102, both from the same shop;
        // Robolectric does not start that activity here.
        return shadowOf(car).getNextStartedActivity();
    }

    private static GridView grid(Activity activity) {
        // The pull-to-refresh wrapper holds the actual GridView.
        return ((PullToRefreshBase<GridView>) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    private static View row(Activity car, String id) {
        // findViewWithTag searches the whole window for a product id and returns null while that
        // row is not shown.
        return car.getWindow().getDecorView().findViewWithTag(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertTotals(Activity car, String count, String price) {
        assertEquals(count, text(car, R.id.car_product_count));
        assertEquals(price, text(car, R.id.car_product_count_price));
    }

    private static void fill(Activity pre, String name, String phone) {
        ((TextView) pre.findViewById(R.id.order_revice_name)).setText(name);
        ((TextView) pre.findViewById(R.id.order_revice_phone)).setText(phone);
    }

    private void choose(Activity pre, int listId, String name) throws Exception {
        ListView list = (ListView) pre.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // A null view is passed; only the position and id reach the list's item click
                // listener.
                list.performItemClick(null, i, i);
                waitUntil(() -> true);
                return;
            }
        }
        // Fails with the name that the list does not contain.
        throw new AssertionError(name);
    }

    private static JSONObject get(String path) throws Exception {
        try (Scanner in = new Scanner(new URL("http://localhost:18080/mobile" + path).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response as a single token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Reads one row of user u1's order list page from the server.
     */
    private static JSONObject serverOrder(int page, int row) throws Exception {
        return get("/product/order/list/u1/" + page).getJSONObject("listRange").getJSONArray("data")
                .getJSONObject(row).getJSONObject("order");
    }

    private static String cartIds() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        JSONObject cart = get("/product/cars/u1").getJSONObject("carList");
        // carList maps each shop key to its array of items; ids are collected across shops in the
        // key order of the JSON object.
        for (Iterator<String> it = cart.keys(); it.hasNext(); ) {
            JSONArray items = cart.getJSONArray(it.next());
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getInt("id"));
            }
        }
        return ids.toString();
    }
}
