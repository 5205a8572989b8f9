/*
 * Binds a list of order detail maps to grid cells, one product per cell, and reuses each cell's
 * views through a Holder stored as the view tag. Each cell shows the name, SKU option, count and
 * unit price from its map. It also loads a resized product logo using the image loading fields of
 * the fragment passed in.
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

public class OrderDetailProductGridViewAdapter extends BaseAdapter {
    private List<Map> contentList = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    private BaseFragment baseFragment;

    /**
     * The list must not be null, since getCount reads its size; the fragment is kept only for its
     * image loading fields.
     */
    public OrderDetailProductGridViewAdapter(Context context, List<Map> list,BaseFragment baseFragment) {
        this.contentList = list;
        this.context = context;
        this.baseFragment = baseFragment;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return contentList.size();
    }

    /**
     * Returns the position itself rather than the detail map, so callers must index into
     * contentList to get the data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
            ViewGroup parent) {
        Holder holder;
        // A new cell is inflated and its views are looked up once; recycled cells reuse the Holder
        // from their tag and skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_detail_gridview_item, null);

            holder = new Holder();
            holder.setPriceTextView((TextView) convertView.findViewById(R.id.order_price));
            holder.setProductNameView((TextView)convertView.findViewById(R.id.prodcut_name));
            holder.setProductCountView((TextView)convertView.findViewById(R.id.prodcut_count));
            holder.setProductUnitPrice((TextView)convertView.findViewById(R.id.prodcut_unit_price));
            holder.setSkuView((TextView)convertView.findViewById(R.id.prodcut_sku));
            ImageView img = (ImageView) convertView.findViewById(R.id.product_logo);
            holder.setImg(img);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
         
        Map orderDetail = contentList.get(position); 
        // Every detail map must contain productName, skuOption, productCount, dealUnitPrice and
        // productLogo, since each is read with toString and a missing key throws.
        holder.getProductNameView().setText((orderDetail.get("productName").toString()));
        holder.getSkuView().setText((orderDetail.get("skuOption").toString()));
        // A count of 2 shows as x2.
        holder.getProductCountView().setText("x"+orderDetail.get("productCount").toString());
        // dealUnitPrice is parsed from its string form and divided by 100d, so 350 shows as 3.5.
        holder.getProductUnitPrice().setText("  单价:￥"+((Integer)(Integer.valueOf(orderDetail.get("dealUnitPrice").toString())))/100d);
        
        ImageView img = holder.getImg();
        String tempImageUrl = orderDetail.get("productLogo").toString();
        // ImageUtils rewrites the logo URL for a size of 100 dp, converted to pixels with the
        // screen density.
        String imageUrl = ImageUtils.getResizeUrl(tempImageUrl,DisplayUtils.dip2px(100, img.getResources().getDisplayMetrics().density));
        // Uses the imageLoader, options and animateFirstListener fields of the fragment given to
        // the constructor.
        baseFragment.imageLoader.displayImage(imageUrl, img, baseFragment.options, baseFragment.animateFirstListener);
        holder.setImg(img);
        return convertView;
    }
    /**
     * Caches one cell's views so getView can fill a recycled cell without looking them up again.
     */
    private class Holder {
        TextView priceTextView = null;
        ImageView img = null;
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
}
