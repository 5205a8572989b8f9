/*
 * Shows each cart product as a grid row with a select box, minus and plus buttons, unit price,
 * line total and a thumbnail, and keeps the fragment's totals in step when these change. Each bind
 * tags the row root with the product id and each control with "id_n". A click strips the suffix
 * with getTagId, and findByTagId finds the row under parentFragment._view by that id. Changes go
 * into parentFragment.contentMap, the shared per-product state keyed by id, and then
 * parentFragment.calPriceAndCount() recomputes the totals.
 */
package cn.briberia.qishi_lezhuang.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briberia.common.lazyimage.ImageLoader;
import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.ImageUtils;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;
import java.util.Map;

public class CarProductGridViewAdapter extends BaseAdapter {
	/**
	 * Rows in display order; getCount returns its size. Each map needs "id", "proName", "price",
	 * "number" and "proImage", and the first row also needs "shopName".
	 */
	private List<Map> contentList = null;
	private Context context = null;
	/**
	 * Supplies contentMap, the root view _view searched by findByTagId, the image loader with its
	 * options and listener, and calPriceAndCount.
	 */
	private CarFragment parentFragment;
	public CarProductGridViewAdapter(Context context, List<Map> contentList,
			CarFragment parentFragment) {

		this.contentList = contentList;
		this.context = context;
		this.parentFragment = parentFragment;
		inflater = LayoutInflater.from(context);

	}

	private LayoutInflater inflater = null;
	private final int productId = 20200;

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
		Map product = contentList.get(position);
		if (convertView == null) {
			// 设置标签
			convertView = inflater.inflate(
					R.layout.car_product_gridview_item, null);
			convertView.setTag(productId);
			holder = new Holder();
			holder.shopNameView = (TextView) convertView
					.findViewById(R.id.shop_name);

			holder.tv = (TextView) convertView
					.findViewById(R.id.prodcut_name);
			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.prodcut_unit_price);
			holder.countPriceTextView = (TextView) convertView
					.findViewById(R.id.prodcut_count_price);
			holder.addButton = (Button) convertView
					.findViewById(R.id.product_add);
			holder.reduceButton = (Button) convertView
					.findViewById(R.id.product_reduce);
			holder.productCount = (TextView) convertView
					.findViewById(R.id.porduct_count);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.product_logo);
			// This loads the unresized image once, when the row is inflated; the resized image is
			// loaded again below on every bind, recycled rows included.
			ImageLoader imageLoader = new ImageLoader(
					context);
			imageLoader.DisplayImage(product.get("proImage").toString(),
					imageView);
			holder.img = imageView;
			holder.productCheckBox = (CheckBox) convertView
					.findViewById(R.id.prodcut_check_box);
			// Listeners are attached once per inflated row and hold no position, so they rely
			// entirely on the tags reset on each bind.
			holder.productCheckBox.setOnClickListener(new CheckButtonListener());
			holder.reduceButton.setOnClickListener(new reduceButtonListener());
			holder.addButton.setOnClickListener(new addButtonListener());

			convertView.setTag(holder);
		}

		else {
			// 取出标签中保存的控件
			holder = (Holder) convertView.getTag();
		}
		// The tags are set on every bind, so a recycled row acts on the product it shows now.
		// getTagId keeps the text before the last "_", so "42_1" gives back "42" even if the
		// id itself holds an underscore.
		holder.productCheckBox.setTag(product.get("id").toString() + "_"
				+ 1);
		holder.reduceButton.setTag(product.get("id").toString() + "_" + 3);
		holder.addButton.setTag(product.get("id").toString() + "_" + 2);
		convertView.findViewById(R.id.car_product_item_id).setTag(
				product.get("id").toString());
		// Only the first row shows the shop name. Later rows set the name view's height to 0 so it
		// takes no space, and the first row sets it back.
		if (position == 0) {
			ViewGroup.LayoutParams p = holder.shopNameView.getLayoutParams();
			p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.shopNameView.setLayoutParams(p);
			holder.shopNameView.setText(product.get("shopName")
					.toString());
		} else {

			ViewGroup.LayoutParams p = holder.shopNameView.getLayoutParams();
			p.height = 0;
			holder.shopNameView
					.setLayoutParams(p);
		}
		holder.productCount.setText(product.get("number").toString());
		holder.tv.setText(product.get("proName").toString());
		holder.priceTextView.setText("￥"
				+ product.get("price"));
		// Line total is price times number as integers, so both must parse as int: price "25" and
		// number "3" show "￥75".
		holder.countPriceTextView
				.setText("￥"
						+ (Integer.valueOf(product.get("price").toString())
								.intValue() * Integer.valueOf(
								product.get("number").toString()).intValue()));
		// The select state is copied from contentMap rather than kept in the list's map, so
		// contentMap must hold an entry for every id in contentList.
		product.put("selected",parentFragment.contentMap.get(product.get("id").toString()).get("selected"));
		// "selected" 0 means unchecked; any other integer checks the box.
		if (Integer.valueOf(product.get("selected").toString()).intValue() == 0) {
			holder.productCheckBox.setChecked(false);
		} else {
			holder.productCheckBox.setChecked(true);

		}
		ImageView imageView = holder.img;
		// The thumbnail URL asks for an image 80 dp wide, converted to pixels with this screen's
		// density.
		String imageUrl = ImageUtils.getResizeUrl(product.get("proImage").toString(),DisplayUtils.dip2px(80.0F,imageView.getResources().getDisplayMetrics().density) );
		parentFragment.imageLoader.displayImage(imageUrl, imageView,
				parentFragment.options, parentFragment.animateFirstListener);
		holder.img = imageView;

		return convertView;

	}

	/**
	 * Stores the new quantity in contentMap, rewrites the line total inside the given row and then
	 * asks the fragment for new totals. With count 4 and price "25" the row shows "￥100".
	 */
	public void calProductPrice(View view, String id, int count) {
		Map productMap = parentFragment.contentMap.get(id);
		productMap.put("number", count);
		TextView productCountPrice = (TextView) view
				.findViewById(R.id.prodcut_count_price);
		productCountPrice.setText("￥"
				+ (count * Integer.valueOf(productMap.get("price").toString())
						.intValue()));
		parentFragment.calPriceAndCount();
	}

	/**
	 * The tag must contain "_", or lastIndexOf gives -1 and substring throws.
	 */
	public String getTagId(View v) {
		String tag = v.getTag().toString();
		return tag.substring(0, tag.lastIndexOf("_"));
	}

	/**
	 * Finds the row root whose tag equals the bare id set in getView; if two rows share an id,
	 * findViewWithTag gives the first it meets.
	 */
	public View findByTagId(View v) {
		return parentFragment._view
				.findViewWithTag(getTagId(v));
	}

	/**
	 * Reads the count from the row's TextView rather than from contentMap, so the two must agree.
	 */
	private final class reduceButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View view = findByTagId(v);
			getTagId(v);
			TextView productCount = (TextView) view
					.findViewById(R.id.porduct_count);
			int count = Integer.valueOf(productCount.getText().toString())
					.intValue();

			// The quantity never goes below 1; at 1 a click does nothing and no totals are
			// recomputed.
			if (count > 1) {
				count--;
				productCount.setText("" + count);
				calProductPrice(view, getTagId(v), count);
			}
		}
	}

	private final class addButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View view = findByTagId(v);
			TextView productCount = (TextView) view
					.findViewById(R.id.porduct_count);
			int count = Integer.valueOf(productCount.getText().toString())
					.intValue();
			String id = getTagId(v);
			// The ceiling is the product's "stock" in contentMap: with stock 5, a count of 5 stays
			// at 5, while 4 becomes 5.
			if (count < Integer.valueOf(
					parentFragment.contentMap.get(id).get("stock")
							.toString()).intValue()) {
				count++;

				productCount.setText("" + count);
				calProductPrice(view, getTagId(v), count);
			}
		}
	}

	private final class CheckButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String id = getTagId(v);
			CheckBox checkBox = (CheckBox) v;
			// By the time onClick runs, the box has already toggled, so isChecked is the new
			// state.
			int selected = checkBox.isChecked() ? 1 : 0;

			Map productMap = parentFragment.contentMap.get(id);
			productMap.put("selected", selected);
			findByTagId(v);
			parentFragment.calPriceAndCount();

		}
	}

	/**
	 * Caches the row's child views on the row tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class Holder {

		TextView tv = null;
		TextView priceTextView = null;
		TextView countPriceTextView = null;

		public CheckBox getProductCheckBox() {
			return productCheckBox;
		}

		public void setProductCheckBox(CheckBox productCheckBox) {
			this.productCheckBox = productCheckBox;
		}

		public TextView getCountPriceTextView() {
			return countPriceTextView;
		}

		public void setCountPriceTextView(TextView countPriceTextView) {
			this.countPriceTextView = countPriceTextView;
		}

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
		TextView productCount = null;

		public TextView getProductCount() {
			return productCount;
		}

		public void setProductCount(TextView productCount) {
			this.productCount = productCount;
		}

		public TextView getSkuTextView() {
			return skuTextView;
		}

		public void setSkuTextView(TextView skuTextView) {
			this.skuTextView = skuTextView;
		}

		public TextView getShopNameView() {
			return shopNameView;
		}

		public void setShopNameView(TextView shopNameView) {
			this.shopNameView = shopNameView;
		}

		TextView skuTextView = null;
		TextView shopNameView = null;
		Button addButton = null;
		Button reduceButton = null;

		public Button getReduceButton() {
			return reduceButton;
		}

		public void setReduceButton(Button reduceButton) {
			this.reduceButton = reduceButton;
		}

		public Button getAddButton() {
			return addButton;
		}

		public void setAddButton(Button addButton) {
			this.addButton = addButton;
		}

		CheckBox productCheckBox = null;

	}
}
