package cn.briberia.qishi_lezhuang.MianFragement;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.Regexp;
import cn.briberia.common.utils.StringUtil;
import cn.briberia.qishi_lezhuang.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ForgetFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ForgetFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForgetFragment extends BaseFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private FragmentActivity activity = null;

    private final static int PLUS_ONE_REQUEST_CODE = 0;
    private final String PLUS_ONE_URL = "http://developer.android.com";

    private View _view;
    private String userPhone;
    private String authNumber;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForgetFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ForgetFragment newInstance(String param1, String param2) {
        ForgetFragment fragment = new ForgetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ForgetFragment() {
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
        View view =  inflater.inflate(R.layout.fragment_forget, container, false);

        Button button = (Button) view.findViewById(R.id.button_forget_check_phone);
        button.setOnClickListener(new ButtonListener());

        // activity holds this fragment's activity from onCreateView, and the touch listener reads
        // it.
        activity = getActivity();
        //隐藏键盘
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                // Touching the root view hides the soft keyboard of the focused view. The touch is
                // reported as handled only when a focused view exists and the hide request returns
                // true.
                InputMethodManager imm=(InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                boolean isClose ;
                if (activity.getCurrentFocus() != null)
                    isClose = imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), 0);
                else
                    isClose = false;
                return isClose;
            }
        });
        // Requests the forgetNumber token on a background thread each time the view is created.
        // checkPhone will not continue until authNumber is filled, so a tap before this finishes
        // shows the retry alert. The empty result passed to onPostExecute is not used.
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                ForgetFragment.this.fetchNumber();
                return "";
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        }.execute();

        _view = view;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. Otherwise attaching
            // fails with a ClassCastException that names that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

    private final class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_forget_check_phone:
                    checkPhone();
                    break;
            }
        }
    }

    private void checkPhone(){
        // Reads from the view kept by onCreateView, so this must run only after the view exists.
        final EditText userPhoneView = (EditText) _view.findViewById(R.id.user_phone);
        userPhone = userPhoneView.getText().toString();
        boolean phone = StringUtil.isEmpty(userPhone);
        // Both conditions must hold: the text is non-empty and passes Regexp.checkPhone. Any other
        // input only shows the phone error alert and sends nothing.
        if(!phone && Regexp.checkPhone(userPhone)){

            if(StringUtil.isEmpty(authNumber)){
                showAlert("验证错误", "请关闭应用后重试");
            }else{
                new AsyncTask<String, Void, Object>() {
                    @Override
                    protected Object doInBackground(String... params) {
                        return ForgetFragment.this.phoneCheck(userPhone);
                    }
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        Map resultMap = (Map) result;
                        // A null map means phoneCheck hit a request or encoding failure; the tap
                        // then ends with the retry alert.
                        if (resultMap == null) {
                            showAlert("验证错误", "请稍后重试");
                            return;
                        }
                        // The code is compared as a number, so both "200" and 200 count as
                        // success. Any other code shows the server's message and stays on this
                        // screen.
                        if (Integer.valueOf(resultMap.get("code").toString()) != 200) {
                            showAlert("输入错误", resultMap.get("message").toString());
                        } else {
                            ForgetPassResetFragment forgetPassResetFragment = new ForgetPassResetFragment();
                            // The phone and the same token go to the reset screen through a
                            // setter, so they live in its fields rather than in its arguments
                            // Bundle.
                            forgetPassResetFragment.setForgetPassResetFragmentArgs(userPhone, authNumber);
                            toFragmentView(R.id.container, forgetPassResetFragment);
                        }
                    }
                }.execute();
            }
        }else{
            showAlert("校验错误", "手机号码有误");
        }

    }

    private void fetchNumber(){
        String result = "";
        String url = getString(R.string.uc_base) + getString(R.string.forget_user_auth);
        Log.d("tickets_url=", url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The only form field is the current time in milliseconds as decimal text, so a clock
        // value of 1234567 is sent as data=1234567.
        list.add(new BasicNameValuePair("data", new Date().getTime() + "" ));
        HttpResponse response;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            response = httpClient.execute(httppost);
            JSONParser parser = new JSONParser();
            String st = EntityUtils.toString(response.getEntity());
            Map resultMaps = parser.StringToJSONObjectParser(st);
            // The string form of a top-level forgetNumber field becomes the token. An answer that
            // is not JSON or lacks that field leaves the empty string.
            if (resultMaps != null && resultMaps.get("forgetNumber") != null) {
                result = resultMaps.get("forgetNumber").toString();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("UnsupportedEncodingException=", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.d("ClientProtocolException=", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("IOException=", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
        Log.d("str=", result);
        // Written from the worker thread. When any caught exception occurs or the answer has no
        // token, result keeps its initial empty string, so authNumber is set to an empty string
        // and checkPhone shows the retry alert instead of sending a request.
        authNumber = result;
    }

    private Map phoneCheck(String phone){
        Map resultMap = null;
        String url = getString(R.string.uc_base) + getString(R.string.forget_user_check_phone);
        Log.d("tickets_url=", url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The token obtained by fetchNumber is posted together with the phone being checked.
        list.add(new BasicNameValuePair("forgetNumber", this.authNumber));
        list.add(new BasicNameValuePair("phone", phone));
        HttpResponse response;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            response = httpClient.execute(httppost);
            JSONParser parser = new JSONParser();
            String st = EntityUtils.toString(response.getEntity());
            Map resultMaps = parser.StringToJSONObjectParser(st);
            // Only the nested result object is returned, and the caller reads code and message
            // from it. Null is returned when any request step throws.
            resultMap = (Map) resultMaps.get("result");
        } catch (UnsupportedEncodingException e) {
            Log.d("UnsupportedEncodingException=", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.d("ClientProtocolException=", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("IOException=", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();

        return resultMap;
    }

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Always returns false. The single negative button uses the no-op listener, so dismissing the
     * dialog triggers nothing else.
     */
    private  boolean showAlert(String title, String message){
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener
                , title, message);

        return false;
    }

}
