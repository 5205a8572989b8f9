/*
 * Gives every Robolectric test a fresh shop server on port 18080, the port the tests' image and
 * share URLs point at, and stops it after each test. Background requests deliver their results
 * through the main looper, so waitUntil alternates idling that looper with real sleeps until a
 * condition holds. waitForAlert and waitForToast build on waitUntil and clear what they read. The
 * other helpers save a logged-in user to disk, drive touch drags and collect the visible text of a
 * view tree for assertions.
 */
package cn.briberia.qishi_lezhuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briberia.common.utils.FileUtils;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * 测试的共同部分：每个测试一个新的商店服务替身（新种子），等待后台请求，模拟用户操作。
 */
public abstract class ShopTestSupport {

    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
        // Puts PayTask's result status back to "6001" so that a test which changes it cannot
        // affect the next one.
        PayTask.setResultStatus("6001");
    }

    /** 让主线程处理消息，直到条件成立（后台请求的结果经主线程送达）。 */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check, so results that background threads have already
            // posted are delivered before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("条件在 10 秒内没有成立");
            }
            // The real sleep gives background request threads time to run, since idling only
            // advances the looper's clock.
            Thread.sleep(20);
        }
    }

    /** 等到出现新的提示框，返回它的消息。 */
    protected String waitForAlert() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting makes the next call wait for a dialog shown after this one, instead of
        // returning this dialog again.
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    protected String waitForToast() throws Exception {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** 像登录成功后那样在 files/base/userInfo.txt 中保存种子用户。 */
    protected void loginAsSeedUser() {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.fileSave("userInfo.txt", "{\"user\":\"13800000000\",\"uid\":\"u1\",\"userName\":\"测试用户\"}",
                context.getFilesDir() + "/base");
    }

    /** 手指在控件上拖动：down 为 true 时向下拉，否则向上拉。 */
    protected void pull(View view, boolean down) {
        long t = SystemClock.uptimeMillis();
        // Down drags from y 10 to 210 and up drags from y 300 to 100, both 200 pixels at x 50,
        // with a move at the midpoint of 110 or 200.
        float from = down ? 10 : 300, to = down ? 210 : 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** 视图树中所有可见文字。 */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden group returns an empty list before its children are visited, so text inside an
        // invisible or gone parent never appears, even when the child itself is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
