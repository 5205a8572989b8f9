/*
 * Robolectric tests of the account flows against the shop server on port 18080, held in the
 * inherited server field. They cover login, registration, password reset, the settings tab's login
 * gate, and how server refusals and outages appear. Each flow runs through the real fragments: the
 * tests type into fields, click buttons and wait for the latest alert, whose title and message
 * come back as "title/message". Tests that stop or replace the server start a ShopServer on the
 * same port again before they end.
 */
package cn.briberia.qishi_lezhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import cn.briberia.common.json.JSONParser;
import cn.briberia.common.pulltorefresh.library.PullToRefreshGridView;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.qishi_lezhuang.Index.SetFragment;
import cn.briberia.qishi_lezhuang.MianFragement.ForgetFragment;
import cn.briberia.qishi_lezhuang.MianFragement.ForgetPassResetFragment;
import cn.briberia.qishi_lezhuang.MianFragement.LoginFragment;
import cn.briberia.qishi_lezhuang.MianFragement.RegFragment;
import cn.briberia.qishi_lezhuang.MianFragement.RegUserFragment;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ShopTestSupport {

    /**
     * Login activity of the current test, replaced by openLogin; current() and the input helpers
     * act on its container.
     */
    private MainActivity main;

    @Test
    public void settingsTabNeedsLogin() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((TabHost) index.findViewById(R.id.tabhost)).setCurrentTab(2);
        assertEquals(MainActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        loginAsSeedUser();
        // After login, the tabid extra opens tab 2 directly, and the fragment tagged set must be a
        // SetFragment.
        IndexActivity set = Robolectric.buildActivity(IndexActivity.class,
                new Intent().putExtra("tabid", 2)).setup().get();
        waitUntil(() -> set.getSupportFragmentManager().findFragmentByTag("set") instanceof SetFragment);
        View view = set.getSupportFragmentManager().findFragmentByTag("set").getView();
        assertEquals("购物车", texts(view.findViewById(R.id.car_btn)).get(0));
        GridView grid = ((PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // The first order page holds 10 rows.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        // Loading the list must not redirect to login.
        assertNull(shadowOf(set).getNextStartedActivity());
        // Reads page 1 straight from the server so the first row can be matched by order number.
        InputStream in = new URL("http://localhost:18080/mobile/product/order/list/u1/1").openStream();
        Map first = (Map) ((List) ((Map) new JSONParser().StringToJSONObjectParser(
                new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("listRange")).get("data")).get(0);
        String orderNo = ((Map) first.get("order")).get("orderNo").toString();
        waitUntil(() -> grid.getChildCount() > 0);
        assertTrue(texts(grid.getChildAt(0)).contains("   订单编号：" + orderNo));
    }

    @Test
    public void loginSavesUserAndOpensIndex() throws Exception {
        openLogin();
        assertLogsIn("13800000000", "12345678", "u1");
    }

    @Test
    public void registerThenLogInWithNewAccount() throws Exception {
        openLogin();
        toSecondStep(R.id.button_reg, "13912345678");
        type(R.id.check_code_text, server.checkCodes.get("13912345678"));
        type(R.id.password_text, "newpass88");
        click(R.id.button_reg_submit);
        assertEquals("注册成功/请登录", alert());
        waitUntil(() -> current() instanceof LoginFragment);
        assertLogsIn("13912345678", "newpass88", "u2");
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        openLogin();
        toSecondStep(R.id.button_forget, "13800000000");
        type(R.id.check_code_text, server.checkCodes.get("13800000000"));
        type(R.id.password_text, "another99");
        click(R.id.button_forget_pass_reset);
        assertEquals("密码重置成功/请登录", alert());
        waitUntil(() -> current() instanceof LoginFragment);
        assertLogsIn("13800000000", "another99", "u1");
    }

    @Test
    public void loginChecksInOrder() throws Exception {
        openLogin();
        // Checks run in the order phone, password length, server. A 10-digit number fails on the
        // phone even with a 7-character password. The password 12345679 passes both local checks
        // and is refused only by the server.
        assertEquals("校验错误/手机号码有误", login("1380000000", "1234567"));
        assertEquals("校验错误/密码需要8-20位之间", login("13800000000", "1234567"));
        assertEquals("登录失败/手机号或者密码错误", login("13800000000", "12345679"));
        // None of these failures may start the index screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginFailuresShownAsAlert() throws Exception {
        openLogin();
        // 票据无效：校验回答失败
        Method userInfo = LoginFragment.class.getDeclaredMethod("getUserInfo", String.class);
        userInfo.setAccessible(true);
        userInfo.invoke(current(), main.getString(R.string.ps_base) + main.getString(R.string.user_validate) + "?ticket=ST-0");
        assertEquals("登录失败/手机号或者密码错误", alert());
        // 取得 TGT 之后服务器停掉：取票据失败；再登录：服务器不可达
        type(R.id.edit_text_phone, "13800000000");
        type(R.id.edit_text_password, "12345678");
        click(R.id.button_login);
        // 第一步拿到 Location 为止不让主线程处理消息，第二步这时还没开始
        long end = System.currentTimeMillis() + 10000;
        // The deadline makes the loop fail after ten seconds instead of hanging if the first
        // request never logs its Location header.
        while (ShadowLog.getLogsForTag("Location: ").isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The server is stopped while the ticket request is still to come, so that request fails
        // and its alert is the next one read.
        server.stop();
        assertEquals("登录失败/手机号或者密码错误", alert());
        assertEquals("登录失败/手机号或者密码错误", login("13800000000", "12345678"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Started again on 18080 so later tests find a server.
        server = ShopServer.start(18080);
    }

    @Test
    public void tokenAnswerWithoutTokenAsksToRetry() throws Exception {
        server.stop();
        // Takes over port 18080 with a server that answers every path with the two-byte body {}, a
        // JSON object without any token field.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        other.start();
        try {
            for (int button : new int[] {R.id.button_forget, R.id.button_reg}) {
                openLogin();
                // The token field becomes the empty string, which is non-null, so enterPhone stops
                // waiting; the phone check then asks the user to restart the app.
                assertEquals("验证错误/请关闭应用后重试", checkPhone(button, "13800000000"));
            }
        } finally {
            other.stop(0);
            // The finally block brings back the usual server even when an assertion fails.
            server = ShopServer.start(18080);
        }
    }

    @Test
    public void passwordAndCodeBoundsOfRegisterAndReset() throws Exception {
        int[][] screens = {{R.id.button_reg, R.id.button_reg_submit}, {R.id.button_forget, R.id.button_forget_pass_reset}};
        String[] phones = {"13912345678", "13800000000"};
        for (int i = 0; i < 2; i++) {
            openLogin();
            toSecondStep(screens[i][0], phones[i]);
            String code = server.checkCodes.get(phones[i]);
            // Picks a 4-digit code that is certain to differ from the real one.
            String wrong = code.equals("0000") ? "1111" : "0000";
            // 21 characters, one more than allowed; its 20-character prefix is the longest
            // accepted password.
            String tooLong = "abcdefghij0123456789x";
            assertEquals("密码需要8-20位之间", submit(screens[i][1], code, "abcdefg"));
            assertEquals("密码需要8-20位之间", submit(screens[i][1], code, tooLong));
            // Codes of 3 and 5 digits fail the format check before any comparison with the real
            // code.
            assertEquals("校验码为4位数字", submit(screens[i][1], "123", "abcdefgh"));
            assertEquals("校验码为4位数字", submit(screens[i][1], code + "1", "abcdefgh"));
            // A wrong code paired with 8- and 20-character passwords reports the code, which shows
            // that both lengths passed the password bounds.
            assertEquals("校验码错误", submit(screens[i][1], wrong, "abcdefgh"));
            assertEquals("校验码错误", submit(screens[i][1], wrong, tooLong.substring(0, 20)));
        }
    }

    @Test
    public void serverRefusalShownAsAlert() throws Exception {
        openLogin();
        // A known number is refused on the register path and an unknown one on the reset path, and
        // each alert shows the server's message.
        assertEquals("输入错误/手机号已注册", checkPhone(R.id.button_reg, "13800000000"));
        openLogin();
        assertEquals("输入错误/手机号未注册", checkPhone(R.id.button_forget, "13912345678"));
    }

    private void openLogin() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts from a new login activity, so fragments left by an earlier flow do not
        // carry over.
        waitUntil(() -> current() instanceof LoginFragment);
    }

    private Fragment current() {
        // The fragment now in the container; it changes as the steps replace one another.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void type(int id, String text) {
        ((EditText) current().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        current().getView().findViewById(id).performClick();
    }

    private String alert() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Reset clears the latest dialog, so the next call waits for a new alert instead of
        // returning this one again.
        ShadowAlertDialog.reset();
        // Example: title 校验错误 with message 手机号码有误 returns 校验错误/手机号码有误.
        return dialog.getTitle() + "/" + dialog.getMessage();
    }

    private String login(String phone, String password) throws Exception {
        type(R.id.edit_text_phone, phone);
        type(R.id.edit_text_password, password);
        click(R.id.button_login);
        return alert();
    }

    private void assertLogsIn(String phone, String password, String uid) throws Exception {
        type(R.id.edit_text_phone, phone);
        type(R.id.edit_text_password, password);
        click(R.id.button_login);
        // A one-element array lets the lambda store the started Intent, since locals captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(IndexActivity.class.getName(), next[0].getComponent().getClassName());
        // Login must have saved the user info file under files/base. Its uid shows which account
        // logged in: u1 for the seed user, u2 for a newly registered one.
        String saved = FileUtils.ReadFile("userInfo.txt", main.getFilesDir() + "/base");
        assertEquals(uid, new JSONParser().execute(saved).get(0).get("uid"));
    }

    /** 打开注册或忘记密码页，等令牌取回后提交手机号 */
    private void enterPhone(int button, String phone) throws Exception {
        boolean reg = button == R.id.button_reg;
        click(button);
        // The token field turns non-null only when the fetch has ended, even if it failed, so this
        // waits for the fetch to finish.
        waitUntil(() -> (reg ? RegFragment.class : ForgetFragment.class).isInstance(current())
                && field(current(), reg ? "regNumber" : "authNumber") != null);
        type(R.id.user_phone, phone);
        click(reg ? R.id.button_reg_check_phone : R.id.button_forget_check_phone);
    }

    private String checkPhone(int button, String phone) throws Exception {
        enterPhone(button, phone);
        return alert();
    }

    private void toSecondStep(int button, String phone) throws Exception {
        enterPhone(button, phone);
        Class<?> next = button == R.id.button_reg ? RegUserFragment.class : ForgetPassResetFragment.class;
        // Also waits for the view, because its fields are typed into right after.
        waitUntil(() -> next.isInstance(current()) && current().getView() != null);
    }

    private String submit(int button, String code, String password) throws Exception {
        type(R.id.check_code_text, code);
        type(R.id.password_text, password);
        click(button);
        String text = alert();
        // Keeps only the message: 输入错误/校验码错误 returns 校验码错误.
        return text.substring(text.indexOf('/') + 1);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared on
        // RegFragment or ForgetFragment themselves.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
