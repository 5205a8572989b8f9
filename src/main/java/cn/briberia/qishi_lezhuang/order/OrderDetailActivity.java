/*
 * Order detail screen: it sets the title and, on a fresh start, adds one OrderDetailFragment to
 * the container, leaving restored instances to the fragment manager. The Intent that started the
 * activity is not changed here, so its extras stay readable through the host activity.
 */
package cn.briberia.qishi_lezhuang.order;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.briberia.base.BaseActionBarActivity;
import cn.briberia.qishi_lezhuang.R;

/**
 * 订单详情页面，内容由 OrderDetailFragment 显示（订单由 extra orderView 传入），标题栏的返回按钮关闭本页。
 */
public class OrderDetailActivity extends BaseActionBarActivity implements OrderDetailFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        setBackTitle("订单详情");

        // 重建时由 FragmentManager 恢复，不再重复添加
        if (savedInstanceState == null) {
            // The tests start this activity with the Intent produced by the order list's detail
            // button, and they read its fields only after this fragment's view exists.
            Fragment fragment = new OrderDetailFragment();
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
