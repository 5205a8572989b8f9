/*
 * Shows the signed-in user's shopping cart in a pull-to-refresh grid. indexGet reads the user id
 * from a local file and fetches the cart, which is grouped by shop. It then fills contentMap with
 * every product keyed by cart id, all unselected, and builds the grid and totals from that data.
 * The select-all, delete and order buttons are wired only after that first load, and they all read
 * and write the shared "selected" flag (1 or 0) in contentMap. calPriceAndCount recomputes the
 * footer totals from those flags.
 */
package cn.briberia.qishi_lezhuang.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.pulltorefresh.library.PullToRefreshBase;
import cn.briberia.common.pulltorefresh.library.PullToRefreshGridView;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.qishi_lezhuang.R;
import cn.briberia.qishi_lezhuang.order.OrderView;
import cn.briberia.qishi_lezhuang.order.PreOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each pull (down or up) reloads the whole cart rather than paging. Selection state lives only in
 * contentMap and is reset to unselected on every reload.
 */
public class CarFragment extends BaseFragment {
	
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int  	PLUS_ONE_REQUEST_CODE = 0;
    private final String PLUS_ONE_URL = "http://developer.android.com";
	public  View _view;
	/**
	 * Keyed by String id, with untyped Map values.
	 */
	public  Map<String ,Map> productViewMapIds = new HashMap<String ,Map>();
	
    private String mParam1;
    private String mParam2;
    private String userId;
    
    private OnFragmentInteractionListener mListener;
    
    private FragmentActivity activity = null;
    
    private GridView gridView = null;
    private CarGridViewAdapter carGridViewAdapter = null;
    /**
     * One entry per shop group from the server, in the order the response map iterates. Each entry
     * is the list of product maps that CarGridViewAdapter shows as one row.
     */
    private List<List> contentList = null;
    /**
     * Product maps keyed by the cart entry "id". They are the same objects held in contentList, so
     * a change to "selected" here is visible to the row adapters too. It is null until the first
     * successful load.
     */
    public Map<String, Map> contentMap = null;

	/**
	 * No-op click handler, used for cancel and acknowledge buttons so that the dialog just closes.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog,int which) {
	  }
	};
    
	 private PullToRefreshGridView mPullRefreshGridView;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CarFragment.
     */
    public static CarFragment newInstance(String param1, String param2) {
    	// Arguments go in a Bundle so that onCreate can read them again after the system recreates
    	// the fragment.
    	CarFragment fragment = new CarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments (for example the no-arg constructor used alone), both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_car, container, false);
        // Touching the page hides the soft keyboard if some view has focus. The listener returns
        // true, consuming the touch, only when the keyboard was actually hidden.
        view.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
                // activity is assigned further down in onCreateView, before any touch can arrive.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);   
                // 得到InputMethodManager的实例   
                if (activity.getCurrentFocus() != null) {   
                   // 使得当前软键盘隐藏   
                   return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                   }
				return false;
			}
		});
        _view = view;
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView = (PullToRefreshGridView) _view.findViewById(R.id.pull_refresh_grid);
		// The inner GridView is kept because initContent sets the cart adapter on it directly.
		gridView = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(getActivity(), "刷新成功!", Toast.LENGTH_SHORT).show();
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(getActivity(), "加载成功!", Toast.LENGTH_SHORT).show();
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });

		//设置当显示的是空数据的列表的时候
		TextView tv = new TextView(getActivity()); 
		 // Shown by the pull-to-refresh view while the grid has no rows, including before the
		 // first response arrives.
		 tv.setGravity(Gravity.CENTER);
		 tv.setText("加载中…"); 
		 mPullRefreshGridView.setEmptyView(tv);

		/**初始化启动执行内容*/
		activity = this.getActivity();
		// Starts the network load. The grid and buttons are configured only when the response
		// arrives.
		init();
		
        return view;
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails attachment at once if the host activity does not implement the callback interface,
        // rather than failing on first use.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment does not keep a reference to the activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    
    /**第一次启动入口方法，加载购物车的数据*/
    private void init(){
    	//加载内容
		indexGet();
    }
    
    /**初始化购物车的内容*/
    private void initContent(){
    	
    	/**商品版块显示处理开始*/
    	
    	carGridViewAdapter = new CarGridViewAdapter(this.getActivity(), contentList, _view, this);
    	gridView.setAdapter(carGridViewAdapter);

    	/**页面下方按钮变量*/
    	Button allSelectedBtn = (Button) _view.findViewById(R.id.all_select_btn);
    	// The tags 0, 1 and 2 are the keys ButtonListener switches on. A new button needs both a
    	// tag here and a matching case there.
    	allSelectedBtn.setTag(0);
    	
    	Button delSelectedBtn = (Button) _view.findViewById(R.id.del_selected_btn);
    	delSelectedBtn.setTag(1);
    	
    	Button orderSubmitBtn= (Button) _view.findViewById(R.id.order_sumbit);
    	orderSubmitBtn.setTag(2);
    	
 
    	allSelectedBtn.setOnClickListener(new ButtonListener());
    	delSelectedBtn.setOnClickListener(new ButtonListener()); 
    	orderSubmitBtn.setOnClickListener(new ButtonListener());
    }
    
    /**按钮监听事件*/
    private final class ButtonListener implements View.OnClickListener {
	    
	    public void onClick(View v) {
	        // The tag is an Integer boxed as Object, so it is turned back into an int through its
	        // string form.
	        switch (Integer.valueOf(v.getTag().toString())) {
	        case 0:/**全选*/
	        	allSelected();
	            break;
	        case 1:/**删除*/
	        	deleteCar();
	            break;
	        case 2:/**下单*/
				preOrder();
	            break;
	        }
	    }
    }
	    
    // 显示确认对话框
	private boolean showConfirm(String title,String message) {

		// The dialog's only button uses the no-op listener. The boolean result is constant, and
		// callers ignore it.
		setAlertDialog(AlertDialog.BUTTON_NEGATIVE, "确定", listener, title, message);
		return false;

	}
	/*删除购物车中的信息*/
	private void deleteCar(){
		//点击选择按钮，将选中商品进行删除
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();// 创建AlertDialog对象
        alertDialog.setTitle("删除选择选中商品");  // 对话框标题
        alertDialog.setMessage("删除商品不可恢复，确定要删除吗？");// 对话框消息信息
        
        // Only the positive button triggers the deletion. Cancel just dismisses.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"确定", deleteListener); // 设置按钮1
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", listener);// 设置按钮3
        
        alertDialog.show();
	}
	
	
	/**确定删除：选中商品的id用"_"连接，请求删除后重新加载购物车*/
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Collects the ids of all selected entries. For example, selected ids 7 and 12 become
			// "7_12_" and then "7_12" once the trailing separator is removed below.
			String carIds = "";
			for (Map productMap : contentMap.values()) {
				if (Integer.valueOf(productMap.get("selected").toString()) == 1) {
					carIds += productMap.get("id") + "_";
				}
			}
			//去掉末尾的分隔符
			if (carIds.length() > 0) {
				carIds = carIds.substring(0, carIds.length() - 1);
			}
			// The joined ids are sent as the last path segment of a GET request, so a single call
			// removes all of them.
			String url = getString(R.string.mobile_base) + getString(R.string.mobile_product_car_delete) + "/" + carIds;
			HttpUtils_2 http = new HttpUtils_2();
			http.configCurrRequestExpiry(10000);
			http.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.d("Http", "start.....");
					}

					@Override
					public void onLoading(long total, long current) {
						Log.d("Http", "onLoading.....total:" + total + ",current:" + current);
					}

					@Override
					public void onSuccess(String result) {
						Log.d("Http", "result.....result:" + result);
						// 已离开页面
						if (getActivity() == null) {
							return;
						}
						// The cart is reloaded from the server instead of removing rows locally,
						// so the grid, contentMap and totals all come from one fresh response.
						indexGet();
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
					}
			});
		}
	};

	/*下定单页面*/
	private void preOrder(){
		Map order = new HashMap();
		List<Map> list = new ArrayList<Map>();
		int order_count = 0;
		// Held in cents: the server price is multiplied by 100 for both the line totals and the
		// order total.
		int order_count_price = 0;
		String orderName = "";
		String shopId = null;
		
        	Set<String> key = contentMap.keySet();
        	String carIds = "";
        	boolean flag = true;
        	Iterator<String> it = key.iterator();
        	while (it.hasNext()) {  
        		String k =it.next(); 
        		Map productMap = contentMap.get(k);
        		// Only entries with selected == 1 are ordered. For example, 3 units at price 15
        		// give countPrice 4500 and dealUnitPrice 1500.
        		int selected = Integer.valueOf(productMap.get("selected").toString());
        		if(selected == 1){
        			Map product = new HashMap();
        			int tempProductCount = Integer.valueOf(productMap.get("number").toString());
        			int tempProductCountPrice = tempProductCount * Integer.valueOf(productMap.get("price").toString());
        			
        			product.put("productName", productMap.get("proName"));
        			product.put("productCount", tempProductCount);
        			product.put("countPrice", tempProductCountPrice*100);
        			product.put("dealUnitPrice", Integer.valueOf(productMap.get("price").toString())*100);
        			product.put("shopId", productMap.get("shopId").toString());
        			product.put("productLogo", productMap.get("proImage"));
        			product.put("skuCode", productMap.get("skuCode"));
        			product.put("skuOption", productMap.get("skuOption"));
        			product.put("productId", productMap.get("productId"));
        			carIds += productMap.get("id") + "_";
        			// The first selected product fixes shopId. The first later product from a
        			// different shop aborts the loop, so one order covers one shop. Which product
        			// comes first depends on HashMap iteration order.
        			if(shopId != null && !shopId.equals(productMap.get("shopId").toString())){
        				flag = false;
        				break;
        			}else{
        				shopId = productMap.get("shopId").toString();
        				list.add(product);
	        			order_count += tempProductCount;
	        			order_count_price += tempProductCountPrice * 100;
	        			orderName += productMap.get("proName") + " ";
        			}
        		}
        	}
        	
        	// A mixed-shop selection only shows the error. Nothing is passed on to the order
        	// screen.
        	if(!flag){
        		showConfirm("下单错误", "一次下单只能选择同一店铺的商品");
        	}else{
        		order.put("dealPrice", order_count_price);
        		order.put("productCount", order_count);
        		order.put("shopId",shopId);
        		//商品名称过长时截断
        		if(orderName.length() > 100){
        			orderName=orderName.substring(0, 97) + "...";
        		}
        		order.put("orderName", orderName);
        		
        		// With nothing selected the list is empty and the button does nothing.
        		if(list.size() > 0){
    	    		Intent intent = new Intent();
    	    		Bundle bundle = new Bundle();
    	    		OrderView orderView = new OrderView();
    	    		orderView.setOrder(order);
    	    		orderView.setOrderDetails(list);
    	    		//去掉末尾的分隔符
    	    		if(carIds.length() > 0){
    	    			carIds = carIds.substring(0, carIds.length() -1);
    	    			// The cart ids travel with the order, joined by "_" as in deletion.
    	    			orderView.setCarIds(carIds);
    	    		}
    	    			
    	    		// The whole order and its details go to PreOrderActivity as one serialized
    	    		// OrderView.
    	    		bundle.putSerializable("orderView", orderView);
    	    		intent.putExtras(bundle);
    	    		intent.setClass(activity, PreOrderActivity.class);
    	    		activity.startActivity(intent);
    	    		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    	    	}
        	}
	}
	
	/*全选*/
	private void allSelected(){
        	Set<String> key = contentMap.keySet();
        	Iterator<String> it = key.iterator();
        	// Every cart entry is marked selected, whether or not its row is currently on screen.
        	while (it.hasNext()) {  
        		String k = it.next();
        		View v = _view.findViewWithTag(k);
        		// A row view is looked up by the cart id as its tag. Only when one is found as a
        		// LinearLayout is its checkbox ticked. The data flag below is set in either case.
        		if(v instanceof  LinearLayout){
        			CheckBox checkBox = (CheckBox) ((LinearLayout) v).findViewById(R.id.prodcut_check_box);
        			checkBox.setChecked(true);
        		}
        		contentMap.get(k).put("selected", 1);
			} 
        calPriceAndCount();
	}
	
	/**
	 * 计算商品件数和价格
	 */
	public void calPriceAndCount(){
		// Counts units and value for selected entries only. For example, 2 units at price 10 plus
		// 1 unit at price 5 give 3 units and 25.
		int productCount = 0;
		int productCountPrice = 0;
			Set<String> key = contentMap.keySet();
			Iterator<String> it = key.iterator();
			while (it.hasNext()) {
				String k = it.next();
				Map productMap = contentMap.get(k);
				int selected = Integer.valueOf(productMap.get("selected").toString());
				if(selected == 1){
					productCount += Integer.valueOf(productMap.get("number").toString());
					productCountPrice += Integer.valueOf(productMap.get("number").toString()) * Integer.valueOf(productMap.get("price").toString());
				}
			}
		TextView productCountText = (TextView) _view.findViewById(R.id.car_product_count);
		productCountText.setText(productCount + "件");
		TextView productCountPriceText = (TextView) _view.findViewById(R.id.car_product_count_price);
		// The integer total is multiplied by 100 and then divided by 100.0, so 25 is shown as
		// "￥25.0".
		productCountPriceText.setText("￥" + ((productCountPrice * 100 / 100.0)));
	}
	
	/**购物车的内容*/
	private void indexGet(){
		// The user id comes from the first record in files/base/userInfo.txt. Its "uid" field
		// becomes the last path segment of the cart URL.
		String path = getActivity().getBaseContext().getFilesDir() + "/base";
		String content = FileUtils.ReadFile("userInfo.txt", path);
		Log.d("content=", content);
		JSONParser jsonParser = new JSONParser();
		List resultList = jsonParser.execute(content);
		
		userId = ((Map) resultList.get(0)).get("uid").toString();
		
		String url = getString(R.string.mobile_base) + getString(R.string.mobile_product_cars);
		url += "/" + userId;
		Log.d("indexGet=", "start....."+ url);
		HttpUtils_2 http = new HttpUtils_2();
		http.configCurrRequestExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, url ,null,
			new RequestCallBack<String>() {

				@Override
				public void onStart() {
					Log.d("Http", "start.....");
				}

				@Override
				public void onLoading(long total, long current) {
					Log.d("Http", "onLoading.....total:" + total + ",current:" + current);
				}

				@Override
				public void onSuccess(String result) {
					Log.d("Http", "result.....result:" + result);
					// 已离开页面
					if (getActivity() == null) {
						return;
					}
					JSONParser jsonParser = new JSONParser();
					// "carList" maps a shop key to that shop's list of product maps.
					Map resultMap = (Map) jsonParser.StringToJSONObjectParser(result).get("carList");
					
					// New collections replace the old ones, so earlier selections and deleted
					// entries are dropped.
					contentList = new ArrayList<List>();
					contentMap = new HashMap<String, Map>();
					Set<String> key = resultMap.keySet();
		        	Iterator<String> it = key.iterator();
		        	while (it.hasNext()) {  
		        		String k = it.next(); 
		        		List products = (List) resultMap.get(k);
		        		contentList.add(products);
		        		for(int i = 0; i < products.size(); i ++ ){
		        			Map product = (Map) products.get(i);
		        			// Every product starts unselected. The "selected" field is added to
		        			// the parsed map itself, and the buttons and totals depend on it.
		        			product.put("selected", 0);
		        			// A product whose "id" repeats overwrites the earlier one in
		        			// contentMap but still appears in its group's list.
		        			contentMap.put(product.get("id").toString(), product);
		        		}
		        	} 
		        	//购物车内容填充
		        	initContent();
		        	// Recomputes the totals after the reset, so the footer shows 0 items until
		        	// something is selected.
		        	calPriceAndCount();
				}

				@Override
				public void onFailure(Throwable error, String msg) {
					// A failure is logged and shown in an alert. The previous content and selections stay as
					// they were.
					Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg );
					if (getActivity() != null) {
						showConfirm("加载失败", "网络连接失败，请稍后重试");
					}
				}
		});
	}
    
	
	
	/**
	 * 刷新gridview的内容
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {

        @Override
        protected List<Map> doInBackground(Void... params) {
            // The result is always null; only the return to the main thread in onPostExecute is
            // used.
            return null;
        }

        protected void onPostExecute(List<Map> result) {
        	/**加载数据，重新加全部数据*/
        	indexGet();
            // This runs right after the request is sent, so the refresh indicator stops before the
            // new data arrives.
            mPullRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }

      
    }
}
