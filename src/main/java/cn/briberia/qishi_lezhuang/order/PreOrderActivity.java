/*
 * Hosts the order confirmation screen. It puts a custom action bar with back and cart buttons in
 * place of the default title and reads the product id from the launching intent. On first creation
 * it adds a PreOrderFragment to the container. The cart button reads a locally stored user file to
 * choose between CarActivity and MainActivity. The fragment reports back through
 * onFragmentInteraction, which only logs the URI's path and query.
 */
package cn.briberia.qishi_lezhuang.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.briberia.base.BaseActionBarActivity;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.qishi_lezhuang.MainActivity;
import cn.briberia.qishi_lezhuang.R;
import cn.briberia.qishi_lezhuang.car.CarActivity;

import java.util.List;
import java.util.Map;

public class PreOrderActivity extends BaseActionBarActivity implements PreOrderFragment.OnFragmentInteractionListener {

    protected String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_order);

		//设置actionBar标题
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_common);
		// Setting DISPLAY_SHOW_CUSTOM alone replaces every other display option, so the title and
		// home items are hidden and only the custom title view shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true); 
		

		//标题返回按钮
		Button returnBackBut = (Button)actionBar.getCustomView().findViewById(R.id.return_back_btn);
		returnBackBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//返回
				finish();
				// Called right after finish() so this slide pair replaces the default close
				// animation.
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		//标题购物车按钮
		Button carBut = (Button)actionBar.getCustomView().findViewById(R.id.car_btn);
		carBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//获取是否登录
				String path = getBaseContext().getFilesDir()+"/base";
				// userInfo.txt under files/base is parsed as JSON. A non-empty list counts as a
				// stored user and opens the cart. A null or empty list opens MainActivity with a
				// bottom slide-in instead.
				String content = FileUtils.ReadFile("userInfo.txt",path);
				Log.d("content=",content);
				JSONParser parser = new JSONParser();
				List<Map> userlist = parser.execute(content);
				if(userlist!=null && userlist.size()>0){
					Intent intent = new Intent();  
					intent.setClass(getBaseContext(), CarActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();  
					intent.setClass(getBaseContext(), MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.slide_out_to_top);
				}
			}
		});

		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// check before "id" is read.
		productId=getIntent().getExtras().getString("id");

        Log.d("display","ProductActivity productId="+this.productId);

		// When the activity is recreated, the fragment manager restores the fragment it already
		// added, so adding another here would stack a second copy.
		if (savedInstanceState == null) {

            Fragment fragment = new PreOrderFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
            Log.d("display","fragment.getView()="+fragment);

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
		// The item id is read and discarded, so every selection goes to the superclass.
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onFragmentInteraction(Uri uri) {
    	// Reached through PreOrderFragment.OnFragmentInteractionListener, which the fragment casts
    	// this activity to in onAttach.
    	Log.d("iii---------------------getPath=",uri.getPath());
    	Log.d("iii---------------------getPath=",uri.getQuery());

    }
}
