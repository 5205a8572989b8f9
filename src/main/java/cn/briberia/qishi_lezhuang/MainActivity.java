/*
 * Hosts the login flow. On a fresh start it puts a LoginFragment into the container, and the
 * register and forgot-password fragments then replace one another there. It implements the
 * listener interfaces those fragments cast their host to on attach, and the callback only logs the
 * URI's path and query.
 */
package cn.briberia.qishi_lezhuang;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.briberia.base.BaseActionBarActivity;
import cn.briberia.qishi_lezhuang.MianFragement.ForgetFragment;
import cn.briberia.qishi_lezhuang.MianFragement.ForgetPassResetFragment;
import cn.briberia.qishi_lezhuang.MianFragement.LoginFragment;
import cn.briberia.qishi_lezhuang.MianFragement.RegFragment;
import cn.briberia.qishi_lezhuang.MianFragement.RegUserFragment;

/**
 * 登录页面。容器中先放登录，注册、忘记密码等页面通过 toFragmentView(R.id.container, …) 相互替换。
 */
public class MainActivity extends BaseActionBarActivity implements ForgetFragment.OnFragmentInteractionListener, ForgetPassResetFragment.OnFragmentInteractionListener, RegUserFragment.OnFragmentInteractionListener, RegFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // 重建时由 FragmentManager 恢复，不再重复添加
        if (savedInstanceState == null) {
            Fragment fragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

            // Logs the fragment object itself; its view does not exist yet because commit runs
            // asynchronously.
            Log.d("display", "fragment.getView()=" + fragment);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.d("iii---------------------getPath=", uri.getPath());
        Log.d("iii---------------------getPath=", uri.getQuery());
    }
}
