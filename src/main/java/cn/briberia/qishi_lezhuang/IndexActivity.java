/*
 * Main screen that holds three tabs (index, news, set) in a TabHost and swaps fragments in the
 * shared R.id.indexcontent container as the tab changes. onCreate sets a custom action bar and
 * registers the tab listener. It then adds the three tabs and, if given, jumps to the tab number
 * passed as the "tabid" extra. The listener detaches all three tagged fragments, then attaches the
 * chosen one or adds it the first time. The set tab opens only when the saved user file parses to
 * a non-empty result; otherwise the login activity starts.
 */
package cn.briberia.qishi_lezhuang;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import cn.briberia.base.BaseActionBarActivity;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.qishi_lezhuang.Index.IndexFragment;
import cn.briberia.qishi_lezhuang.Index.NewsFragment;
import cn.briberia.qishi_lezhuang.Index.OrderFragment;
import cn.briberia.qishi_lezhuang.Index.SetFragment;

import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 首页，底部三个标签：首页、消息、设置。
 * 进入设置前读取沙盒目录下base目录中的userInfo文件，内容不是有效的JSON时跳转到登录页面。
 */
public class IndexActivity extends BaseActionBarActivity implements IndexFragment.OnFragmentInteractionListener, SetFragment.OnFragmentInteractionListener, NewsFragment.OnFragmentInteractionListener, OrderFragment.OnFragmentInteractionListener,ActionBar.TabListener {
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	TabHost tHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the Umeng update SDK to check for a newer app version each time the screen is
		// created.
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_index);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title);
		// setDisplayOptions replaces all display flags, so only the custom title view shows,
		// without the default title or home icon.
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		tHost = (TabHost) findViewById(R.id.tabhost);
		// setup() must run before addTab when the TabHost is found by id rather than hosted in a
		// TabActivity.
		tHost.setup();
		//监听器
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				FragmentManager fm = getSupportFragmentManager();
				IndexFragment indexFragment = (IndexFragment) fm.findFragmentByTag("index");
				NewsFragment newsFragment = (NewsFragment) fm.findFragmentByTag("news");
				SetFragment setFragment = (SetFragment) fm.findFragmentByTag("set");
				FragmentTransaction ft = fm.beginTransaction();
				// Detaching every tagged fragment first leaves at most one attached. Detach keeps
				// the fragment in the manager, so a later attach reuses it instead of creating a
				// new one.
				if (indexFragment != null)
					ft.detach(indexFragment);
				if (setFragment != null)
					ft.detach(setFragment);
				if (newsFragment != null)
					ft.detach(newsFragment);

				// Tab ids match the tags given to newTabSpec below and are compared ignoring case.
				if (tabId.equalsIgnoreCase("index")) {
					if (indexFragment == null)
						ft.add(R.id.indexcontent,new IndexFragment(), "index");
					else
						ft.attach(indexFragment);
				} else if (tabId.equalsIgnoreCase("news")) {
					if (newsFragment == null)
						ft.add(R.id.indexcontent,new NewsFragment(), "news");
					else
						ft.attach(newsFragment);
				}  else if (tabId.equalsIgnoreCase("set")) {
					//读取写入的文件，并判断是否为空
					String path = getBaseContext().getFilesDir() + "/base";
					String content = FileUtils.ReadFile("userInfo.txt", path);
					Log.d("content=",content);
					// Any JSON object or non-empty array counts as logged in; for example, "{}"
					// yields one empty map, which passes. A scalar, unparsable text or an empty
					// array gives an empty list.
					List<Map> list = new JSONParser().execute(content);
					//没有登录，跳转到登录页面
					if(list == null || list.size() == 0){
						Intent intent = new Intent();
						intent.setClass(getBaseContext(), MainActivity.class);
						startActivity(intent);
						// overridePendingTransition applies to the startActivity call just before
						// it.
						overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.slide_out_to_top);
					}else if (setFragment == null)
						ft.add(R.id.indexcontent,new SetFragment(), "set");
					else
						ft.attach(setFragment);
				}
				// In the not-logged-in case this still commits with every fragment detached, so
				// the content area is left empty.
				ft.commit();
			}
		};

		// Registered before addTab because the first addTab makes tab 0 current and fires this
		// listener, which adds IndexFragment at start.
		tHost.setOnTabChangedListener(tabChangeListener);

		View indexTab = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		View newsTab = LayoutInflater.from(this).inflate(R.layout.tabmininews, null);
		View setTab = LayoutInflater.from(this).inflate(R.layout.tabminiset, null);

		TabHost.TabSpec tSpecIndex = tHost.newTabSpec("index");
		tSpecIndex.setIndicator(indexTab);
		// setContent names a view in the layout for the tab itself; the fragments go into
		// R.id.indexcontent instead.
		tSpecIndex.setContent(R.id.index);
		tHost.addTab(tSpecIndex);

		TabHost.TabSpec tSpecNews = tHost.newTabSpec("news");
		tSpecNews.setIndicator(newsTab);
		tSpecNews.setContent(R.id.news);
		tHost.addTab(tSpecNews);

		TabHost.TabSpec tSpecSet = tHost.newTabSpec("set");
		tSpecSet.setIndicator(setTab);
		tSpecSet.setContent(R.id.set);
		tHost.addTab(tSpecSet);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			int tabid =bundle.getInt("tabid");
			// A missing key reads as 0, the tab that is already current. For example, 2 opens the
			// set tab and runs its login check.
			tHost.setCurrentTab(tabid);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_index, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Jump to the tapped tab.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment whose argument is the 1-based position; for example,
			// position 0 becomes section 1.
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Only one page is reported, so the pager requests position 0 alone.
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Positions 0 to 3 get titles upper-cased with the default locale; any other position
			// has no title.
			switch (position) {
				case 0:
					return getString(R.string.index_title).toUpperCase(l);
				case 1:
					return getString(R.string.index_news).toUpperCase(l);
				case 2:
					return getString(R.string.index_order_title).toUpperCase(l);
				case 3:
					return getString(R.string.index_set_title).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * A dummy fragment representing a section of the app.
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

	}
}
