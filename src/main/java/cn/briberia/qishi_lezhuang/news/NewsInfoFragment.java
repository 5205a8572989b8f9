package cn.briberia.qishi_lezhuang.news;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briberia.base.BaseFragment;
import cn.briberia.qishi_lezhuang.R;

import java.util.List;
import java.util.Map;

/**
 * Renders the article HTML passed in the host activity's intent extras inside a WebView, and wires
 * the share button.
 */
public class NewsInfoFragment extends BaseFragment {
	// TODO: Rename parameter arguments, choose names that match
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	// TODO: Rename and change types of parameters
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;
	private BaseFragment baseFragment;
	private View _view;
	private String newsId;
	private final String PLUS_ONE_URL = "http://developer.android.com";

	private static final int PLUS_ONE_REQUEST_CODE = 0;

	private ScrollView scrollView = null;
	private FragmentActivity activity = null;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment NewsInfoFragment.
	 */
	public static NewsInfoFragment newInstance(String param1, String param2) {
		NewsInfoFragment fragment = new NewsInfoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public NewsInfoFragment() {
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

	public String content = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_index_product_detail,
				container, false);

		_view = view;
		// init() runs before activity is assigned. The share listener reads activity only when
		// clicked, and it is set by then.
		init();
		activity = getActivity();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The host activity must implement OnFragmentInteractionListener, or attaching fails with
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 * <p>
	 * See the Android Training lesson <a href=
	 * "http://developer.android.com/training/basics/fragments/communicating.html"
	 * >Communicating with Other Fragments</a> for more information.
	 */
	public interface OnFragmentInteractionListener {
		// TODO: Update argument type and name
		public void onFragmentInteraction(Uri uri);
	}

	List properties = null;

	private void init() {
		indexGet();

	}

	// 将数据内容填充到画面上
	private void initContent() {
		WebView descWebView = (WebView) _view
				.findViewById(R.id.product_desc_web_view);
		// Wraps the article in a style block that scales images to the screen width and sets a
		// white background.
		String productDescHtml = "<style type='text/css'>body{background-color:#fff;}img{ max-width:100%;margin:0px auto;}";

		productDescHtml += " .legend {-moz-border-bottom-colors: none; -moz-border-left-colors: ";
		productDescHtml += "none;moz-border-right-colors: none; -moz-border-top-colors: none;border-color: -moz-use-text-color -moz-use-text-color #eee;border-image: none; border-style: none none solid;";
		productDescHtml += "border-width: 0 0 1px; color: #999; display: block;margin:5px auto;padding: 0; width: 98%;}p{margin:0;}</style>";
		productDescHtml += "<div style='margin:5px'>" + content + "</div>"
				+ "<p/>";
		// loadDataWithBaseURL takes the HTML as it is, so the "#" and "%" of the style are not read
		// as a URL fragment or escapes.
		descWebView.loadDataWithBaseURL(null, productDescHtml, "text/html", "UTF-8", null);

		// The share button is in the activity's custom action bar, not in this fragment's layout.
		// It is found only because the activity sets its custom title before adding this fragment.
		final TextView userShareView = (TextView) getActivity()
				.findViewById(R.id.share_btn);
		baseFragment = this;

		userShareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = activity.getIntent().getExtras();
				String body = bundle.getString("title") + "-乐装在手 装修不怕";
				String title=bundle.getString("title");
				String imageUrl="";
				// 取正文中第一张图片的 src 作为分享图片（标签以 > 或 /> 结束，src 用双引号或单引号）
				if(content.indexOf("<img")>=0){
					String preImageUrl=content.substring(content.indexOf("<img"));
					String allImageUrl=preImageUrl.substring(0,preImageUrl.indexOf(">"));
					String tempImageUrl=allImageUrl.substring(allImageUrl.indexOf("src=")+4);
					imageUrl=tempImageUrl.substring(1,tempImageUrl.indexOf(tempImageUrl.charAt(0),1));
					
				}
				// The share link is the uc_base string resource followed by "/news/app/<id>.html".
				String url=getString(R.string.uc_base)+"/news/app/"+bundle.getString("id")+".html";
				baseFragment.shareAction(title, body, imageUrl,url);
			}

		});
	}

	// 从 Intent 中取出文章数据
	private void indexGet() {
		Bundle bundle = getActivity().getIntent().getExtras();
		newsId = bundle.getString("id");
		content = bundle.getString("content");
		initContent();
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Map>> {
		@Override
		protected List<Map> doInBackground(Void... data) {
			return null;

		}

		@Override
		protected void onPostExecute(List<Map> result) {

			indexGet();
			super.onPostExecute(result);

		}
	}
}
