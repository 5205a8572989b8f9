/*
 * First registration step. When its view is created, a background task posts the current time to
 * the auth endpoint and stores the returned regNumber token. The check button validates the typed
 * phone locally, then posts phone and token to the check-phone endpoint on a second background
 * task. A result code of 200 passes phone and token to RegUserFragment, which replaces this
 * fragment in the host's container; any other outcome shows an alert and keeps the user on this
 * page.
 */
package cn.briberia.qishi_lezhuang.MianFragement;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 注册第一步：校验手机号。
 * 打开时取得 regNumber 令牌，校验通过后带着手机号和令牌进入 RegUserFragment。
 * Activities that contain this fragment must implement the
 * {@link RegFragment.OnFragmentInteractionListener} interface.
 */
public class RegFragment extends BaseFragment {

    /**
     * Host activity seen as the listener; set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root view kept so checkPhone can find the phone field after onCreateView has returned.
     */
    private View _view;
    /**
     * Phone as read at click time; the check task and the next step both use this value.
     */
    private String userPhone;
    /**
     * Token from fetchNumber. It is null until the fetch ends, and the empty string when the fetch
     * failed. The same value is sent with the phone check and handed to the next step.
     */
    private String regNumber;

    public RegFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_reg, container, false);

        Button button = (Button) view.findViewById(R.id.button_reg_check_phone);
        // One listener instance dispatches by view id, so only the check-phone button triggers
        // anything.
        button.setOnClickListener(new ButtonListener());

        // 每次创建视图时在后台取注册令牌；取到之前点按钮只提示重试
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                // fetchNumber does network I/O, so it must stay off the main thread; the returned
                // empty string is unused because no onPostExecute is overridden.
                RegFragment.this.fetchNumber();
                return "";
            }
        }.execute();

        _view = view;

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 宿主 Activity 必须实现 OnFragmentInteractionListener
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // The message names the activity that does not implement the interface, so the failure
            // shows up at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private final class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids other than the check button fall through without any action.
            switch (v.getId()) {
                case R.id.button_reg_check_phone:
                    checkPhone();
                    break;
            }
        }
    }

    private void checkPhone(){
        // Requires that onCreateView has run, because _view is dereferenced here.
        final EditText userPhoneView = (EditText) _view.findViewById(R.id.user_phone);
        userPhone = userPhoneView.getText().toString();
        boolean phone = StringUtil.isEmpty(userPhone);
        // 手机号非空且格式正确才继续，否则只提示
        if(!phone && Regexp.checkPhone(userPhone)){

            // An empty token stops here with an alert to restart the app, so no check request is
            // sent. An answer such as {} leaves the token empty in this way.
            if(StringUtil.isEmpty(regNumber)){
                showAlert("验证错误", "请关闭应用后重试");
            }else{
                new AsyncTask<String, Void, Object>() {
                    @Override
                    protected Object doInBackground(String... params) {
                        // Runs on a worker thread; userPhone was set on the main thread just
                        // before execute.
                        return RegFragment.this.phoneCheck(userPhone);
                    }
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // onPostExecute runs on the main thread, so showing alerts and switching
                        // fragments here is allowed.
                        Map resultMap = (Map) result;
                        // 请求失败时没有结果，提示稍后重试
                        if (resultMap == null) {
                            showAlert("验证错误", "请稍后重试");
                            return;
                        }
                        // 返回码不是 200 时显示服务器的提示，留在本页
                        if (Integer.valueOf(resultMap.get("code").toString()) != 200) {
                            showAlert("输入错误", resultMap.get("message").toString());
                        } else {
                            RegUserFragment regUserFragment = new RegUserFragment();
                            // 手机号和同一个令牌交给下一步
                            regUserFragment.setRegUserFragmentArgs(userPhone, regNumber);
                            // Replaces this fragment in the host's container; phone and token were
                            // set on the new fragment before the switch.
                            toFragmentView(R.id.container, regUserFragment);
                        }
                    }
                }.execute();
            }
        }else{
            // Reached both for an empty field and for a number that fails Regexp.checkPhone.
            showAlert("校验错误", "手机号码有误");
        }

    }

    private void fetchNumber(){
        String result = "";
        // The URL joins the base and auth-path string resources. getString needs the fragment to
        // be attached, and this runs on the worker thread after the view was created.
        String url = getString(R.string.uc_base) + getString(R.string.reg_user_auth);
        Log.d("tickets_url=", url);
        // A new client is made for each call. Because every checked exception is caught above that
        // line, the shutdown below runs on every path.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // 唯一的表单字段是当前时间（毫秒）
        list.add(new BasicNameValuePair("data", new Date().getTime() + "" ));
        HttpResponse response;
        try {
            // UrlEncodedFormEntity can throw UnsupportedEncodingException for the charset name,
            // which is why that catch comes first.
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            response = httpClient.execute(httppost);
            JSONParser parser = new JSONParser();
            String st = EntityUtils.toString(response.getEntity());
            Map resultMaps = parser.StringToJSONObjectParser(st);
            // 回答不是 JSON 或没有 regNumber 时仍为空串
            if (resultMaps != null && resultMaps.get("regNumber") != null) {
                result = resultMaps.get("regNumber").toString();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("UnsupportedEncodingException=", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.d("ClientProtocolException=", e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text null for the log.
            Log.d("IOException=", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
        Log.d("str=", result);
        // 失败时为空串，checkPhone 会提示重试
        regNumber = result;
    }

    /**
     * Posts the token and the phone, then returns the answer's inner result object; it returns
     * null when any step of the request threw.
     */
    private Map phoneCheck(String phone){
        Map resultMap = null;
        String url = getString(R.string.uc_base) + getString(R.string.reg_user_check_phone);
        Log.d("tickets_url=", url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The token is read from the field, not passed in by the caller.
        list.add(new BasicNameValuePair("regNumber", this.regNumber));
        list.add(new BasicNameValuePair("phone", phone));
        HttpResponse response;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            response = httpClient.execute(httppost);
            JSONParser parser = new JSONParser();
            String st = EntityUtils.toString(response.getEntity());
            Map resultMaps = parser.StringToJSONObjectParser(st);
            // 只返回 result 对象，调用方从中读 code 和 message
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
        // Shut down after each call, the same as in fetchNumber.
        httpClient.getConnectionManager().shutdown();

        return resultMap;
    }

    /**
     * No-op handler; the alert's only button just closes the dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Shows a one-button alert with this title and message through BaseFragment.setAlertDialog; it
     * always returns false, and callers ignore the value.
     */
    private  boolean showAlert(String title, String message){
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener
                , title, message);

        return false;
    }

}
