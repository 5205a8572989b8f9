/*
 * Feeds a Gallery with banner images that seem to loop forever: getCount reports Integer.MAX_VALUE
 * and every lookup wraps the position modulo the banner list size. getView sizes each image to the
 * screen width at an 810:480 ratio. It then has the owning IndexFragment's image loader fill the
 * image and moves the fragment's page indicator. A Handler message with what 0 refreshes the
 * adapter through the self reference.
 */
package cn.briberia.qishi_lezhuang.Index;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.ImageUtils;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;
import java.util.Map;

/**
 * 内容adapter
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * Static, so every ImageAdapter shares the list passed to the most recent constructor.
     */
    public static List<Map> bannerList = null;

    private Context context;

    ImageView imageView;

    private IndexFragment fragment;

    public ImageAdapter(Context context, IndexFragment fragment, List<Map> bannerList) {
        this.bannerList = bannerList;
        this.context = context;
        // Must be set before a message reaches mHandler, which calls notifyDataSetChanged through
        // it.
        this.self = this;
        this.fragment = fragment;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        self.notifyDataSetChanged();
                        break;

                }
                super.handleMessage(msg);
            } catch (Exception ex) {

            }

        }
    };

    private ImageAdapter self;

    @Override
    public int getCount() {
        //最大数目，使用倍增的方法造成可以无限循环拖动的错觉
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // The list must not be empty, since a size of 0 makes the modulo throw
        // ArithmeticException. With 3 banners, position 7 maps to entry 1.
        return bannerList.get(position % bannerList.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
            Gallery.LayoutParams params = new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            convertView.setLayoutParams(params);
        }

        // Looked up on every call, whether the view is new or recycled; the field keeps only the
        // last view built.
        imageView = (ImageView) convertView
                .findViewById(R.id.gallery_image);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽度
        int imageViewWidth = wm.getDefaultDisplay().getWidth();

        // Each banner map needs a non-null "img" entry.
        String imageUrl = bannerList.get(position % bannerList.size()).get("img").toString();

        imageUrl = ImageUtils.getResizeUrl(imageUrl, imageViewWidth);

        Log.d("imageView", "  imageView.....--------------imageUrl:" + imageUrl + ",imageViewWidth=" + imageViewWidth);


        // 按 810:480 的宽高比计算高度
        int imageViewHeight = imageViewWidth * 480 / 810;


        // On a 1080-pixel-wide screen the height above is 1080 * 480 / 810 = 640 before it goes
        // through px2dip.
        ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();

        //将高度由px转换为dip后设置
        int height = DisplayUtils.px2dip(imageViewHeight, 1);
        imageViewParams.height = height;

        imageView.setLayoutParams(imageViewParams);

        // The fragment's imageLoader, options and animateFirstListener must be set before the
        // gallery asks for views.
        fragment.imageLoader.displayImage(imageUrl,
                this.imageView,this.fragment.options,this.fragment.animateFirstListener);

        // The indicator follows the gallery's selected (centred) position, not the position built
        // here, which may be a neighbour.
        this.fragment.changePointView(((Gallery) viewGroup).getSelectedItemPosition() % bannerList.size());

        return convertView;
    }

}
