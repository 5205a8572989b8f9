/*
 * Shows an order review form for the order carried in the host intent's "orderView" extra, then
 * submits it. onCreateView inflates a pull-to-refresh scroll view, makes touches collapse the city
 * picker and hide the keyboard, and calls initContent to fill in the price, product grid and
 * buttons. Submitting runs checkOrder on the receiver name and phone. postOrderApply then copies
 * the form fields into the order map and starts an AsyncTask. Its background step builds form
 * pairs with setPostData and POSTs them, and onPostExecute turns the returned "result" code into a
 * dialog and navigation. onSelectedChange writes a chosen area into the area field, and the picker
 * is given this fragment as its citypicker.
 */
package cn.briberia.qishi_lezhuang.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briberia.android.widget.citypicker.CityPicker;
import cn.briberia.base.BaseFragment;
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.pulltorefresh.library.PullToRefreshBase;
import cn.briberia.common.pulltorefresh.library.PullToRefreshScrollView;
import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.common.utils.Regexp;
import cn.briberia.common.utils.StringUtil;
import cn.briberia.qishi_lezhuang.IndexActivity;
import cn.briberia.qishi_lezhuang.MainActivity;
import cn.briberia.qishi_lezhuang.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PreOrderFragment extends BaseFragment {
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	/**
	 * Root view set in onCreateView. Every findViewById in this class goes through it, so none of
	 * those methods may run before onCreateView.
	 */
	private View _view;
	/**
	 * Set in onCreateView so anonymous listeners can pass this fragment to the city picker.
	 */
	private PreOrderFragment self;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	/**
	 * The host activity, cast in onAttach and cleared in onDetach.
	 */
	private OnFragmentInteractionListener mListener;
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private final String PLUS_ONE_URL = "http://developer.android.com";

	/**
	 * Cached in onCreateView. setPostData uses it for the files directory and for navigation, and
	 * the AsyncTask's onPostExecute uses it to start IndexActivity.
	 */
	private FragmentActivity activity;

	private PullToRefreshScrollView mPullToRefreshScrollView;
	private CityPicker cityPicker;
	/**
	 * Order data taken from the host intent. initContent, postOrderApply and setPostData all read
	 * its getOrder() map and getOrderDetails() list.
	 */
	private OrderView orderView ;
	private GridView preOrderProductGridView;
	private ScrollView scrollView = null;
	private PreOrderProductGridViewAdapter preOrderProductGridViewAdapter = null;

	public PreOrderFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment PreOrderFragment.
	 */
	public static PreOrderFragment newInstance(String param1, String param2) {
		PreOrderFragment fragment = new PreOrderFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every image shows the stub drawable while loading, for an empty URI or on failure, and
		// is cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.stub)
				.showImageForEmptyUri(R.drawable.stub)
				.showImageOnFail(R.drawable.stub)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		imageLoader =ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));


		// Arguments exist only when the fragment was built by newInstance. PreOrderActivity uses
		// the plain constructor, so both params stay null there.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Read before inflating because initContent, called further down, needs orderView to
		// compute the price and grid height.
		orderView =(OrderView) getActivity().getIntent().getExtras().getSerializable("orderView");


		View view = inflater.inflate(R.layout.fragment_pre_order, container, false);

		_view = view;

		self = this;
		mPullToRefreshScrollView = (PullToRefreshScrollView)_view.findViewById(R.id.pull_refresh_grid);

		scrollView = mPullToRefreshScrollView.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Neither pull direction reloads anything; each one just ends the refresh
				// indicator right away.
				mPullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mPullToRefreshScrollView.onRefreshComplete();
			}
		});

		scrollView = mPullToRefreshScrollView.getRefreshableView();

		////////////////////////////////////////////////////////////////////////////////////////////////////////
		activity = this.getActivity();

		// Must come after _view, mPullToRefreshScrollView and activity are set, since initContent
		// uses all three.
		initContent();

		//事件处理
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				//隐藏城市插件
				hideCityPicker();


				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (activity.getCurrentFocus() != null) {
					// Returns true when the keyboard was actually hidden. That consumes the touch,
					// so the scroll view does not handle it; returning false lets the touch
					// scroll.
					return imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 0);
				}
				return false;
			}
		});
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Also hides any open keyboard once, when the view is first built.
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		}
		return view;
	}

	/**
	 * 收起城市选择框
	 */
	private void hideCityPicker(){
		if(cityPicker !=null){

			ViewGroup.LayoutParams vLayoutParams = cityPicker.getLayoutParams();
			// Collapses the picker by setting its height from dip2px(0, density) rather than
			// changing its visibility. The area field's click handler sets the height back to 200
			// dp and makes it VISIBLE.
			vLayoutParams.height = DisplayUtils.dip2px(0,cityPicker.getResources().getDisplayMetrics().density);
			cityPicker.setLayoutParams(vLayoutParams);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnFragmentInteractionListener, or attaching fails with a
			// ClassCastException naming the activity. PreOrderActivity implements it.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onSelectedChange(String value) {
		// The text set here is what postOrderApply later reads into receiveAddress.
		TextView areaEditText = (TextView)_view.findViewById(R.id.order_area);
		areaEditText.setText(value);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private void init(){
		indexGet();
	}

	/**
	 * 校验订单输入
	 * @return
     */
	private boolean checkOrder(){
		// The name is checked first, then the phone, and only the first failure gets a dialog. The
		// phone must be non-empty and pass Regexp.checkPhone. For example, an empty name with a
		// valid phone shows only the name dialog and returns false.
		boolean flag = true;
		TextView orderReceiveNameTextView = (TextView)_view.findViewById(R.id.order_revice_name);
		TextView orderReceivePhoneTextView = (TextView)_view.findViewById(R.id.order_revice_phone);

		if(orderReceiveNameTextView.getText()==null ||  StringUtil.isEmpty(orderReceiveNameTextView.getText().toString())){
			checkOrder("校验错误","请输入收货人");
			flag = false;
		}else if(orderReceivePhoneTextView.getText()==null || StringUtil.isEmpty(orderReceivePhoneTextView.getText().toString()) || !Regexp.checkPhone(orderReceivePhoneTextView.getText().toString())){
			checkOrder("校验错误","请输入正确接收手机号");
			flag = false;
		}
		return flag;
	}

	/**
	 * 弹出提示框
	 * @return
	 */
	private boolean checkOrder(String title,String message){

		// Shows a dialog whose one negative button uses the no-op listener below. The method
		// always returns false, so the caller's flag is set separately.
		setAlertDialog(DialogInterface.BUTTON_NEGATIVE,"确定",listener,title,message);
		return false;

	}

	//实现Click的Listener
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};


	private void postOrderApply(){

		TextView orderReceiveNameTextView = (TextView)_view.findViewById(R.id.order_revice_name);
		TextView orderReceivePhoneTextView = (TextView)_view.findViewById(R.id.order_revice_phone);
		TextView areaTextView = (TextView)_view.findViewById(R.id.order_area);
		TextView orderRemarksTextView = (TextView)_view.findViewById(R.id.order_remarks);
		TextView orderAddressView = (TextView)_view.findViewById(R.id.order_address);



		// The order map from orderView is changed in place and set back. The values are the
		// fields' CharSequence text, which setPostData later turns into strings with toString().
		Map order = orderView.getOrder();
		order.put("receiveName",orderReceiveNameTextView.getText());
		order.put("receivePhone",orderReceivePhoneTextView.getText());
		// Joins the picked area and the street field with one space, e.g. area "A" and address "B
		// 1" become "A B 1".
		order.put("receiveAddress",areaTextView.getText()+" "+orderAddressView.getText());
		order.put("remark",orderRemarksTextView.getText());
		orderView.setOrder(order);

		// The request runs in doInBackground and the result handling runs on the main thread. A
		// null result (no user stored, or a failed request, already told in its catch) is dropped.
		new AsyncTask<String, Void,Object>(){
			@Override
			protected void onPostExecute(Object obj) {
				super.onPostExecute(obj);

				Map resultMap = (Map) obj;
				// 请求失败时没有结果；已离开页面时不再处理
				if(resultMap == null || getActivity() == null){
					return;
				}
				// The response's "code" is parsed from its string form. 200 or 201 shows the
				// success dialog and opens IndexActivity with tabid 2 in its extras. Any other
				// code shows the response's "message", so that key must be present on failure.
				int code = Integer.valueOf(resultMap.get("code").toString()).intValue();
				if(code==200 || code==201){
					//订单成功
					checkOrder("下单成功","等待支付");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("tabid", 2);
					intent.putExtras(bundle);
					intent.setClass(activity,IndexActivity.class);
					activity.startActivity(intent);

				}else {
					checkOrder("下单异常", resultMap.get("message").toString());
				}
			}
			@Override
			protected Object doInBackground(String... values) {
				// When no user is stored, setPostData starts the login screen and returns an empty
				// list, and no request goes out.
				return postDataOrderApply();
			}
		}.execute();
	}

	private List<NameValuePair> setPostData(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Uses the same stored-user test as PreOrderActivity's cart button: a non-empty parse of
		// userInfo.txt means a user is present.
		String path = activity.getFilesDir()+"/base";
		String content = FileUtils.ReadFile("userInfo.txt",path);
		Log.d("content=",content);
		JSONParser parser = new JSONParser();
		List<Map> ulist = parser.execute(content);
		if (ulist!=null && ulist.size()!=0){

			Map order = orderView.getOrder();
			List productlist = orderView.getOrderDetails();


			list.add(new BasicNameValuePair("carIds",orderView.getCarIds()));

			list.add(new BasicNameValuePair("order.receiveName",order.get("receiveName").toString()));
			list.add(new BasicNameValuePair("order.receivePhone",order.get("receivePhone").toString()));
			list.add(new BasicNameValuePair("order.receiveAddress",order.get("receiveAddress").toString()));
			list.add(new BasicNameValuePair("order.remark",order.get("remark").toString()));

			// originalPrice, dealPrice and payPrice all carry the order's dealPrice value.
			list.add(new BasicNameValuePair("order.originalPrice",order.get("dealPrice").toString()));
			list.add(new BasicNameValuePair("order.dealPrice",order.get("dealPrice").toString()));
			list.add(new BasicNameValuePair("order.payPrice",order.get("dealPrice").toString()));
			list.add(new BasicNameValuePair("order.productCount",order.get("productCount").toString()));
			// The user id is the "uid" of the first parsed user entry.
			list.add(new BasicNameValuePair("order.userId",ulist.get(0).get("uid").toString()));
			list.add(new BasicNameValuePair("order.shopId",order.get("shopId").toString()));
			list.add(new BasicNameValuePair("order.orderName",order.get("orderName").toString()));

			// Each product gets fields under an index from 0, e.g. two products give
			// list[0].productId and list[1].productId. As at the order level, originalUnitPrice
			// takes the dealUnitPrice value.
			for (int i = 0;i<productlist.size();i++) {
				Map product = (Map)productlist.get(i);
				list.add(new BasicNameValuePair("list["+i+"].originalUnitPrice",product.get("dealUnitPrice").toString()));
				list.add(new BasicNameValuePair("list["+i+"].dealUnitPrice",product.get("dealUnitPrice").toString()));
				list.add(new BasicNameValuePair("list["+i+"].countPrice",product.get("countPrice").toString()));
				list.add(new BasicNameValuePair("list["+i+"].productId",product.get("productId").toString()));
				list.add(new BasicNameValuePair("list["+i+"].productCount",product.get("productCount").toString()));
				list.add(new BasicNameValuePair("list["+i+"].skuCode",product.get("skuCode").toString()));
				list.add(new BasicNameValuePair("list["+i+"].skuOption",product.get("skuOption").toString()));
				list.add(new BasicNameValuePair("list["+i+"].productName",product.get("productName").toString()));
				list.add(new BasicNameValuePair("list["+i+"].productLogo",product.get("productLogo").toString()));
				list.add(new BasicNameValuePair("list["+i+"].shopId",product.get("shopId").toString()));
			}
		}else{
			//未登录，跳转登录
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.slide_out_to_top);
		}

		return list;
	}

	/**
	 * 提交服务器，申请订单
	 */
	private Map postDataOrderApply(){
		Map resultMap = null;

		//http连接创建
		String url = getString(R.string.mobile_base)+getString(R.string.mobile_product_order_new);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// Called from doInBackground, so the file read and the map lookups in setPostData run off
		// the main thread.
		List<NameValuePair> list = setPostData();
		// 未登录：已跳转登录，不提交
		if (list.isEmpty()) {
			return resultMap;
		}

		try {
			//提交参数设置
			HttpEntity httpEntity = new UrlEncodedFormEntity(list, "UTF-8");
			httppost.setEntity(httpEntity);

			//提交
			HttpResponse response = httpClient.execute(httppost);

			//监听处理
			JSONParser parser = new JSONParser();
			String st = EntityUtils.toString(response.getEntity());
			// Only the "result" object of the JSON body is kept, and onPostExecute reads its
			// "code" and "message".
			resultMap = (Map)parser.StringToJSONObjectParser(st).get("result");

		} catch (UnsupportedEncodingException e) {
			Log.d("UnsupportedEncodingException=", e.getLocalizedMessage());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.d("ClientProtocolException=", e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("IOException=",String.valueOf(e.getLocalizedMessage()));
			e.printStackTrace();
			// ClientProtocolException extends IOException but is caught first, so only the other
			// I/O failures reach this dialog. The getActivity() check skips the dialog once the
			// fragment is detached.
			if (getActivity() != null) {
				checkOrder("下单异常", "网络连接失败，请稍后重试");
			}
		}
		// Runs after the request whether it succeeded or one of the caught exceptions was logged.
		httpClient.getConnectionManager().shutdown();

		return resultMap;

	}

	private void modifyCar(){

	}

	private void deleteCar(){

	}

	private void postModifyCar(){

	}

	private void postDeleteCar(){

	}

	private void initContent(){
		// A click opens the picker at 200 dp and registers this fragment as its citypicker so a
		// selection can come back.
		TextView areaEditText = (TextView)_view.findViewById(R.id.order_area);
		areaEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			//弹出城市选择框
			cityPicker = (CityPicker)_view.findViewById(R.id.citypicker);
			cityPicker.citypicker = self;

			ViewGroup.LayoutParams vLayoutParams = cityPicker.getLayoutParams();
			vLayoutParams.height = DisplayUtils.dip2px(200,cityPicker.getResources().getDisplayMetrics().density);
			cityPicker.setLayoutParams(vLayoutParams);
			cityPicker.setVisibility(View.VISIBLE);

			}
		});

		//订单提交按钮
		Button orderSubmit = (Button)_view.findViewById(R.id.order_submit);
		orderSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(checkOrder()){//校验
					//校验通过，提交服务器申请
					postOrderApply();
				}
			}
		});

		TextView orderPriceView =  (TextView)_view.findViewById(R.id.order_price);
		// dealPrice must be stored as an Integer and is divided by 100 for display, e.g. 12345
		// shows as 123.45.
		orderPriceView.setText("    金额：￥"+Double.valueOf(((Integer )orderView.getOrder().get("dealPrice")).intValue())/100);

		preOrderProductGridView = (GridView)_view.findViewById(R.id.pre_order_grid_view);
		ViewGroup.LayoutParams orderDetailGridViewLayoutParams = preOrderProductGridView.getLayoutParams();
		// The grid gets a fixed height of the item count times the pixel size of 120 dp, so it
		// shows every row inside the scroll view. For example, three products give three times
		// that size.
		orderDetailGridViewLayoutParams.height = orderView.getOrderDetails().size()*DisplayUtils.dip2px(120,PreOrderFragment.this.getActivity().getResources().getDisplayMetrics().density);
		preOrderProductGridView.setLayoutParams(orderDetailGridViewLayoutParams);

		// The adapter receives both the order details list and this fragment.
		preOrderProductGridViewAdapter = new PreOrderProductGridViewAdapter(this.getActivity(),orderView.getOrderDetails(),this);
		preOrderProductGridView.setAdapter(preOrderProductGridViewAdapter);

		// Ends any refresh indicator still showing once the content is built.
		mPullToRefreshScrollView.onRefreshComplete();
	}


	private void indexGet(){

		String url = "";
		Log.d("indexGet=","start....."+url);
		HttpUtils_2 http = new HttpUtils_2();
		// HttpUtils_2 sends the GET with an expiry of 10000 and reports the outcome through the
		// callbacks below.
		http.configCurrRequestExpiry(10000L);
		http.send(HttpRequest.HttpMethod.GET,url, null,
				new RequestCallBack<String>(){
					@Override
					public void onStart() {
						Log.d("Http","start.....");
					}

					@Override
					public void onLoading(long total, long current) {
						Log.d("Http","onLoading.....total:"+total+",current:"+current);
					}

					@Override
					public void onSuccess(String result) {
						Log.d("Http","result.....result:"+result);
						JSONParser parser = new JSONParser();
						List<Map> list = parser.execute(result);
						Log.d("list","result.....result:"+list.size());
						Log.d("list","result.....result:"+list);

						if(list.size()>0) {
							Map shopProductMap = list.get(0);

							// Only the first parsed map is used. When it has "proList", that list
							// is stored in contentList and initContent rebuilds the form.
							if(shopProductMap.containsKey("proList")) {
								contentList = (List) shopProductMap.get("proList");
								initContent();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						Log.d("Http","Throwable.....error:"+error+",msg:"+msg);
					}
				});
	}


	/**
	 * The background step returns null and does no work. onPostExecute reloads through indexGet
	 * and then ends the refresh indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {

		@Override
		protected List<Map> doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(List<Map> result) {
			indexGet();
			mPullToRefreshScrollView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}




	/**
	 * Filled only by indexGet's success callback, from the first map's "proList".
	 */
	public List<Map> contentList = null;

}
