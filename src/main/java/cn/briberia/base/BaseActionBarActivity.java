/*
 * Base activity that gives screens a custom action bar with a back button and a title, plus two
 * handlers that close the screen. setBackTitle needs the activity's support action bar. It loads
 * the title_back layout into that bar and wires the layout's button to return_back. Both handlers
 * call finish(), but only return_back swaps in the slide animation.
 */
package cn.briberia.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briberia.qishi_lezhuang.R;

/**
 * 所有页面的基类。
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * 标题栏：返回按钮（关闭页面）和标题文字
     */
    protected void setBackTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        // Setting the options to DISPLAY_SHOW_CUSTOM alone hides the default title and home icon,
        // leaving only the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        Button returnBackBut = (Button) actionBar.getCustomView().findViewById(R.id.return_back_btn);
        returnBackBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return_back(v);
            }});
        TextView navTextView = (TextView) actionBar.getCustomView().findViewById(R.id.nav_title);
        navTextView.setText(title);
    }

    /**
     * 返回按钮：关闭页面，右滑退出
     */
    public void return_back(View view) {
        finish();
        // This is called right after finish() so the exit uses these slide animations instead of
        // the default transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * 关闭按钮：关闭页面
     */
    public void close_back(View view) {
        finish();
    }
}
