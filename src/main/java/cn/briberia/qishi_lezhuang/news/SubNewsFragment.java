package cn.briberia.qishi_lezhuang.news;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link cn.briberia.qishi_lezhuang.news.SubNewsFragment.OnFragmentInteractionListener} interface.
 * to handle interaction events.
 * Use the {@link cn.briberia.qishi_lezhuang.news.SubNewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SubNewsFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final String PLUS_ONE_URL = "http://developer.android.com";

    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private FragmentActivity activity = null;

    private String mParam1;
    private String mParam2;
    private String newsType;

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView gridView = null;

    private NewsGridViewAdapter newsGridViewAdapter = null;
    public List<Map> contentList = new ArrayList<Map>();
    private Map page = null;

    private OnFragmentInteractionListener mListener;
    private View _view;
    private BaseFragment baseFragment;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubNewsFragment.
     */
    public static SubNewsFragment newInstance(String param1, String param2) {
        SubNewsFragment fragment = new SubNewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The parameters travel in the arguments bundle, so onCreate can read them again when the
        // fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }
    public SubNewsFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_index_news, container, false);
        _view = view;
        mPullRefreshGridView = (PullToRefreshGridView) _view.findViewById(R.id.pull_refresh_grid);
        gridView = mPullRefreshGridView.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(getActivity(), "刷新成功!", Toast.LENGTH_SHORT).show();
                // Clearing page and the list before the request makes indexGet ask for begin=0 and
                // rebuild the adapter.
                resetData();
                // GetDataTask does no background work. Its onPostExecute starts indexGet on the
                // main thread and ends the refresh animation at once, before the HTTP response
                // arrives.
                new GetDataTask().execute();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new GetDataTask().execute();
            }
        });
        // 列表为空时的文字
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("加载中…");
        mPullRefreshGridView.setEmptyView(tv);

        // The click listeners below use this fragment's own activity.
        activity = getActivity();
        init();
        baseFragment = this;
        // 分享按钮控制
        TextView userShareView = (TextView) getActivity().findViewById(R.id.share_btn);
        if (userShareView != null) {
            userShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extras are read when the button is clicked, and "name" and "img" come from
                    // the activity's starting intent. Without extras the name is NewsActivity's
                    // default title.
                    Bundle bundle = activity.getIntent().getExtras();
                    if (bundle == null) {
                        bundle = new Bundle();
                        bundle.putString("name", "装修专题");
                    }
                    String content = bundle.getString("name") + "-乐装在手 装修不怕";
                    String title = bundle.getString("name");
                    String url = "http://uc.example/news/app/15.html";
                    String imageUrl = bundle.getString("img");
                    baseFragment.shareAction(title, content, imageUrl, url);
                }
            });
        };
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
            // The host activity must implement OnFragmentInteractionListener, otherwise attaching
            // fails with the host named in the message.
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

    private void initContent(List<Map> data) {
        contentList.addAll(data);
        // When the response reports page 0, a new adapter is built over contentList. resetData
        // swaps in a new list object, so an existing adapter would still point at the old one.
        if (page.get("current") == Integer.valueOf(0)) {
            newsGridViewAdapter = new NewsGridViewAdapter(getActivity(), contentList);
            gridView.setAdapter(newsGridViewAdapter);
        }else {
            // A later page with fewer than 10 items (the server's page size) is taken as the last
            // one. Only the message changes; further pull-ups still send requests.
            if (data.size() < 10) {
                Toast.makeText(getActivity(), "全部加载完成!", Toast.LENGTH_SHORT).show();

            }else {
                Toast.makeText(getActivity(), "加载成功!", Toast.LENGTH_SHORT).show();
            };
            newsGridViewAdapter.notifyDataSetChanged();
        }
        // This runs after every page load and replaces the previous listener. Positions index
        // shownList, the list the adapter shows: a pull-down refresh swaps contentList for a new
        // empty list while the old rows stay shown until the reply arrives.
        final List<Map> shownList = contentList;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Map map = shownList.get(arg2);
                Log.d("gridView", "  gridView.setOnItemClickListener.....--------------arg2:" + arg2 +",shopId="+map.get("id").toString());

                // intent to NewsInfoActivity
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("id", map.get("id").toString());
                bundle.putString("content", map.get("content").toString());
                bundle.putString("title", map.get("title").toString());

                intent.putExtras(bundle);
                intent.setClass(activity, NewsInfoActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }
	private void resetData() {
        contentList = new ArrayList<Map>();
        page = null;
    }
    private void indexGet() {

        // 界面已经关闭
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // If extras exist but have no "newsType", newsType becomes null and "null" is sent as
            // the type.
            newsType = bundle.getString("newsType");
        }else {
            newsType = "13";
        }
        Log.d("indexGet", "ShopActivity  shopId=" +  newsType);
        int currentPage = 1;
        if (page != null) {
            // Page numbers in the response start at 0, and the server takes an item offset. With
            // no page yet, begin=0; after page current=0, currentPage=2 and begin=(2-1)*10=10;
            // after current=1, begin=20. The cast unboxes, so "current" must hold an Integer.
            currentPage = (int)page.get("current")+2;
        };
        String url = getString(R.string.uc_base) + getString(R.string.mobile_news_type)+ "?type=" + newsType+"&begin="+(currentPage-1)*10;
        Log.d("indexGet=","start....."+url);
        // http
        HttpUtils_2 http = new HttpUtils_2();
        http.configCurrRequestExpiry(10000);
        http.send(HttpRequest.HttpMethod.GET,
                url,null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.d("Http", "start.....");
                    }

                    @Override
                    public void onLoading(long total, long current) {
                        Log.d("Http", "onLoading.....total:"+total+",current:"+current);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d("Http", "result.....result:"+result);
                        // 界面已经关闭
                        if (getActivity() == null) {
                            return;
                        }
                        JSONParser parser = new JSONParser();
                        List<Map> list = parser.execute(result);
                        Log.d("list", "result.....result:"+list.size());
                        Log.d("list", "result.....result:"+ list);
                        // Only the first parsed element's "newsList" is used. A response without
                        // "newsList" or "data" leaves page and the list unchanged.
                        if (list.size()>0) {
                            Map newsDataMap = (Map) list.get(0).get("newsList");
                            if (newsDataMap != null && newsDataMap.containsKey("data")) {
                                List<Map> data = (List<Map>) newsDataMap.get("data");
                                // page must be stored before initContent runs, because initContent
                                // reads "current" to choose between building a new adapter and
                                // appending.
                                page = (Map) newsDataMap.get("page");
                                initContent(data);
                            };
                        };

                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
                    }
                }
        );

    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {

        @Override
        protected List<Map> doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(List<Map> result) {
            indexGet();
            mPullRefreshGridView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
