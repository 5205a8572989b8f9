/*
 * Collects a check code and a password for a new account, with the phone and registration number
 * supplied beforehand through setRegUserFragmentArgs. Tapping submit runs postRegNew, whose
 * AsyncTask calls regNew in the background to validate the input and post four fields as a UTF-8
 * form to the uc_base registration endpoint. The server's result map comes back to onPostExecute.
 * On any code other than 200 it alerts the server's message; on 200 it alerts success and swaps in
 * LoginFragment. The host activity must implement OnFragmentInteractionListener, or attaching
 * fails.
 */
package cn.briberia.qishi_lezhuang.MianFragement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;

import cn.briberia.base.BaseFragment;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.StringUtil;
import cn.briberia.qishi_lezhuang.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class RegUserFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set only by setRegUserFragmentArgs and sent unchanged as form fields.
     */
    private String regNumber;
    private String phone;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * checkCode and passWord are overwritten from the text fields on every submit.
     */
    private String checkCode = null;
    private String passWord = null;

    private OnFragmentInteractionListener mListener;
    private FragmentActivity activity = null;
    /**
     * The root view is kept so that regNew can find the input fields while it runs in
     * doInBackground.
     */
    private View _view;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegUserFragment.
     */
    public static RegUserFragment newInstance(String param1, String param2) {
        RegUserFragment fragment = new RegUserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before submit. These values live in plain fields rather than the arguments
     * Bundle, so a framework recreation of the fragment loses them.
     */
    public void setRegUserFragmentArgs(String phone, String regNumber ){
        this.phone = phone;
        this.regNumber = regNumber;
    }
    public RegUserFragment() {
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
        View view =  inflater.inflate(R.layout.fragment_reg_user, container, false);
        Button button_reg_submit = (Button)  view.findViewById(R.id.button_reg_submit);
        button_reg_submit.setOnClickListener(new RegUserFragment.ButtonListener());
        activity = getActivity();
        // Same keyboard-hiding handler as the login screen: it returns false when no view has
        // focus, and otherwise whether the keyboard was hidden.
        view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                return  activity.getCurrentFocus()==null ?false:
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        });

        _view = view;
        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Does nothing while detached, because onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time when the host lacks the interface. The rethrown exception
        // names the host in its message.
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

    private final String PLUS_ONE_URL = "http://developer.android.com";
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

    private void postRegNew(){
        new AsyncTask<String, Void, Object>() {

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Receives regNew's Map, or null, on the UI thread.
                Map resultMap = (Map) result;
                // validation failed or the request did not succeed
                if (resultMap == null) {
                    return;
                }
                // code and message come from the server's result object. For example, code 500
                // shows the server's message, while code 200 shows the success alert and replaces
                // this screen with a new LoginFragment.
                if(Integer.valueOf(resultMap.get("code").toString())!=200){
                    showAlert("注册失败", resultMap.get("message").toString());
                }else{
                    showAlert("注册成功", "请登录");
                    toFragmentView(R.id.container, new LoginFragment());
                }
            }
            @Override
            protected Object doInBackground(String... params) {
                return regNew();
            }
        }.execute();
    }
    /**
     * Returns the server's "result" map, or null when local validation fails or the request
     * throws. Null makes onPostExecute return; a failed connection is alerted here.
     */
    private Map regNew() {
        // Stays null unless the request completes, and null is what tells onPostExecute to do
        // nothing.
        Map resultMap = null;
        EditText checkCodeText = (EditText) _view.findViewById(R.id.check_code_text);
        checkCode = checkCodeText.getText().toString();
        EditText passWordText = (EditText) _view.findViewById(R.id.password_text);
        passWord = passWordText.getText().toString();
        // The password rule is the same as on the login screen, 8 to 20 characters, and it is
        // checked before the code. The check code must be exactly 4 characters. Either failure
        // shows an alert and returns null without sending any request.
        if (!StringUtil.isEmpty(passWord) && passWord.length() >= 8 && passWord.length() <= 20) {
            if (!StringUtil.isEmpty(checkCode) && checkCode.length() == 4) {
                String url = getString(R.string.uc_base) + getString(R.string.reg_user_new);
                Log.d("tickets_url=", url);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("regNumber", regNumber));
                list.add(new BasicNameValuePair("phone", phone));
                list.add(new BasicNameValuePair("passWord", passWord));
                list.add(new BasicNameValuePair("checkCode", checkCode));
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                    HttpResponse response= httpClient.execute(httppost);
                    JSONParser parser = new JSONParser();
                    String st = EntityUtils.toString(response.getEntity());
                    // Only the result member of the response JSON is kept, cast to Map;
                    // onPostExecute reads its code and message.
                    resultMap = (Map) parser.StringToJSONObjectParser(st).get("result");

                } catch (UnsupportedEncodingException e) {
                    Log.d("UnsupportedEncodingException=", e.getLocalizedMessage());
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    Log.d("ClientProtocolException=", e.getLocalizedMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("IOException=", String.valueOf(e.getLocalizedMessage()));
                    e.printStackTrace();
                    // Only an I/O failure gets the retry alert here; the other caught exceptions
                    // just log and leave the result null.
                    showAlert("注册失败", "请稍后重试");
                }
                // Reached after either outcome because all exceptions are caught above, so the
                // client is shut down on every request.
                httpClient.getConnectionManager().shutdown();

            } else {
                showAlert("校验错误", "校验码为4位数字");
            }
        } else {
            showAlert("校验错误", "密码需要8-20位之间");
        }
        return resultMap;
    }
    /**
     * Alert button handler with an empty body, shared by every showAlert.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    /**
     * The return value is always false, and no caller uses it.
     */
    private boolean showAlert(String title, String message) {
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener, title, message);
        return false;
    }
    /**
     * Only the submit button uses this listener; any other id falls to the default case, which
     * does nothing.
     */
    private final class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_reg_submit:
                    postRegNew();
                    break;
                default:
                    break;
            }
        }
    }
}
