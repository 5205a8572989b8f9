/*
 * An ImageView subclass that adds only the single-argument constructor.
 */
package cn.briberia.android.widget.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 显示一张图片的视图（订单详情的图片翻页用）。
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
