/*
 * Shows news articles in a grid, each cell holding the title and the first image found in the
 * article's HTML content, if it has an <img> tag. The list is held by reference, so items
 * NewsFragment adds to the same list appear after notifyDataSetChanged. getView recycles cells
 * through a Holder kept in each view's tag. Each call therefore resets both the text and the
 * image, so a reused cell never shows the previous article's data.
 */
package cn.briberia.qishi_lezhuang.Index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briberia.common.lazyimage.ImageLoader;
import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;
import java.util.Map;

/**
 * 文章-新闻列表
 */
public class NewsGridViewAdapter extends BaseAdapter {

    //新闻列表
    private List<Map> contentList = null;

    private Context context = null;

    private LayoutInflater inflater = null;

    public NewsGridViewAdapter(Context context, List<Map> contentList) {
        this.contentList = contentList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Reads the shared list on each call, so it follows appends without needing a new adapter.
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the article map, so callers read the list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every map in the list needs non-null "title" and "content" entries, or toString throws
        // NullPointerException.
        Holder holder = null;
        // A new cell is inflated once and its child views are cached in a Holder; a recycled cell
        // gets its Holder back from the tag.
        if (convertView == null) {
            // 获得每一项的视图
            convertView = inflater.inflate(R.layout.index_newss_gridview_item, null);
            holder = new Holder();
            // 获得标题文本
            holder.tv = (TextView) convertView.findViewById(R.id.shop_gridview_text);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.shop_gridview_img);

            holder.img = imageView;

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        //文章标题
        holder.tv.setText(contentList.get(position).get("title").toString());

        //文章内容
        String content = contentList.get(position).get("content").toString();

        //存在图片
        String imageUrl = "";

        //如果有图片,获取第一张图片
        if(content.indexOf("<img")>=0){
            // Takes the src of the first <img> tag. For <img src="a.jpg" /> the steps give <img
            // src="a.jpg" / (up to the tag's ">"), then "a.jpg" / (after the 4 characters of src=),
            // then a.jpg, up to the same quote that opened it. The tag may end with ">" or "/>",
            // and src may be quoted with double or single quotes.
            imageUrl = content.substring(content.indexOf("<img"));
            imageUrl = imageUrl.substring(0,imageUrl.indexOf(">"));
            imageUrl = imageUrl.substring(imageUrl.indexOf("src=")+4);
            imageUrl = imageUrl.substring(1,imageUrl.indexOf(imageUrl.charAt(0),1));
        }
        //图片已经有值
        if(imageUrl.length()>0){
            ImageView imageView = holder.img;

            imageView.setScaleType(ImageView.ScaleType.FIT_START);


            // Screen width in pixels, minus 20 below, so a 1080-pixel screen passes 1060 to
            // px2dip.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            //获取屏幕的宽度
            int imageViewWidth = wm.getDefaultDisplay().getWidth();

            ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
            //图片宽度为屏幕宽度减20
            imageViewParams.width = DisplayUtils.px2dip(imageViewWidth - 20, 1);
            imageView.setLayoutParams(imageViewParams);

            // A new ImageLoader is built for each cell that has an image and loads the extracted
            // URL into the recycled view.
            ImageLoader imageLoader = new ImageLoader(this.context);
            imageLoader.DisplayImage(imageUrl,imageView);

            holder.img = imageView;

        }else{
            //没有图片时恢复默认图，复用的行不再显示上一篇文章的图片
            holder.img.setImageResource(R.drawable.stub);
        }

        return convertView;
    }

    /**
     * Caches one cell's child views; getView fills only tv and img.
     */
    private class Holder {

        //名称对象
        TextView tv = null;
        //价格对象
        TextView priceTextView = null;
        //图片对象
        ImageView img = null;

        public TextView getPriceTextView() {
            return priceTextView;
        }

        public void setPriceTextView(TextView priceTextView) {
            this.priceTextView = priceTextView;
        }

        public TextView getTv() {
            return tv;
        }

        public void setTv(TextView tv) {
            this.tv = tv;
        }

        public ImageView getImg() {
            return img;
        }

        public void setImg(ImageView img) {
            this.img = img;
        }

    }
}
