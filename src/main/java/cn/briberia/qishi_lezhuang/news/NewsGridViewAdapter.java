/*
 * Fills news grid cells with each item's "title" and a thumbnail taken from the first <img> in its
 * HTML "content". The image goes through ImageLoader, or the cell shows the stub drawable when no
 * image is found. Holder caches the text and image views on the recycled cell.
 */
package cn.briberia.qishi_lezhuang.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briberia.common.lazyimage.ImageLoader;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;
import java.util.Map;

public class NewsGridViewAdapter extends BaseAdapter {
	private List<Map> contentList = null;
	private Context context = null;

	public NewsGridViewAdapter(Context context, List<Map> contentList) {

		this.contentList = contentList;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	private LayoutInflater inflater = null;

	public int getCount() {

		return contentList.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.newss_gridview_item, null);
			holder = new Holder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.shop_gridview_text);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.shop_gridview_img);
			holder.img = imageView;
			convertView.setTag(holder);
		}

		else {

			holder = (Holder) convertView.getTag();
		}
		
		// Both "title" and "content" must be present, as toString is called on each.
		holder.tv.setText(contentList.get(position).get("title").toString());
		String content=contentList.get(position).get("content").toString();
		String imageUrl="";
		// 取正文中第一张图片的 src 作为缩略图（标签以 > 或 /> 结束，src 用双引号或单引号）
		if(content.indexOf("<img")>=0){
			String preImageUrl=content.substring(content.indexOf("<img"));
			String allImageUrl=preImageUrl.substring(0,preImageUrl.indexOf(">"));
			String tempImageUrl=allImageUrl.substring(allImageUrl.indexOf("src=")+4);
			// The first character after src= is taken as the quote, and the URL runs up to the
			// next copy of it. For `<img src="a.jpg"/>` the text after src= is `"a.jpg"/`; the
			// quote is `"`, the next one is at index 6, and substring(1,6) gives `a.jpg`. This
			// assumes the tag holds src= followed by a quote.
			imageUrl=tempImageUrl.substring(1,tempImageUrl.indexOf(tempImageUrl.charAt(0),1));
			
		}
		// When no image URL is found, the view shows the stub again, as a new row does.
		if(imageUrl.length()>0){
			ImageView image = holder.img;
			
			ImageLoader imageLoader = new ImageLoader(
					context);
			imageLoader.DisplayImage(imageUrl, image);
			holder.img = image;
		}else{
			holder.img.setImageResource(R.drawable.stub);
		}

		return convertView;

	}

	/**
	 * Holds the cell's title and image views; only tv and img are assigned in getView.
	 */
	private class Holder {

		TextView tv = null;
		TextView priceTextView = null;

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

		ImageView img = null;

	}
}
