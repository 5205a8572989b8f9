/*
 * Cart screen: it sets the back title and, on a fresh start only, adds a CarFragment to the
 * container. The fragment callback only logs the URI's path and query.
 */
package cn.briberia.qishi_lezhuang.car;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.briberia.base.BaseActionBarActivity;
import cn.briberia.qishi_lezhuang.R;

/**
 * 购物车页面，内容由 CarFragment 显示，标题栏的返回按钮关闭本页。
 */
public class CarActivity extends BaseActionBarActivity implements CarFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		setBackTitle("购物车");

		// 重建时由 FragmentManager 恢复，不再重复添加
		if (savedInstanceState == null) {
			Fragment fragment = new CarFragment();
			// Uses the same activity_shop layout as the login screen, so R.id.container is the
			// fragment slot here as well.
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

			Log.d("display", "fragment.getView()=" + fragment);
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
		Log.d("iii---------------------getPath=", uri.getPath());
		Log.d("iii---------------------getPath=", uri.getQuery());
	}
}
