/*
 * Hosts a news list under a custom action bar whose title comes from the launching intent. When
 * the intent has extras, "newsType" and "name" replace the defaults "13" and "装修专题". The list is
 * added as SubNewsFragment on first creation, and its interaction callback only logs the URI's
 * path and query.
 */
package cn.briberia.qishi_lezhuang.news;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briberia.base.BaseActionBarActivity;
import cn.briberia.qishi_lezhuang.R;

public class NewsActivity extends BaseActionBarActivity implements SubNewsFragment.OnFragmentInteractionListener {
	protected String newsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_close_common_title_share);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		Button returnBackBut = (Button)actionBar.getCustomView().findViewById(R.id.close_back_btn);
		returnBackBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				close_back(v);
			}});
		// These defaults hold only when the intent has no extras at all.
		String name="装修专题";
		newsType="13";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// If extras exist but lack a key, getString returns null, so the defaults are lost
			// rather than kept.
			newsType = bundle.getString("newsType");
			name=bundle.getString("name");
		}
		TextView navTextView = (TextView) actionBar.getCustomView().findViewById(R.id.nav_title);
		navTextView.setText(name);

		Log.d("display", "ShopActivity shopId="+newsType);
		// After recreation the fragment manager restores the earlier fragment, so adding here only
		// when there is no saved state avoids a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new SubNewsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

			Log.d("display", "fragment.getView()=" + fragment);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}


	   @Override
	    public void onFragmentInteraction(Uri uri) {
	        Log.d("iii---------------------getPath=", uri.getPath());
	        Log.d("iii---------------------getPath=", uri.getQuery());
	    }


}
