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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ForgetPassResetFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ForgetPassResetFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForgetPassResetFragment extends BaseFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private FragmentActivity activity = null;

    private View _view;

    private String checkCode = null;
    private String passWord = null;
    private String phone;
    private String forgetNumber;

    private final static int PLUS_ONE_REQUEST_CODE = 0;
    private final String PLUS_ONE_URL = "http://developer.android.com";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForgetPassResetFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ForgetPassResetFragment newInstance(String param1, String param2) {
        ForgetPassResetFragment fragment = new ForgetPassResetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before the fragment is shown. resetPassWordNew posts phone and forgetNumber
     * exactly as set here, and nothing else fills them.
     */
    public void setForgetPassResetFragmentArgs(String phone, String forgetNumber){
        this.forgetNumber = forgetNumber;
        this.phone = phone;
    }

    public ForgetPassResetFragment() {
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
        View view = inflater.inflate(R.layout.fragment_forget_pass_reset, container, false);
        Button button = (Button) view.findViewById(R.id.button_forget_pass_reset);
        button.setOnClickListener(new ButtonListener());

        // activity holds this fragment's activity from onCreateView, and the touch listener below
        // reads it.
        activity = getActivity();

        //隐藏键盘
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                // Touching the root view hides the soft keyboard of the focused view. The touch
                // counts as handled only when the hide request returns true.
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
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with a ClassCastException that names it.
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
                case R.id.button_forget_pass_reset:
                    postRegNew();
                    break;
            }
        }
    }

    private void postRegNew(){
        // Validation and the request both run inside doInBackground. A null map, from failed
        // validation or a failed request, makes onPostExecute return without acting.
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                return ForgetPassResetFragment.this.resetPassWordNew();
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Map resultMap = (Map) result;
                if (resultMap == null) {
                    return;
                }
                // Any code other than 200 shows the server's message and keeps this screen. A code
                // of 200 shows the success alert and replaces the container with a new
                // LoginFragment.
                if (Integer.valueOf(resultMap.get("code").toString()) != 200) {
                    showAlert("密码修改失败", resultMap.get("message").toString());
                } else {
                    showAlert("密码重置成功", "请登录");
                    toFragmentView(R.id.container, new LoginFragment());
                }
            }
        }.execute();

    }

    private Map resetPassWordNew(){
        Map resultMap = null;
        // Reads both inputs from the view kept by onCreateView.
        final EditText checkCodeText = (EditText) _view.findViewById(R.id.check_code_text);
        checkCode = checkCodeText.getText().toString();
        final EditText passWordText = (EditText) _view.findViewById(R.id.password_text);
        passWord = passWordText.getText().toString();
        boolean passWordIsEmpty = StringUtil.isEmpty(passWord);
        // Both bounds are inclusive: 8 and 20 characters pass, while 7 or 21 fail. The password is
        // checked before the code, so only the password alert appears when both are wrong.
        if (!passWordIsEmpty && passWord.length() >= 8 && passWord.length() <= 20) {
            boolean checkEmpty = StringUtil.isEmpty(checkCode);
            int checkLength = checkCode.length();
            // Only the length is checked here, so any four characters, such as abcd, pass and go
            // to the server.
            if (!checkEmpty && checkLength == 4) {
                String url = getString(R.string.uc_base) + getString(R.string.forget_user_reset);
                Log.d("tickets_url=", url);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // The token and phone come from setForgetPassResetFragmentArgs. The password and
                // code come from the fields just read.
                list.add(new BasicNameValuePair("forgetNumber", this.forgetNumber));
                list.add(new BasicNameValuePair("phone", this.phone));
                list.add(new BasicNameValuePair("passWord", this.passWord));
                list.add(new BasicNameValuePair("checkCode", this.checkCode));
                HttpResponse response;
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                    response = httpClient.execute(httppost);
                    JSONParser parser = new JSONParser();
                    String st = EntityUtils.toString(response.getEntity());
                    Map resultMaps = parser.StringToJSONObjectParser(st);
                    // Only the nested result object is returned; resultMap stays null if any
                    // request step throws.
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
                    showAlert("密码修改失败", "请稍后重试");
                }
                httpClient.getConnectionManager().shutdown();

            } else {
                showAlert("校验错误", "校验码为4位数字");
            }
        } else {
            showAlert("校验错误", "密码需要8-20位之间");
        }
        // Null is returned both when input fails validation and when the request fails, so the
        // caller treats these cases the same way.
        return resultMap;
    }


    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Always returns false. The dialog's single negative button uses the no-op listener.
     */
    private  boolean showAlert(String title, String message){
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener
                , title, message);

        return false;
    }
}
