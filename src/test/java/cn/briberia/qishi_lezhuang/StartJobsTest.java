/*
 * Drives the home tabs, banners, news lists, category screen, article screen and WeChat callback
 * screen against the shop server from ShopTestSupport, asserting on what they show and on the
 * intents they start. startIndex opens the launcher activity on a chosen tab. waitForRows waits
 * until the pull-to-refresh grid holds an exact row count. grid looks up the inner GridView again
 * on every call because the adapter's contents change as replies arrive. Tests then click or drag
 * and read the next started activity from the shadow.
 */
package cn.briberia.qishi_lezhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.briberia.common.pulltorefresh.library.PullToRefreshGridView;
import cn.briberia.qishi_lezhuang.news.NewsActivity;
import cn.briberia.qishi_lezhuang.news.NewsInfoActivity;
import cn.briberia.qishi_lezhuang.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 启动、首页轮播、资讯、分类资讯、文章、微信回调。 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ShopTestSupport {

    /**
     * The tab index is a parameter because Robolectric's TabHost selects no tab by itself; 0 is
     * the home tab and 1 is the news tab.
     */
    private IndexActivity startIndex(int tab) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.briberia.qishi_lezhuang");
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        // 设备上第一个 addTab 就选中首页；Robolectric 的 TabHost 不会，这里替宿主选中
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(tab);
        return activity;
    }

    private GridView waitForRows(final View screen, final int rows) throws Exception {
        // The null checks come first so that the wait keeps polling while the grid or its adapter
        // is still missing. An exact count lets callers wait for a page to be added or for a
        // refresh to shrink the list.
        waitUntil(() -> screen.findViewById(R.id.pull_refresh_grid) != null
                && grid(screen).getAdapter() != null && grid(screen).getAdapter().getCount() == rows);
        return grid(screen);
    }

    private static GridView grid(View screen) {
        return ((PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    @Test
    public void launcherShowsThreeTabsAndTheHomeTab() throws Exception {
        final IndexActivity activity = startIndex(0);
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        assertEquals("[首页]", texts(shadowOf(shadowOf(tabs).getSpecByTag("index")).getIndicatorAsView()).toString());
        assertEquals("[资讯]", texts(shadowOf(shadowOf(tabs).getSpecByTag("news")).getIndicatorAsView()).toString());
        assertEquals("[设置]", texts(shadowOf(shadowOf(tabs).getSpecByTag("set")).getIndicatorAsView()).toString());
        // Waiting for the gallery makes the test end after the home screen has its content, not
        // just its tabs.
        waitUntil(() -> activity.findViewById(R.id.gallery) != null);
    }

    @Test
    public void homeBannersMarkTheCurrentPointAndOpenTheirNewsCategory() throws Exception {
        final IndexActivity activity = startIndex(0);
        waitUntil(() -> activity.findViewById(R.id.point_layout) != null
                && ((LinearLayout) activity.findViewById(R.id.point_layout)).getChildCount() == 3);
        final LinearLayout points = (LinearLayout) activity.findViewById(R.id.point_layout);
        // Exactly one of the three points must differ from the grey 0xFFCCCCCC, which marks it as
        // the current banner.
        waitUntil(() -> currentPoints(points) == 1);

        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // Position 4 is past the three points; the expected extras show that the click still
        // resolves to one banner's category id and name.
        gallery.performItemClick(null, 4, 4);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("15", next.getStringExtra("newsType"));
        assertEquals("建材选购", next.getStringExtra("name"));
    }

    private static int currentPoints(LinearLayout points) {
        int current = 0;
        for (int i = 0; i < points.getChildCount(); i++) {
            // Every point must carry a ColorDrawable background; any other drawable makes the cast
            // throw.
            if (((ColorDrawable) points.getChildAt(i).getBackground()).getColor() != 0xFFCCCCCC) {
                current++;
            }
        }
        return current;
    }

    @Test
    public void newsTabPagesRefreshesAndOpensAnArticle() throws Exception {
        final IndexActivity activity = startIndex(1);
        View screen = activity.getWindow().getDecorView();
        // The first page has 10 rows; selecting row 9 and waiting until it is visible leaves the
        // grid at its end, so the upward pull asks for more rows.
        waitForRows(screen, 10).setSelection(9);
        waitUntil(() -> grid(screen).getLastVisiblePosition() == 9);
        pull(screen.findViewById(R.id.pull_refresh_grid), false);
        // The toast is read first, and then the list has to grow from 10 to 15 rows.
        assertEquals("全部加载完成!", waitForToast());
        waitForRows(screen, 15).setSelection(0);
        // Scrolling back to the top lets the downward pull start a refresh.
        waitUntil(() -> grid(screen).getFirstVisiblePosition() == 0);
        pull(screen.findViewById(R.id.pull_refresh_grid), true);
        // 刷新的回复到达之前，点的是仍显示着的旧行
        grid(screen).performItemClick(null, 12, 12);
        // Row 12 of the 15 old rows opens id 13, so in this list each id is one more than its
        // position.
        assertEquals("13", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        assertEquals("刷新成功!", waitForToast());
        // After the refresh the list is back to the first page of 10 rows.
        GridView grid = waitForRows(screen, 10);

        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        // The article's HTML travels in the intent, and this one contains an image tag.
        assertTrue(next.getStringExtra("content").contains("<img"));
    }

    @Test
    public void newsCategoryListsItsTypeUnderItsNameAndShares() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        intent.putExtra("newsType", "14");
        intent.putExtra("name", "家装设计");
        intent.putExtra("img", "http://localhost:18080/img/banner1.png");
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        NewsActivity activity = controller.get();
        // The custom action bar view shows the category name taken from the name extra.
        assertTrue(texts(activity.getSupportActionBar().getCustomView()).contains("家装设计"));
        View screen = activity.getWindow().getDecorView();
        waitForRows(screen, 5);
        pull(screen.findViewById(R.id.pull_refresh_grid), true);
        // As on the news tab, the click lands on the rows still shown before the refresh reply
        // arrives, and position 4 opens id 20.
        grid(screen).performItemClick(null, 4, 4);
        assertEquals("20", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // The refresh again settles on 5 rows for category 14.
        waitForRows(screen, 5);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent carries the category name as its
        // subject.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("家装设计", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.getSupportActionBar().getCustomView().findViewById(R.id.close_back_btn).performClick();
        assertTrue(activity.isFinishing());

        // 没有 extras：标题与分享都用默认的分类名
        NewsActivity plain = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertTrue(texts(plain.getSupportActionBar().getCustomView()).contains("装修专题"));
        plain.getSupportActionBar().getCustomView().findViewById(R.id.share_btn).performClick();
        sent = shadowOf(plain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("装修专题", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void newsRowsShowOnlyTheirOwnPictureFromAnyImageTag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same three articles go through both NewsGridViewAdapter classes, one from each
        // package, to check that both parse image tags the same way.
        List<Map> news = new ArrayList<Map>();
        news.add(article("<p>文字</p><img src=\"http://localhost:18080/img/news1.png\" />"));
        news.add(article("<p>只有文字</p>"));
        news.add(article("<p>文字</p><img src='http://localhost:18080/img/news2.png'>"));
        for (BaseAdapter adapter : new BaseAdapter[] {
                new cn.briberia.qishi_lezhuang.Index.NewsGridViewAdapter(context, news),
                new cn.briberia.qishi_lezhuang.news.NewsGridViewAdapter(context, news)}) {
            View row = adapter.getView(0, null, null);
            final ImageView img = (ImageView) row.findViewById(R.id.shop_gridview_img);
            // The first article's double-quoted, self-closed image must replace the stub once it
            // has loaded.
            waitUntil(() -> !isStub(img));
            // 复用的行换成没有图片的文章：显示默认图，不再是上一篇的图
            adapter.getView(1, row, null);
            assertTrue(isStub(img));
            // 不自闭合、src 用单引号的图片标签
            adapter.getView(2, row, null);
            waitUntil(() -> !isStub(img));
        }
    }

    private static Map article(String content) {
        // A raw map with only the title and content keys is enough for the getView calls in this
        // test.
        Map map = new HashMap();
        map.put("title", "文章");
        map.put("content", content);
        return map;
    }

    private static boolean isStub(ImageView img) {
        // Drawables loaded from the same resource share one ConstantState, so comparing by
        // identity tells whether the stub is showing.
        return img.getDrawable().getConstantState()
                == img.getContext().getDrawable(R.drawable.stub).getConstantState();
    }

    @Test
    public void articleShowsItsHtmlSharesItsLinkAndGoesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsInfoActivity.class);
        intent.putExtra("id", "7");
        intent.putExtra("title", "装修资讯 第7期");
        intent.putExtra("content", "<p>文字</p><img src=\"http://localhost:18080/img/news7.png\" />");
        NewsInfoActivity activity = Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
        assertTrue(texts(activity.getSupportActionBar().getCustomView()).contains("装修资讯 第7期"));
        WebView web = (WebView) activity.findViewById(R.id.product_desc_web_view);
        // 原样交给 WebView：样式里的 # 与 % 不被当成地址
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("#fff;}img{ max-width:100%;"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"http://localhost:18080/img/news7.png\" />"));

        activity.getSupportActionBar().getCustomView().findViewById(R.id.share_btn).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the article page URL built from the id extra 7.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:18080/uc/news/app/7.html"));

        activity.getSupportActionBar().getCustomView().findViewById(R.id.return_back_btn).performClick();
        assertTrue(activity.isFinishing());

        // 图片标签没有自闭合也能分享
        intent.putExtra("content", "<p>文字</p><img src=\"http://localhost:18080/img/news7.png\">");
        // The same intent is reused with only its content changed, so the id and title stay as
        // before.
        activity = Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.share_btn).performClick();
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:18080/uc/news/app/7.html"));
    }

    @Test
    public void weChatCallbackScreenStartsAndCloses() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The callback screen finishes during setup without any intent data.
        assertTrue(activity.isFinishing());
    }
}
