/*
 * Base fragment that sets up shared image-loading state in onCreate and offers helpers for alerts,
 * fragment swaps, sharing and the CityPicker callback. The Universal Image Loader singleton is
 * initialised once per process. Each fragment builds its own display options and fade-in listener,
 * so subclasses can use imageLoader, options and animateFirstListener once onCreate has run.
 * setAlertDialog posts its work to the UI thread, so background callbacks can call it directly.
 */
package cn.briberia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import cn.briberia.qishi_lezhuang.R;

/**
 * 所有 Fragment 的基类：图片加载、提示框、切换 Fragment、分享。
 */
public class BaseFragment extends Fragment {

    public ImageLoader imageLoader;

    public DisplayImageOptions options;

    public ImageLoadingListener animateFirstListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance();
        // 图片加载器只初始化一次
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }

        // The stub drawable covers loading, empty-URI and failed loads alike, and images are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub)
                .showImageOnFail(R.drawable.stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        animateFirstListener = new AnimateFirstDisplayListener();
    }

    /**
     * 弹出只有一个按钮的提示框，任何线程都可以调用
     */
    public void setAlertDialog(final int whichButton, final String buttonText,
                               final DialogInterface.OnClickListener listener,
                               final String title, final String message) {
        // The activity is captured on the calling thread, so the fragment must be attached when
        // this is called.
        final Activity activity = getActivity();
        // 提示框必须在 UI 线程上显示
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                // whichButton picks the button slot, such as DialogInterface.BUTTON_POSITIVE, and
                // listener receives that button's click.
                alertDialog.setButton(whichButton, buttonText, listener);
                alertDialog.show();
            }
        });
    }

    /**
     * 用 fragment 替换容器中显示的内容
     */
    public void toFragmentView(int containerId, Fragment fragment) {
        // The replacement goes through this fragment's fragment manager, is committed
        // asynchronously and is not added to the back stack.
        getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * 调用系统分享
     */
    public void shareAction(String title, String content, String imageUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link is appended to the body after a space: content "hi" with url "u" sends "hi u",
        // and title goes in the subject.
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * CityPicker 选中地区后的回调，子类按需覆盖
     */
    public void onSelectedChange(String value) {
    }

    /**
     * 图片第一次显示时淡入
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        // 已经显示过的图片地址
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        /**
         * displayedImages is static and shared by every fragment, so an image fades in only the
         * first time it is shown anywhere in the process; later loads of the same URI appear at
         * once.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedImages.contains(imageUri)) {
                    // 500 is the fade duration in milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
