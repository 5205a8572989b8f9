/*
 * Opens one news article: the intent extras give the "id" and the "title" shown in the custom
 * action bar. NewsInfoFragment is added to the container on first creation. It reads "id", "title"
 * and "content" from this same intent and looks up the share button through the activity.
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

public class NewsInfoActivity extends BaseActionBarActivity implements NewsInfoFragment.OnFragmentInteractionListener {
	protected String newsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsinfo);

		ActionBar actionBar = getSupportActionBar();
		// This layout supplies the return button, nav_title and the share_btn that
		// NewsInfoFragment finds by id. It is set before the fragment is committed, so the button
		// exists when the fragment's view is built.
		actionBar.setCustomView(R.layout.title_common_title_share);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		Button returnBackBut = (Button)actionBar.getCustomView().findViewById(R.id.return_back_btn);
		returnBackBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				return_back(v);
			}});
		Bundle bundle = this.getIntent().getExtras();

		// There is no null check here, so the intent must carry extras, or getString throws.
		newsId = bundle.getString("id");
		
		String title = bundle.getString("title");
		TextView navTextView = (TextView) actionBar.getCustomView().findViewById(R.id.nav_title);
		navTextView.setText(title);
		
		Log.d("display", "ShopActivity newsId="+newsId);
		if (savedInstanceState == null) {
			
			
			Fragment fragment = new NewsInfoFragment();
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


	   /**
	    * Only logs the path and query of the URI the fragment passes up.
	    */
	   @Override
	    public void onFragmentInteraction(Uri uri) {
	        Log.d("iii---------------------getPath=", uri.getPath());
	        Log.d("iii---------------------getPath=", uri.getQuery());
	    }


}
