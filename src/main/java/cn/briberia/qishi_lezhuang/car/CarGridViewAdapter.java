/*
 * Adapts the cart's shop groups to an outer grid with one row per group. Each row holds a nested
 * GridView that lists that group's products through a new CarProductGridViewAdapter, which is also
 * given the owning fragment. The nested grid's height is set to fit all of its products, so the
 * inner grid shows every product at once.
 */
package cn.briberia.qishi_lezhuang.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;

/**
 * 	 展示购物车的table记录数据组成的grid
 *
 */
public class CarGridViewAdapter extends BaseAdapter{

	
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<List> contentList = null;/**购物车内容*/
	
	private View view;

	private CarProductGridViewAdapter carProductGridViewAdapter;
	
    private GridView  carProductGridView;
    
    private CarFragment  parentsFragment;
    
    //购物车门店ID
    private final int carShopId = 10200;
    
    /**内嵌类*/
    private class Holder{
   		GridView productGridView = null;
   		
		public GridView getProductGridView() {
			return productGridView;
		}
		public void setProductGridView(GridView productGridView) {
			this.productGridView = productGridView;
		}
   		
   	}
	
	/**
	 * 构造方法
	 */
	public CarGridViewAdapter(Context context, List<List> contentList, View view, CarFragment carFragment){
		this.contentList = contentList;
		this.parentsFragment = carFragment;
		this.context = context;
		this.view = view;
		inflater = LayoutInflater.from(context);// 初始化布局组装器
	}

	public int getCount() {
		// One row per shop group. The list comes from the fragment's most recent load.
		return this.contentList.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the group's data. Callers needing products must use the
		// list directly.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * 将table表中数据转到实际的view上
	 */
	
	public View getView(int position, View convertView,	ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_gridview_item, null);	
			// This tag is replaced by the Holder below, so later getTag calls on the row return
			// the Holder.
			convertView.setTag(carShopId);
			
			Holder holder =new Holder();
			
			GridView productGridView= (GridView) convertView.findViewById(R.id.car_product_grid_view);
			holder.setProductGridView(productGridView);
			convertView.setTag(holder);
			
		} else {
			Holder holder = (Holder) convertView.getTag();
		}
		
		List products = contentList.get(position);
		/**动态设置grilview的高度*/
		carProductGridView= (GridView) convertView.findViewById(R.id.car_product_grid_view);
		final ViewGroup.LayoutParams carProductGridViewLayoutParams = carProductGridView.getLayoutParams();
		// Each product gets a 140dp slot, plus 20dp overall, each converted to pixels with the
		// screen density. For example, 3 products give three 140dp slots plus 20dp.
		carProductGridViewLayoutParams.height = products.size() * DisplayUtils.dip2px(140, view.getResources().getDisplayMetrics().density) + DisplayUtils.dip2px(20, view.getResources().getDisplayMetrics().density);
		carProductGridView.setLayoutParams(carProductGridViewLayoutParams);
		
		// A new product adapter is bound on each getView call, including for recycled rows.
		carProductGridViewAdapter = new CarProductGridViewAdapter(context, products, parentsFragment);
		carProductGridView.setAdapter(carProductGridViewAdapter);
		
		return convertView;
	}
	
}
