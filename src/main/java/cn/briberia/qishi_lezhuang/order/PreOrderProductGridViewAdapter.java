/*
 * Adapter that fills a grid of ordered products from a list of maps, one map per row, read through
 * the keys productName, skuOption, productCount, dealUnitPrice and productLogo. getView inflates a
 * row layout only when there is no recycled view to reuse, caches the row's child views in a
 * Holder kept as the view's tag, then writes the texts and asks the fragment's image loader to
 * show a resized logo. The fragment's imageLoader, options and animateFirstListener must be ready
 * before the grid draws any row.
 */
package cn.briberia.qishi_lezhuang.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.ImageUtils;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;
import java.util.Map;

public class PreOrderProductGridViewAdapter extends BaseAdapter {
	//商品列表
	private List<Map> contentList = null;
	private Context context = null;
	/**
	 * Supplies the image loader, display options and listener used for every row's logo.
	 */
	private BaseFragment baseFragment;	
	private LayoutInflater inflater = null;
	
	public PreOrderProductGridViewAdapter(Context context,List<Map> contentList,BaseFragment fragment) {
		this.contentList = contentList;
		this.baseFragment = fragment;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Built once per inflated row so that recycled rows skip the findViewById lookups.
	 */
	private class Holder{
		//订单总价
		TextView priceTextView = null;
		//产品图片
		ImageView img = null;
		//产品名称
		TextView productNameView = null;
		TextView productCountView = null;
		TextView skuView = null;
		TextView productUnitPrice = null;
		
		public TextView getSkuView() {
			return skuView;
		}
		public void setSkuView(TextView skuView) {
			this.skuView = skuView;
		}
		public TextView getProductNameView() {
			return productNameView;
		}
		public void setProductNameView(TextView productNameView) {
			this.productNameView = productNameView;
		}
		public TextView getProductCountView() {
			return productCountView;
		}
		public void setProductCountView(TextView productCountView) {
			this.productCountView = productCountView;
		}
		public TextView getProductUnitPrice() {
			return productUnitPrice;
		}
		public void setProductUnitPrice(TextView productUnitPrice) {
			this.productUnitPrice = productUnitPrice;
		}
		public TextView getPriceTextView() {
			return priceTextView;
		}
		public void setPriceTextView(TextView priceTextView) {
			this.priceTextView = priceTextView;
		}
		
		public ImageView getImg() {
			return img;
		}
		public void setImg(ImageView img) {
			this.img = img;
		}
	}
	@Override
	public int getCount() {
		// The row count comes straight from the list, so the list must not be null.
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the map, so callers that need row data must index
		// contentList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;  
		// A null convertView means no recycled row exists, so a new one is inflated and its holder
		// bound; otherwise the holder comes back from the tag.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.order_detail_gridview_item, null);
			
			TextView price = (TextView)convertView.findViewById(R.id.order_price);
			holder.setPriceTextView(price);
			
			TextView productName = (TextView)convertView.findViewById(R.id.prodcut_name);
			holder.setProductNameView(productName);
			
			TextView productCount = (TextView)convertView.findViewById(R.id.prodcut_count);
			holder.setProductCountView(productCount);
			
			TextView productUnitPrice = (TextView)convertView.findViewById(R.id.prodcut_unit_price);
			holder.setProductUnitPrice(productUnitPrice);
			
			TextView sku = (TextView)convertView.findViewById(R.id.prodcut_sku);
			holder.setSkuView(sku);
			
			ImageView imgView  = (ImageView)convertView.findViewById(R.id.product_logo);
			holder.setImg(imgView);
            
            convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Each value is read with toString, so a missing key throws a NullPointerException.
		Map productInfo = this.contentList.get(position);
		
		holder.getProductNameView().setText(productInfo.get("productName").toString());
		holder.getSkuView().setText(productInfo.get("skuOption").toString());
		holder.getProductCountView().setText("x" + productInfo.get("productCount").toString());
		// dealUnitPrice is an integer count of cents: "1990" becomes 19.9 and shows as 单价:￥19.9,
		// while a non-integer string throws NumberFormatException.
		holder.getProductUnitPrice().setText("  单价:￥" + (Integer.valueOf(productInfo.get("dealUnitPrice").toString()) / 100.0));
		
//		图片下载并渲染
		String id = productInfo.get("productLogo").toString();
		ImageView img = holder.getImg();
		// Rewrites the logo URL with a pixel size worked out from 100 dp and the screen density.
		id = ImageUtils.getResizeUrl(id, DisplayUtils.dip2px(100, img.getResources().getDisplayMetrics().density));
		baseFragment.imageLoader.displayImage(id,img,baseFragment.options, baseFragment.animateFirstListener);
		holder.setImg(img);
		
		return convertView;
	}
}
