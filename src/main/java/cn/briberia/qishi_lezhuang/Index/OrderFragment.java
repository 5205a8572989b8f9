/*
 * Shows the user's orders in a pull-to-refresh grid and starts payment for an unpaid order.
 * indexGet reads the user id from a local file and requests one page of orders. It hands the rows
 * to initContent, which either builds an OrderGridViewAdapter over contentList or tells the
 * existing adapter to redraw; the shared page map records the last page loaded, so pulling up
 * requests the next one. A pay tap in the adapter calls fetchShopPayWay, which loads the shop's
 * payment account; pay then signs an order string and runs the payment SDK on a worker thread, and
 * mHandler reports the result.
 */
package cn.briberia.qishi_lezhuang.Index;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briberia.base.BaseFragment;
import cn.briberia.base.alipay.Result;
import cn.briberia.base.alipay.SignUtils;
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.pulltorefresh.library.PullToRefreshBase;
import cn.briberia.common.pulltorefresh.library.PullToRefreshGridView;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.qishi_lezhuang.IndexActivity;
import cn.briberia.qishi_lezhuang.R;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OrderFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; kept only to look up the grid.
     */
    private View _view;

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the payment result string, SDK_CHECK_FLAG
     * carries the account-check Boolean.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreateView and used by pay, check, getSDKVersion, mHandler and the adapter, so
     * those paths assume the view has already been created.
     */
    private FragmentActivity activity = null;

    private String mParam1;
    private String mParam2;

    /**
     * Wraps the GridView and fires the pull-down and pull-up callbacks set in onCreateView.
     */
    private PullToRefreshGridView mPullRefreshGridView;

    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private final String PLUS_ONE_URL = "http://developer.android.com";
    private GridView gridView = null;
    private String userId;
    private OrderGridViewAdapter orderGridViewAdapter = null;
    private OnFragmentInteractionListener mListener;

    /**
     * Order rows from every page loaded so far; each map holds an "order" map and a "list" of
     * detail maps. The adapter is built over this same list object, so rows appended here appear
     * after notifyDataSetChanged.
     */
    public List<Map> contentList = new ArrayList<>();
    /**
     * Paging map from the last response. It is null before the first load and after resetData;
     * indexGet reads its "current" entry to choose the next page.
     */
    public Map page = null;




    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderFragment.
     */
    public static OrderFragment newInstance(String param1, String param2) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    public OrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; the plain
        // constructor leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_index_order, container, false);

        _view = view;
        // Get a reference to the Pull to Refresh Grid
        mPullRefreshGridView = (PullToRefreshGridView) _view.findViewById(R.id.pull_refresh_grid);
        gridView = mPullRefreshGridView.getRefreshableView();
        // Both directions go through GetDataTask, which calls indexGet back on the UI thread.
        // Pulling down starts over from page 1, and pulling up appends the next page.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(getActivity(), "刷新成功!",
                        Toast.LENGTH_SHORT).show();
                // Clearing page makes indexGet ask for page 1 again, and the fresh list means the
                // next initContent starts without the old rows.
                resetData();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new GetDataTask().execute();
            }
        });

        // Empty view shown while loading
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("加载中…");


        // The grid shows this loading text whenever it has no items, including before the first
        // response.
        mPullRefreshGridView.setEmptyView(tv);
        activity = getActivity();

        // Starts the first page load as soon as the view exists.
        init();


        return view;
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the listener fails at attach time, with a
        // message naming the activity.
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
        mListener = null;
    }

    private void init() {
        indexGet();


    }


    /**
     * Appends one page of rows and updates the grid. A page whose "current" is 0 is treated as the
     * first page and gets a new adapter over contentList; any other page reuses the existing
     * adapter, so an earlier page-0 load must have created it. Fewer than 10 rows, for example 7,
     * is reported as all loaded, while exactly 10 is reported as a normal load.
     */
    private void initContent(final List<Map> data) {


        contentList.addAll(data);

        if(page.get("current")== Integer.valueOf(0)){
            orderGridViewAdapter = new OrderGridViewAdapter(getActivity(), contentList,activity,OrderFragment.this);
            gridView.setAdapter(orderGridViewAdapter);

        }else{

            if(data.size()<10){
                Toast.makeText(getActivity(), "全部加载完成!",
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "加载成功!",
                        Toast.LENGTH_SHORT).show();
            }

            orderGridViewAdapter.notifyDataSetChanged();
        }




    }

    private void resetData(){
         // Replaces the list object rather than clearing it, so the current adapter keeps its old
         // list until initContent builds a new one.
         contentList = new ArrayList<>();
         page = null;
    }

    //从本地读取用户信息 并请求下一页订单列表
    private void indexGet() {

        // User info is stored by the app as userInfo.txt under its private files directory in the
        // base folder.
        String path = getActivity().getBaseContext().getFilesDir() + "/base";
        String content = FileUtils.ReadFile("userInfo.txt", path);

        Log.d("content=", content);
        // With no page yet, page 1 is requested. Otherwise the request uses current + 2, so a
        // response reporting current 0 leads to page 2 being requested next.
        int currentPage = 1;
        if(page!=null){
            currentPage = ((int)page.get("current")) + 2;
        }

        // The file holds a JSON array; the uid of its first element picks whose orders are listed.
        userId = new JSONParser().execute(content).get(0).get("uid").toString();

        // Request path is the base URL, then the order-list path, then /userId/pageNumber.
        String url = getString(R.string.mobile_base) + getString(R.string.mobile_product_order_list)  + "/" + userId + "/" + currentPage;
        Log.d("indexGet=", "start....." + url);

        HttpUtils_2 http = new HttpUtils_2();
        http.configCurrRequestExpiry(10000);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.d("Http", "start.....");
                    }

                    @Override
                    public void onLoading(long total, long current) {

                        Log.d("Http", "onLoading.....total:" +total +",current:"+current);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d("Http", "result.....result:" +result );
                        // 已离开页面
                        if (getActivity() == null) {
                            return;
                        }

                        // Expects an object whose "listRange" holds "data", the list of order
                        // rows, and "page", the paging map. page is replaced before initContent
                        // runs because initContent reads it.
                        JSONParser parser = new JSONParser();
                        Map resultMap =  (Map)parser.StringToJSONObjectParser(result).get("listRange");
                        List<Map> data = (List<Map>)resultMap.get("data");
                        page = (Map)resultMap.get("page");
                        initContent(data);

                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        // On failure no rows are added and page keeps its old value, so the next
                        // pull requests the same page again.
                        Log.d("Http", "Throwable.....error:" +error +",msg:"+msg );
                    }

                });


    }

    /**
     * Does no background work; it only moves indexGet to onPostExecute on the UI thread. indexGet
     * just starts an asynchronous request, so onRefreshComplete runs right away, before the orders
     * arrive.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {

        @Override
        protected List<Map> doInBackground(Void... params) {
            return null;
        }

        /**
         * 刷新结束后加载数据
         */
        @Override
        protected void onPostExecute(List<Map> list) {
            // Call onRefreshComplete when the list has been refreshed.

            indexGet();

            mPullRefreshGridView.onRefreshComplete();
            super.onPostExecute(list);
        }
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }



    /**
     * Pay entry point called from the adapter with a row map. The row's "order" must carry shopId,
     * orderName, dealPrice and payOrderNo. The shop's account (pid, sellerAccount, pidKey) is
     * fetched first, because pay needs those values to build and sign the order.
     */
    public void fetchShopPayWay(Map map) {
        final Map order = (Map) map.get("order");

        final String shopId = order.get("shopId").toString();

        String url = getString(R.string.mobile_base) + getString(R.string.moible_shop_pay_account_way)  + '/' + shopId ;
        HttpUtils_2 http = new HttpUtils_2();
        http.configCurrRequestExpiry(10000);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.d("Http", "start.....");
                    }

                    @Override
                    public void onLoading(long total, long current) {

                        Log.d("Http", "onLoading.....total:" +total +",current:"+current);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // 结果含商家密钥，不写入日志
                        Log.d("Http", "result.....received");
                        // 已离开页面
                        if (getActivity() == null) {
                            return;
                        }

                        JSONParser parser = new JSONParser();
                        // An empty object means the shop has no payment account. That case and a
                        // response lacking any of pid, sellerAccount or pidKey both end in the
                        // same "payment not enabled" dialog.
                        if(!"{}".equals(result)) {
                            Map resultMap =  parser.StringToJSONObjectParser(result);

                            if(resultMap.containsKey("pid") && resultMap.containsKey("sellerAccount") && resultMap.containsKey("pidKey")){

                                // dealPrice is stored in hundredths and is sent as text after
                                // dividing by 100.0, so 1999 becomes "19.99" and 100 becomes
                                // "1.0". orderName is used for both subject and body, and
                                // payOrderNo is the trade number.
                                pay(order.get("orderName").toString(),
                                        order.get("orderName").toString(), (int)order.get("dealPrice") / 100.0 + "",
                                        order.get("payOrderNo").toString(),
                                        resultMap.get("pid").toString(),
                                        resultMap.get("sellerAccount").toString(),
                                        resultMap.get("pidKey").toString());

                            }else{
                                checkOrder("支付失败","商家支付功能尚未开启，请联系商家");
                            }

                        }else{
                            checkOrder("支付失败","商家支付功能尚未开启，请联系商家");
                        }


                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        Log.d("Http", "Throwable.....error:" +error +",msg:"+msg );
                        // The dialog is shown only while the fragment is still attached, because
                        // checkOrder shows it through the fragment.
                        if (getActivity() != null) {
                            checkOrder("支付失败","网络连接失败，请稍后重试");
                        }
                    }

                });

    }

    /**
     * Click handler for the notice dialogs; it does nothing itself.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    };

    /**
     * Shows a single-button notice dialog with the given title and message through BaseFragment;
     * it always returns false.
     */
    private boolean checkOrder(String title, String message){
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener, title, message);
        return false;
    }

    /**
     * Builds the order string from the order and shop values, signs it with rsaPrivate, then
     * appends the URL-encoded signature and the sign type. PayTask runs on a new thread because
     * the SDK call blocks until the payment flow ends, and the result string reaches mHandler as
     * an SDK_PAY_FLAG message.
     */
    public void pay(String orderName,String orderShow, String price, String payNo,String partner,String seller,String rsaPrivate) {

        // 订单
        String orderInfo = getOrderInfo(orderName,orderShow, price,payNo,partner,seller);

        // 对订单做RSA 签名
        String sign = sign(orderInfo,rsaPrivate);
        // Java always supports UTF-8, so the catch is not expected to run; if it did, the
        // signature would be sent unencoded.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        Runnable payRunnable = new Runnable() {

            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result is posted rather than handled here because mHandler shows toasts and
                // starts an activity, which must not run on this worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * check whether the device has authentication alipay account.
     * 查询终端设备是否存在支付宝认证账户
     *
     */
    public void check(View v) {
        // Ignores v. The SDK query blocks, so it runs on a worker thread and the Boolean is posted
        // as SDK_CHECK_FLAG for mHandler to toast.
        Runnable checkRunnable = new Runnable() {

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
     * get the sdk version. 获取SDK版本号
     *
     */
    public void getSDKVersion() {
        // Runs on the caller's thread and needs activity to be set already.
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String subject,String body,String price,String outTradeNo,String partner,String seller) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + partner + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + seller + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://pay.shop.example/notifyurl/mobile/ali/2.html" +"\"";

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

        // The returned text is signed exactly as built, so changing the order, quoting or values
        // of these pairs changes what the signature covers.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content,String RSA_PRIVATE) {
        // Signing is delegated to SignUtils with the key passed in by the caller; pay supplies the
        // shop's pidKey here.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Appended after the sign pair in pay, outside the signed text.
        return "sign_type=\"RSA\"";
    }


    /**
     * Created when the fragment is constructed, so it handles messages on that thread's looper.
     * Both worker threads in pay and check report here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Result parses the raw SDK string; only its resultStatus field decides which
                    // toast appears.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // After success IndexActivity is started with tabid 2 in its extras.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("tabid", 2);
                        intent.putExtras(bundle);
                        intent.setClass(activity, IndexActivity.class);
                        activity.startActivity(intent);

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj is the Boolean from check, so the toast ends in true or false.
                    Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    };




}
