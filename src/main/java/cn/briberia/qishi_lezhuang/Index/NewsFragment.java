package cn.briberia.qishi_lezhuang.Index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.pulltorefresh.library.PullToRefreshBase;
import cn.briberia.common.pulltorefresh.library.PullToRefreshGridView;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.qishi_lezhuang.R;
import cn.briberia.qishi_lezhuang.news.NewsInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link cn.briberia.qishi_lezhuang.Index.NewsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link cn.briberia.qishi_lezhuang.Index.NewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class NewsFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private static final int PLUS_ONE_REQUEST_CODE = 0;

    private final String PLUS_ONE_URL = "http://developer.android.com";

    private View _view;

    // 刷新控制
    private PullToRefreshGridView mPullRefreshGridView;

    // gridview
    private GridView gridView = null;

    private FragmentActivity activity = null;


    // gridview adapter
    private NewsGridViewAdapter newsGridViewAdapter = null;

    //新闻列表
    public List<Map> contentList = new ArrayList<Map>();

    private BaseFragment baseFragment;

    private String newsType;



    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_index_news, container, false);

        this._view = _view;

        mPullRefreshGridView = (PullToRefreshGridView) _view.findViewById(R.id.pull_refresh_grid);

        gridView = mPullRefreshGridView.getRefreshableView();

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(getActivity(), "刷新成功!", Toast.LENGTH_SHORT).show();
                // Page state is cleared first, so the request that follows asks for begin=0 and
                // the first-page branch rebuilds the adapter.
                resetData();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Pull-up keeps page, so the request continues after the last page received.
                new GetDataTask().execute();
            }
        });

        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("加载中…");
        mPullRefreshGridView.setEmptyView(tv);

        // Kept so the share and item-click listeners can reach this fragment's activity.
        activity = getActivity();

        // Starts the first load. page is null here, so the request begins at 0.
        resetData();

        init();

        this.baseFragment = this;

        //实例化分享按钮
        TextView userShareView = (TextView) getActivity().findViewById(R.id.share_btn);

        //增加分享按钮
        if (userShareView != null) {
            userShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // "name" and "img" come from the host intent's extras; without extras the
                    // name is the default category's title. The shared link is the same whatever
                    // the newsType.
                    Bundle bundle = activity.getIntent().getExtras();
                    if (bundle == null) {
                        bundle = new Bundle();
                        bundle.putString("name", "装修专题");
                    }

                    //分享的留言
                    String content = bundle.getString("name") + "-乐装在手 装修不怕";
                    //分享的标题
                    String title = bundle.getString("name");
                    //跳转的地址
                    String url = "http://news.example/news/wap/15.html";

                    //图片Url
                    String imageUrl = bundle.getString("img");

                    baseFragment.shareAction(title, content, imageUrl, url);
                }
            });
        }

        return  _view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
            // fails with this ClassCastException.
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

    /**
     * doInBackground does no work. The request starts in onPostExecute on the UI thread, so
     * onRefreshComplete runs once the request is sent, before its result arrives.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {

        @Override
        protected List<Map> doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(List<Map> list) {
            //重新访问
            indexGet();

            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshGridView.onRefreshComplete();

            super.onPostExecute(list);
        }
    }

    private void init() {
        indexGet();
    }


    /**
     * Appends one page of items. A page.current of 0 means a fresh list, so a new adapter is set.
     * Otherwise the existing adapter is notified. A page of fewer than 10 items (the server's page
     * size) is announced as the last one.
     */
    private void initContent(List<Map> data) {

        //加入数组集合
        contentList.addAll(data);

        //第一次加载
        if (this.page.get("current") == Integer.valueOf(0)) {
            //内容列表
            newsGridViewAdapter = new NewsGridViewAdapter(getActivity(), contentList);
            //设置表格视图
            gridView.setAdapter(newsGridViewAdapter);
        } else {
            //最后一页
            if (data.size() < 10) {
                Toast.makeText(getActivity(), "全部加载完成!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "加载成功!", Toast.LENGTH_SHORT).show();
            }
            newsGridViewAdapter.notifyDataSetChanged();
        }


        //处理点击事件：位置对应适配器显示的列表，下拉刷新换上新的空列表后旧行仍显示到回复到达
        final List<Map> shownList = contentList;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int arg2, long arg3) {

                // The position indexes shownList. Every item needs non-null "id", "content" and
                // "title" entries.
                Map map = shownList.get(arg2);

                Log.d("gridView", "  gridView.setOnItemClickListener.....--------------arg2:" +
                        arg2 + ",shopId=" + map.get("id").toString());

                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putString("id", map.get("id").toString());
                bundle.putString("content", map.get("content").toString());
                bundle.putString("title", map.get("title").toString());

                //设置变量
                intent.putExtras(bundle);
                intent.setClass(activity, NewsInfoActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim
                        .slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * Replaces the list rather than clearing it. The old adapter and click listener keep the old
     * list until initContent builds a new adapter for page 0.
     */
    private void resetData() {
        contentList = new ArrayList<Map>();
        page = null;
    }

    private Map page = null;

    private void indexGet() {
        // 界面已经关闭
        if (getActivity() == null) {
            return;
        }
        // newsType comes from the host intent's extras. It falls back to "13" only when there are
        // no extras at all; a bundle without the key gives null.
        Bundle bundle = this.getActivity().getIntent().getExtras();

        //文章信息
        if (bundle != null) {
            //新闻类型
            newsType = bundle.getString("newsType");
        }else{
            //默认用户某个分类的新闻
            newsType = "13";
        }

        Log.d("indexGet", "ShopActivity  shopId=" + newsType);

        //起始页为 1
        int currentPage = 1;

        // page.current is the zero-based index of the last page received. A null page gives
        // currentPage 1 and begin 0. A current of 0 gives begin 10, and a current of 1 gives begin
        // 20.
        if (this.page != null) {
            currentPage = ((Integer) this.page.get("current")) + 2;
        }

        String url = getString(R.string.uc_base) + getString(R.string.mobile_news_type) + "?type=" + newsType
                + "&begin=" + (currentPage - 1) * 10;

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
                        Log.d("Http", "onLoading.....total:" + total + ",current:" + current);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d("Http", "result.....result:" + result);
                        // 界面已经关闭
                        if (getActivity() == null) {
                            return;
                        }
                        //通过JSONParser转换为Map数据

                        JSONParser parser = new JSONParser();
                        List<Map> list = parser.execute(result);

                        Log.d("list", "result.....result:" + list.size());

                        Log.d("list", "result.....result:" + list);


                        // The expected shape is a first element holding "newsList", which holds a
                        // "data" list and a "page" map. An empty result, or one without "newsList"
                        // or "data", leaves the list and the loading view unchanged.
                        if (list.size() > 0) {

                            Map newsDataMap = (Map) list.get(0).get("newsList");

                            if (newsDataMap != null && newsDataMap.containsKey("data")) {
                                // page must be stored before initContent, which reads page.current
                                // to tell a first load from a later one.
                                List<Map> data = (List<Map>) newsDataMap.get("data");

                                //记录page信息
                                page = (Map) newsDataMap.get("page");

                                //数据集合
                                initContent(data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error,
                                          String msg) {
                        Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
                    }
                });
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

}
