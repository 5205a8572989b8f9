package cn.briberia.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.briberia.qishi_lezhuang.R;

/**
 * 所有页面的基类。
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * 返回按钮：关闭页面，右滑退出
     */
    public void return_back(View view) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * 关闭按钮：关闭页面
     */
    public void colse_back(View view) {
        finish();
    }
}
