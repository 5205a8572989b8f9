package cn.briberia.qishi_lezhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ShopTestSupport {

    @Test
    public void launcherShowsThreeTabsAndHomeBanners() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.briberia.qishi_lezhuang");
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // 设备上第一个 addTab 就选中首页；Robolectric 的 TabHost 不会，这里替宿主选中它
        tabs.setCurrentTab(0);
        assertEquals("[首页]", texts(shadowOf(shadowOf(tabs).getSpecByTag("index")).getIndicatorAsView()).toString());
        assertEquals("[资讯]", texts(shadowOf(shadowOf(tabs).getSpecByTag("news")).getIndicatorAsView()).toString());
        assertEquals("[设置]", texts(shadowOf(shadowOf(tabs).getSpecByTag("set")).getIndicatorAsView()).toString());
        waitUntil(() -> activity.findViewById(R.id.gallery) != null
                && ((Gallery) activity.findViewById(R.id.gallery)).getAdapter() != null);
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
