/*
 * Launches the manifest's launcher activity against a shop server that is already running, gives
 * its background requests about three seconds, then prints each tab's label and the visible text
 * on the screen.
 */
package cn.briberia.qishi_lezhuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动应用（README）：Robolectric 作为宿主启动清单里的入口 Activity，连接已经在运行的商店服务替身，
 * 等请求完成后打印标签和屏幕上可见的文字。测试命令不运行它。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.briberia.qishi_lezhuang");
        // The activity class is read from the launch intent, so whichever activity the manifest
        // marks as the launcher is the one started.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // 设备上第一个 addTab 就选中首页；Robolectric 的 TabHost 不会，这里替宿主选中
        tabs.setCurrentTab(0);
        // 请求在后台线程上进行，结果经主线程送达
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of a real 100 ms sleep plus 100 ms of looper time; there is no
            // condition, so a reply that arrives later is simply not printed.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (String tag : new String[]{"index", "news", "set"}) {
            System.out.println("标签: " + ShopTestSupport.texts(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()));
        }
        System.out.println("屏幕: " + ShopTestSupport.texts(activity.getWindow().getDecorView()));
    }
}
