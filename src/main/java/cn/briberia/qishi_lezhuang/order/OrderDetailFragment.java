/*
 * Shows one order's details from a serialized OrderView in the host activity's intent, and lets
 * the user pay an unpaid order through the Alipay SDK. onCreateView reads the order and calls
 * initContent, which fills the text fields, shows either the pay button or the state label
 * depending on the order state, and binds the product grid. Pulling the scroll view runs
 * GetDataTask, whose onPostExecute calls indexGet to fetch the order again and redraw it. Tapping
 * pay calls fetchShopPayWay to get the shop's payment account; pay then builds and signs an order
 * string and runs PayTask on a worker thread. Results come back through mHandler on the main
 * thread, which shows a toast and, on success, opens IndexActivity.
 */
package cn.briberia.qishi_lezhuang.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briberia.android.widget.photoview.PhotoView;
import cn.briberia.base.BaseFragment;
import cn.briberia.base.alipay.SignUtils;
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.pulltorefresh.library.PullToRefreshBase;
import cn.briberia.common.pulltorefresh.library.PullToRefreshScrollView;
import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.qishi_lezhuang.IndexActivity;
import cn.briberia.qishi_lezhuang.R;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link BaseFragment} subclass. 
 * Use the {@link OrderDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class OrderDetailFragment extends BaseFragment { 
 
    private static final String ARG_PARAM1 = "param1"; 
    private static final String ARG_PARAM2 = "param2"; 
    private static final int PLUS_ONE_REQUEST_CODE = 0; 

    /**
     * Pull-to-refresh wrapper around the scroll view; its refresh indicator is stopped in
     * initContent and in the failure callback of indexGet.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private final String PLUS_ONE_URL = "http://developer.android.com";
    private OnFragmentInteractionListener mListener;
    public View _view;
    private ScrollView scrollView = null;
    private OrderDetailProductGridViewAdapter orderDetailProductGridViewAdapter = null;
    public Map productFull = null;
    /**
     * Set in onCreateView and used by pay, check, getSDKVersion and mHandler, so those only work
     * after the view has been created.
     */
    private FragmentActivity activity =null;
    private Map shop = null;
    private GridView orderDetailGridView = null;
    private String mParam1;
    private String mParam2;
    /**
     * Order on screen; read from the intent in onCreateView and replaced field by field in the
     * success callback of indexGet.
     */
    private OrderView orderView;
    /**
     * Button listener for the error dialog; its onClick body is empty, so pressing the button runs
     * no code of its own here.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderDetailFragment.
     */
    public static OrderDetailFragment newInstance(String param1, String param2) {
        // Stores both arguments in a Bundle, which the framework keeps when the fragment is
        // recreated; onCreate reads them back under the same keys.
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public OrderDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity's intent must carry extras with an OrderView under the key orderView,
        // because initContent reads every displayed value from it.
        orderView = (OrderView)getActivity().getIntent().getExtras().getSerializable("orderView");
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        this._view = view;
        mPullToRefreshScrollView = (PullToRefreshScrollView) _view.findViewById(R.id.pull_refresh_grid);
        scrollView = mPullToRefreshScrollView.getRefreshableView();
         
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Toast.makeText(OrderDetailFragment.this.getActivity(), "刷新成功!", Toast.LENGTH_SHORT).show();

                // execute the task to get latest data
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Toast.makeText(OrderDetailFragment.this.getActivity(), "刷新成功!", Toast.LENGTH_SHORT).show();

                // execute the task to get latest data
                new GetDataTask().execute();
            }
        });
        scrollView = mPullToRefreshScrollView.getRefreshableView(); 
        // Cached so the payment thread and mHandler can reach the activity without calling
        // getActivity later.
        activity = this.getActivity();
        this._view = view;
        // Draws the screen straight away from the intent's copy of the order; a network reload
        // only happens after a pull.
        initContent();
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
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
     * Fills the view from orderView and can run many times: once at first draw and again after
     * each successful reload. For that reason it resets layout sizes and replaces the grid adapter
     * each time rather than adding to them.
     */
    private void initContent(){
        ViewGroup.LayoutParams layoutParams=null;
        TextView orderNoView = (TextView)_view.findViewById(R.id.order_no);
        // Each value is concatenated as it is, so a key missing from the order map shows as the
        // text null.
        orderNoView.setText("    订单编号："+orderView.getOrder().get("orderNo"));
        
        TextView createTimeView = (TextView)_view.findViewById(R.id.order_creatime_time);
        createTimeView.setText("    创建时间："+orderView.getOrder().get("createTime"));
        
        
        TextView finishTimeView = (TextView)_view.findViewById(R.id.order_finish_time);
        finishTimeView.setText("    完成时间："+orderView.getOrder().get("finishTime"));
        
        TextView orderAddressView = (TextView)_view.findViewById(R.id.order_address);
        orderAddressView.setText("    详细地址："+orderView.getOrder().get("receiveAddress"));
        
        TextView receiveNameView = (TextView)_view.findViewById(R.id.order_revice_name);
        receiveNameView.setText("     收 货 人："+orderView.getOrder().get("receiveName"));
                
        TextView receivePhoneView = (TextView)_view.findViewById(R.id.order_revice_phone);
        receivePhoneView.setText("    收货电话："+orderView.getOrder().get("receivePhone"));
        
        TextView remarkView = (TextView)_view.findViewById(R.id.order_remarks);
        remarkView.setText("    备       注："+orderView.getOrder().get("remark"));
        
        TextView orderPriceView = (TextView)_view.findViewById(R.id.order_price);
        // dealPrice must be an Integer in hundredths, and dividing by 100d gives the displayed
        // amount; for example, 1250 shows as ￥12.5 and 1200 as ￥12.0.
        orderPriceView.setText("    金额：￥"+((Integer)orderView.getOrder().get("dealPrice")).intValue()/100d);
        
        TextView orderDescView = (TextView)_view.findViewById(R.id.order_desc);
        orderDescView.setText("物流信息："+orderView.getOrder().get("orderDesc"));
        
        Button orderPayBtn = (Button)_view.findViewById(R.id.order_pay); 
        TextView stateShowView = (TextView)_view.findViewById(R.id.order_state_show);
        
        // The order map is read when the button is clicked, so after a reload the payment uses the
        // refreshed order fields.
        orderPayBtn.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View arg0) { 
               
                fetchShopPayWay(orderView.getOrder());
            }
        });
        // State 0 shows the pay button at 80 by 40 dp and shrinks the state label to zero size;
        // any other state does the reverse. Both views stay in the layout, but the hidden one
        // takes no space.
        if(((Integer)orderView.getOrder().get("state")).intValue() == 0){
            layoutParams = stateShowView.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.width = 0;
            stateShowView.setLayoutParams(layoutParams);
            
            layoutParams = orderPayBtn.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(40, _view.getResources().getDisplayMetrics().density);
            layoutParams.width = DisplayUtils.dip2px(80, _view.getResources().getDisplayMetrics().density);
            orderPayBtn.setLayoutParams(layoutParams);
        }else{
            layoutParams = stateShowView.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(40, _view.getResources().getDisplayMetrics().density);
            layoutParams.width = DisplayUtils.dip2px(80, _view.getResources().getDisplayMetrics().density);
            stateShowView.setLayoutParams(layoutParams);
            
            layoutParams = orderPayBtn.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.width = 0;
            orderPayBtn.setLayoutParams(layoutParams);
            
        }
        orderDetailGridView = (GridView)_view.findViewById(R.id.order_detail_grid_view);       
        layoutParams = orderDetailGridView.getLayoutParams();
        // A GridView inside a ScrollView does not measure its full content height by itself, so
        // the height is fixed at 120 dp per detail row; three details give three times the pixel
        // value of 120 dp.
        layoutParams.height = orderView.getOrderDetails().size()*(DisplayUtils.dip2px(120, this.getActivity().getResources().getDisplayMetrics().density));
        orderDetailGridView.setLayoutParams(layoutParams);
        orderDetailProductGridViewAdapter = new OrderDetailProductGridViewAdapter(this.getActivity(), orderView.getOrderDetails(),this);
        orderDetailGridView.setAdapter(orderDetailProductGridViewAdapter);
        // Stopping the refresh indicator here means both the first draw and each successful reload
        // end the spinner.
        mPullToRefreshScrollView.onRefreshComplete();
    }
    /**
     * Fetches the current version of the shown order by its id, with a 10 second request expiry.
     * On success it replaces the order map and detail list of orderView and then redraws the
     * screen.
     */
    private void indexGet() {

        this.getActivity().getIntent().getExtras();
        // The order map must contain an id; its string form becomes the last path segment of the
        // request URL.
        String orderId = orderView.getOrder().get("id").toString();
        Log.d("indexGet", "productActivity  productId=" + orderId);
        String urlPath = this.getString(R.string.mobile_base) + this.getString(R.string.mobile_product_order_show) + "/" + orderId;
        Log.d("indexGet=", "start....." + urlPath);

        HttpUtils_2 http = new HttpUtils_2();
        http.configCurrRequestExpiry(10 * 1000L);

        http.send(HttpRequest.HttpMethod.GET, urlPath, null, new RequestCallBack<String>() {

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
                JSONParser parser = new JSONParser();
                // Expects the response to have a top-level orderView object that holds an order
                // map and a list of detail maps under list.
                Map orderViewMap = (Map)parser.StringToJSONObjectParser(result).get("orderView");
                orderView.setOrder((Map) orderViewMap.get("order"));
                orderView.setOrderDetails((List)orderViewMap.get("list"));
                initContent();
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
                // On failure only the refresh indicator is stopped; the order already on screen
                // stays as it is.
                mPullToRefreshScrollView.onRefreshComplete();
            }
        });
    } 

    /**
     * Looks up the payment account for the order's shopId, then either starts payment or shows an
     * error dialog. The map must hold shopId, orderName, payOrderNo and dealPrice as an Integer.
     */
    public void fetchShopPayWay(final Map map){
        
        final String shopId = map.get("shopId").toString();
        final String urlPath = this.getString(R.string.mobile_base) + this.getString(R.string.moible_shop_pay_account_way) + "/" + shopId;

        HttpUtils_2 http = new HttpUtils_2();
        http.configCurrRequestExpiry(10 * 1000L);
        http.send(HttpRequest.HttpMethod.GET, urlPath, null, new RequestCallBack<String>() {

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
                // the response carries the shop's signing key, so its content is not logged
                Log.d("Http", "result.....");
                // 已离开页面
                if (getActivity() == null) {
                    return;
                }
                JSONParser parser = new JSONParser();
                // An empty object, or a reply that lacks any of pid, sellerAccount or pidKey,
                // means payment is not set up, and both cases show the same dialog.
                if(!"{}".equals(result)){
                    Map resultMap = parser.StringToJSONObjectParser(result);
                    if(resultMap.containsKey("pid") && resultMap.containsKey("sellerAccount") && resultMap.containsKey("pidKey")){                       
                        // orderName is used as both subject and body, and the price string is
                        // dealPrice divided by 100, so 1250 is passed as 12.5.
                        pay(map.get("orderName").toString(), map.get("orderName").toString(), ((((Integer)map.get("dealPrice")).intValue()/100d) + ""), map.get("payOrderNo").toString(), resultMap.get("pid").toString(), resultMap.get("sellerAccount").toString(), resultMap.get("pidKey").toString());
                    }else{
                        checkOrder("支付失败", "商家支付功能尚未开启，请联系商家"); 
                    }
                }else{
                    checkOrder("支付失败", "商家支付功能尚未开启，请联系商家");
                }
                
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
                // The dialog needs an attached activity, so a failure that arrives after the
                // fragment has left shows nothing.
                if (getActivity() != null) {
                    checkOrder("支付失败", "网络连接失败，请稍后重试");
                }
            }
        });
    }
    
    /**
     * Shows a one-button alert with the given title and text, and always returns false.
     */
    private boolean checkOrder(String title, String content) {
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener, title, content);
        return false;

    }
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Builds the order string, signs it through SignUtils with the key from fetchShopPayWay, and
     * adds the URL-encoded signature and the sign type to form payInfo. PayTask.pay returns its
     * result synchronously, so it runs on a new thread that hands the result string to mHandler.
     */
    public void pay(final String orderName, final String orderShow, final String price, final String payNo,final String partner, final String seller, final String rsaPrivate) {
        // 订单
        String orderInfo = getOrderInfo(orderName, orderShow, price, payNo,partner,seller); 
        // 对订单做RSA 签名
        String sign = sign(orderInfo,rsaPrivate);  
        // If encoding fails, the raw signature is kept and the exception is only printed.
        try { 
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8"); 
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType(); 
        Runnable payRunnable = new Runnable() { 
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);  
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo); 
                // The result goes through mHandler because toasts and activity starts must happen
                // on the main thread, not on this worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }; 
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    } 
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2; 
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it; the
     * fragment is normally created on the main thread, so handleMessage runs there. It switches on
     * what to handle payment results and account checks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Result parses the raw string returned by PayTask.pay, and only its
                    // resultStatus is read here.
                    cn.briberia.base.alipay.Result resultObj = new cn.briberia.base.alipay.Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus; 
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(); 
                        Bundle bundle = new Bundle();
                        // After a successful payment the user is sent to IndexActivity with tabid
                        // set to 2 in its extras, started from the cached activity.
                        bundle.putInt("tabid", 2);
                        intent.putExtras(bundle);
                        intent.setClass(activity, IndexActivity.class);
                        activity.startActivity(intent);
                    } else { 
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show(); 
                        } else { 
                            // 其他值判断为支付失败
                            Toast.makeText(activity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                } 
                case SDK_CHECK_FLAG: {
                    // msg.obj is the Boolean from checkAccountIfExist, so the toast ends in true
                    // or false.
                    Toast.makeText(activity, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        } 
    };
    
    /**
     * Runs PayTask.checkAccountIfExist on a worker thread and posts the boolean to mHandler under
     * SDK_CHECK_FLAG. The View parameter is never read.
     */
    public void check(View v) {
        Runnable checkRunnable = new Runnable() { 
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity); 
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist(); 
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        }; 
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    } 
    
    /**
     * Unlike pay and check, this asks the SDK for its version on the calling thread and shows it
     * in a toast; activity must already be set by onCreateView.
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    } 
    /**
     * Joins key="value" pairs with &, wrapping each value in double quotes; for partner P and
     * seller S the result begins partner="P"&seller_id="S". pay signs this text exactly as built,
     * so any change to the keys or their order changes what is signed.
     */
    public String getOrderInfo(String subject, String body, String price,String payNo, String partner, String seller) { 
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + partner + "\""; 
        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + seller + "\""; 
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + payNo + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://pay.shop.example/notifyurl/mobile/ali/2.html"+ "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间 
        orderInfo += "&it_b_pay=\"3d\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";
        return orderInfo;
    } 
    /**
     * Delegates to SignUtils; the key is the pidKey that fetchShopPayWay received for the shop.
     */
    public String sign(String content,String RSA_PRIVATE) {
        return SignUtils.sign(content, RSA_PRIVATE);
    } 
    /**
     * This pair is appended after the signature in payInfo and declares the signature type as RSA.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Pager adapter that shows the same drawable on six pages, each as a PhotoView that fills the
     * container.
     */
    static class SamplePagerAdapter extends PagerAdapter {  
        private static int[] sDrawables = { R.drawable.bg, R.drawable.bg,
                R.drawable.bg, R.drawable.bg, R.drawable.bg, R.drawable.bg };

        @Override
        public int getCount() { 
            return sDrawables.length;
        } 
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is built for each page and returned as the page key, which is why
            // isViewFromObject compares by identity and destroyItem removes that object directly.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageResource(sDrawables[position]);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT); 
            return photoView;
        } 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        } 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    } 
    /**
     * Does no background work; it only defers indexGet to onPostExecute, which runs on the main
     * thread after the pull gesture.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {

        @Override
        protected List<Map> doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(List<Map> result) {
            indexGet();
            super.onPostExecute(result);
        }
    }
}
