/*
 * Binds order rows to grid cells for OrderFragment. Each row is a map holding an "order" map and a
 * "list" of detail maps. getView shows the order's number, time and total, the first product, and
 * either a pay button for state 0 or a state label otherwise. The row map is set as a tag on both
 * buttons: pay calls OrderFragment.fetchShopPayWay, and detail opens OrderDetailActivity with the
 * row copied into an OrderView. The list is the fragment's own contentList, so rows the fragment
 * appends show after notifyDataSetChanged.
 */
package cn.briberia.qishi_lezhuang.Index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.ImageUtils;
import cn.briberia.qishi_lezhuang.R;
import cn.briberia.qishi_lezhuang.order.OrderDetailActivity;
import cn.briberia.qishi_lezhuang.order.OrderView;

import java.util.List;
import java.util.Map;

public class OrderGridViewAdapter extends BaseAdapter {

    /**
     * The same list object the fragment appends to; never copied here.
     */
    private List<Map> contentList = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    private FragmentActivity activity;
    private OrderFragment orderFragment;


    /**
     * context is used for inflating, activity for starting the detail screen, and orderFragment
     * for the pay callback and image loading.
     */
    public OrderGridViewAdapter(Context context, List<Map> contentList,FragmentActivity activity,OrderFragment orderFragment) {

        this.contentList = contentList;
        this.context = context;
        this.activity = activity;
        this.orderFragment = orderFragment;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; row data must be read from contentList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row needs an "order" map with orderNo, createTime, dealPrice and state, plus a "list"
     * of details (possibly empty).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        Map orderView = contentList.get(position);


        Map order = (Map)orderView.get("order");
        List<Map> orderDetailList = (List<Map>)orderView.get("list");






        // Only a new cell looks up its views; a recycled cell reuses the Holder stored in its tag.
        if(convertView == null) {

            convertView = inflater.inflate(R.layout.orders_gridview_item, null);
            holder = new Holder();

            holder.tv = (TextView)convertView.findViewById(R.id.order_no);
            holder.priceTextView = (TextView)convertView.findViewById(R.id.order_price);
            holder.createTimeView = (TextView)convertView.findViewById(R.id.order_create_time);
            holder.productNameView = (TextView)convertView.findViewById(R.id.prodcut_name);
            holder.productCountView = (TextView)convertView.findViewById(R.id.prodcut_count);
            holder.productUnitPrice = (TextView)convertView.findViewById(R.id.prodcut_unit_price);

            holder.skuView = (TextView)convertView.findViewById(R.id.prodcut_sku);
            ImageView img = (ImageView)convertView.findViewById(R.id.product_logo);
            holder.img = img;
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }

        // Only the first detail entry is shown, even when an order has several products.
        if(orderDetailList.size()>0){

            Map orderDetail = orderDetailList.get(0);

            holder.productNameView.setText(orderDetail.get("productName").toString());

            holder.skuView.setText(orderDetail.get("skuOption").toString());
            holder.productCountView.setText("x" + orderDetail.get("productCount").toString());
            // dealUnitPrice is in hundredths; it is read as text, parsed to an int and divided by
            // 100.0, so "1250" shows as 12.5.
            holder.productUnitPrice.setText("  单价:￥" +Integer.valueOf(orderDetail.get("dealUnitPrice") .toString())/100.0);



            //加载图片
            ImageView img = holder.img;
            // Asks for a logo sized to 100 dp converted to pixels for this screen's density.
            String url = ImageUtils.getResizeUrl(orderDetail.get("productLogo").toString(), DisplayUtils.dip2px(100, img.getResources().getDisplayMetrics().density));

            orderFragment.imageLoader.displayImage(url,img, orderFragment.options, orderFragment.animateFirstListener);

            holder.img = img;

        }else{
            // 复用的行不留上一订单的商品
            holder.productNameView.setText("");
            holder.skuView.setText("");
            holder.productCountView.setText("");
            holder.productUnitPrice.setText("");
            orderFragment.imageLoader.displayImage(null, holder.img, orderFragment.options);
        }

        holder.tv.setText("   订单编号：" + order.get("orderNo").toString());
        holder.createTimeView.setText("   交易时间：" + order.get("createTime").toString());

        // dealPrice must be an Integer in the row map; a different numeric type fails this cast.
        Integer price = (Integer)order.get("dealPrice");


        // These two views are not cached in Holder, so they are looked up on every bind.
        Button orderPayBtn = (Button)convertView.findViewById(R.id.order_pay);
        TextView stateShowView = (TextView)convertView.findViewById(R.id.order_state_show);
        // Visibility is set by size. State 0 collapses the label to 0x0 and gives the pay button
        // 50x30 dp; any other state gives the label 80x30 dp and collapses the button. Both
        // branches size both views because recycled cells keep the previous row's sizes.
        if((Integer)order.get("state")==0){
            View view = stateShowView;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            view.setLayoutParams(lp);

            view = orderPayBtn;
            lp = view.getLayoutParams();
            lp.height = DisplayUtils.dip2px(30, convertView.getResources().getDisplayMetrics().density);
            lp.width = DisplayUtils.dip2px(50, convertView.getResources().getDisplayMetrics().density);
            view.setLayoutParams(lp);

        }else{
            View view = stateShowView;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = DisplayUtils.dip2px(30, convertView.getResources().getDisplayMetrics().density);
            lp.width = DisplayUtils.dip2px(80, convertView.getResources().getDisplayMetrics().density);
            view.setLayoutParams(lp);

            view = orderPayBtn;
            lp = view.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            view.setLayoutParams(lp);
        }



        // Shown in the same hundredths convention, so 1999 displays as ￥19.99.
        holder.priceTextView.setText("   ￥" + price / 100.0 );




        Button orderDetailBtn = (Button)convertView.findViewById(R.id.order_detail);
        // A new listener is set on each bind. It reads the row from the tag rather than capturing
        // a position, so it always sees the row the cell currently shows.
        orderPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map map = (Map)v.getTag();
                //支付
                orderFragment.fetchShopPayWay(map);

            }
        });
        // Both tags must be reset on every bind so a recycled cell's buttons act on its current
        // row.
        orderPayBtn.setTag(orderView);
        orderDetailBtn.setTag(orderView);
        orderDetailBtn.setOnClickListener(new ButtonListener());


        return convertView;

    }

    /**
     * Caches a cell's views from its first inflation; the tv field is the order-number text.
     */
    private class Holder {

        TextView tv = null;
        TextView priceTextView = null;

        ImageView img = null;

        TextView createTimeView = null;

        TextView productNameView = null;
        TextView productCountView = null;
        TextView skuView = null;
        TextView productUnitPrice = null;




        public TextView getCreateTimeView() {
            return createTimeView;
        }

        public void setCreateTimeView(TextView createTimeView) {
            this.createTimeView = createTimeView;
        }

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

    /**
     * One click handler class for detail buttons; the tag set in getView must be a row map. The
     * order map and detail list are wrapped in a Serializable OrderView so they can travel in the
     * intent extras.
     */
    private final class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Map map = (Map)v.getTag();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            OrderView orderView = new OrderView();
            orderView.setOrder((Map)map.get("order"));
            orderView.setOrderDetails((List<Map>) map.get("list"));
            bundle.putSerializable("orderView", orderView);
            intent.putExtras(bundle);
            intent.setClass(activity, OrderDetailActivity.class);
            activity.startActivity(intent);
            // The slide animation applies to this transition because it is set right after
            // startActivity.
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        }
    }

}
