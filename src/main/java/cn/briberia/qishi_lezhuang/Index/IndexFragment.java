/*
 * Home screen fragment that fetches a banner list over HTTP and shows it in a Gallery with one
 * indicator dot per banner. onCreateView inflates the layout, keeps the Gallery, the dot container
 * and the activity, and starts the request. The success callback runs on the UI thread, parses the
 * "bannerList" array into bannerList, and only then calls initContent to build the dots, adapter
 * and listeners. Gallery positions are reduced modulo the banner count before use. A click opens
 * NewsActivity with that banner's newsType, name and img.
 */
package cn.briberia.qishi_lezhuang.Index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.DisplayUtils;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.qishi_lezhuang.R;
import cn.briberia.qishi_lezhuang.news.NewsActivity;

import java.util.List;
import java.util.Map;

/**
 * 首页：顶部轮播的广告图，每张图下方一个指示点，点图片进入该图对应的新闻分类。
 * Activities that contain this fragment must implement the
 * {@link IndexFragment.OnFragmentInteractionListener} interface.
 */
public class IndexFragment extends BaseFragment {

    // 当前图片的指示点颜色
    private static final int POINT_CURRENT = 0xFFFF6600;
    // 其他图片的指示点颜色
    private static final int POINT_NORMAL = 0xFFCCCCCC;

    private OnFragmentInteractionListener mListener;

    /**
     * The inflated root is kept here so later lookups can use it.
     */
    private View _view;

    private FragmentActivity activity = null;

    private Gallery gallery = null;

    private LinearLayout pointLayout = null;

    //广告列表
    private List<Map> bannerList = null;

    public IndexFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_index, container, false);

        _view = view;

        gallery = (Gallery) _view.findViewById(R.id.gallery);
        pointLayout = (LinearLayout) _view.findViewById(R.id.point_layout);

        // The activity is stored so the click handler can start NewsActivity from it.
        activity = getActivity();

        init();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 宿主 Activity 必须实现 OnFragmentInteractionListener
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message naming the activity, so a host without the
            // interface fails at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so the fragment keeps no reference to a detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void init() {
        indexGet();
    }

    //请求广告列表
    private void indexGet() {

        // The request URL is the base string resource followed by the banner-list path resource.
        String url = getString(R.string.uc_base) + getString(R.string.mobile_banner_list);

        Log.d("indexGet=", "start....." + url);

        HttpUtils_2 http = new HttpUtils_2();
        // Sets 10 seconds for both connecting and reading, overriding HttpUtils_2's default.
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

                        JSONParser parser = new JSONParser();
                        // The response must be a JSON object whose "bannerList" entry is a list of
                        // maps with newsType, name and img keys, which the click handler reads.
                        bannerList = (List<Map>) parser.StringToJSONObjectParser(result).get("bannerList");
                        // initContent runs only after data arrives, so the Gallery has no adapter
                        // until the request succeeds; a failure is only logged.
                        initContent();
                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
                    }

                });
    }

    private void initContent() {

        //每张图一个指示点
        int size = DisplayUtils.dip2px(8, getResources().getDisplayMetrics().density);
        // Clearing first stops dots from piling up if the list is loaded again.
        pointLayout.removeAllViews();
        for (int i = 0; i < bannerList.size(); i++) {
            View point = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            point.setLayoutParams(params);
            point.setBackgroundColor(POINT_NORMAL);
            pointLayout.addView(point);
        }

        gallery.setAdapter(new ImageAdapter(getActivity(), this, bannerList));

        //指示点跟随居中的图片
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Example: with 3 banners, position 7 lights dot 1.
                changePointView(arg2 % bannerList.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //点击图片进入对应的新闻分类
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // This uses the same modulo mapping as the dots, so the clicked image and the
                // highlighted dot refer to the same banner.
                Map map = bannerList.get(arg2 % bannerList.size());

                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                // toString() is called on each value, so every banner map must contain all three
                // keys.
                bundle.putString("newsType", map.get("newsType").toString());
                bundle.putString("name", map.get("name").toString());
                bundle.putString("img", map.get("img").toString());

                intent.putExtras(bundle);
                intent.setClass(activity, NewsActivity.class);
                activity.startActivity(intent);
                // Replaces the default transition with a slide animation for the screen being
                // opened.
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * 标出当前图片的指示点，其余恢复普通颜色
     */
    public void changePointView(int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            // Every dot is repainted, so exactly one dot shows the current colour when position is
            // in range.
            pointLayout.getChildAt(i).setBackgroundColor(i == position ? POINT_CURRENT : POINT_NORMAL);
        }
    }

}
