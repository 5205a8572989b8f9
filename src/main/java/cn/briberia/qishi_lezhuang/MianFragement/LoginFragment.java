/*
 * Drives the phone-and-password sign-in screen. Button clicks reach ButtonListener, which either
 * runs login or swaps in the registration or password-reset fragment. login validates the input
 * and then chains two AsyncTasks: loginHandler posts the credentials and returns the URL from the
 * Location header, and getTicketService exchanges that URL for a ticket and builds a validation
 * URL, which getUserInfo fetches asynchronously. saveUserInfo pulls fields out of the cas:-tagged
 * reply, stores them as JSON in a file, reads the file back and opens IndexActivity. The static
 * activity field is set in onCreateView and used by both the touch handler and the static
 * saveUserInfo, so the view must exist before any login completes.
 */
package cn.briberia.qishi_lezhuang.MianFragement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;
import cn.briberia.common.json.JSONParser;
import cn.briberia.common.utils.FileUtils;
import cn.briberia.common.utils.HttpUtils_2;
import cn.briberia.common.utils.Regexp;
import cn.briberia.common.utils.StringUtil;
import cn.briberia.qishi_lezhuang.IndexActivity;
import cn.briberia.qishi_lezhuang.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    /**
     * Bundle keys that newInstance writes the two arguments under and that onCreate reads them
     * back from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Cleared in onDetach; nothing in this class sets it.
     */
    private OnFragmentInteractionListener mListener;
    Button button_reg, button_login, button_forget;
    /**
     * Static so that the static saveUserInfo can reach the files directory and start
     * IndexActivity. It holds the host from the latest onCreateView and is null until the first
     * one runs.
     */
    private static FragmentActivity activity = null;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle rather than fields so the framework can restore them when
        // it recreates the fragment through the empty constructor.
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        button_reg = (Button) view.findViewById(R.id.button_reg);
        button_login = (Button) view.findViewById(R.id.button_login);
        button_forget = (Button) view.findViewById(R.id.button_forget);
        // Each button gets its own ButtonListener, but the listener tells the buttons apart by
        // view id, so a single shared instance would behave the same.
        button_reg.setOnClickListener(new ButtonListener());
        button_login.setOnClickListener(new ButtonListener());
        button_forget.setOnClickListener(new ButtonListener());
        activity = getActivity();
        // Touching the background hides the soft keyboard. With no focused view there is no window
        // token to pass, so the handler returns false and lets the touch through; otherwise it
        // returns whether the keyboard was hidden.
        view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                return  activity.getCurrentFocus()==null ?false:
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

    /*
* 登陆验证
* */
    private void login(View view){
        // Runs on the UI thread from the login button. The fields are looked up on the fragment's
        // root view on each call, so onCreateView must already have run.
        EditText phoneEditText =  (EditText) getView().findViewById(R.id.edit_text_phone);
        String phone = phoneEditText.getText().toString();
        EditText passwordEditText =  (EditText) getView().findViewById(R.id.edit_text_password);
        String password = passwordEditText.getText().toString();
        Log.d("phone=", phone);
        // The phone must be non-empty and pass Regexp.checkPhone, and the password must be 8 to 20
        // characters long. A 7-character password gets the length alert, while a 20-character one
        // passes. Only the first failing check produces an alert.
        if(!(!StringUtil.isEmpty(phone)&& Regexp.checkPhone(phone))) {
            checkLogin("校验错误", "手机号码有误");
        }else if(!(!StringUtil.isEmpty(password) && password.length() >= 8 && password.length() <= 20)) {
            checkLogin("校验错误", "密码需要8-20位之间");
        }else{
            // Final copies let the anonymous AsyncTask read the inputs from its background thread.
            final String finalPhone = phone;
            final String finalPassword = password;
            // Network work runs in doInBackground. The second request starts from the first task's
            // onPostExecute, so the ticket exchange begins only after the Location URL is known.
            new AsyncTask<String, Void, Object>() {
                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if(result!=null) {
                        Log.d("onPostExecute=", result.toString());
                    }
                    // "fail" is the marker loginHandler returns when the server sends no Location
                    // header or the request fails.
                    if (result.toString().equals("fail")){
                        checkLogin("登录失败","手机号或者密码错误");
                    }else {
                        // On success this holds the URL returned by loginHandler, and it is passed
                        // to getTicketService as the ticket URL.
                        final String serviceTicket = result.toString();
                        new AsyncTask<String, Void, Object>() {
                            @Override
                            protected void onPostExecute(Object result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    Log.d("onPostExecute=", result.toString());
                                }
                                // getTicketService returns the validation URL, or an empty string
                                // if its request threw. getUserInfo then sends its own
                                // asynchronous GET to that URL.
                                getUserInfo(result.toString());
                            };
                            @Override
                            protected Object doInBackground(String... params) {
                                return getTicketService(serviceTicket);
                            }
                        }.execute();;
                    }
                };
                @Override
                protected Object doInBackground(String... params) {
                    return loginHandler(finalPhone, finalPassword);
                }
            }.execute();;
        }
    }
    /**
     * Shared by every alert from checkLogin; its empty body means pressing the button runs no code
     * of its own.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    /**
     * Shows a one-button alert through BaseFragment.setAlertDialog. The return value is always
     * false, and no caller here uses it.
     */
    private boolean checkLogin(String title, String message) {
        setAlertDialog(DialogInterface.BUTTON_NEGATIVE, "确定", listener, title, message);
        return false;
    }
    /**
     * Posts the credentials as a UTF-8 form. It returns the last Location header value, which the
     * caller treats as the ticket URL. It returns "fail" when that header is absent or the request
     * throws.
     */
    private String loginHandler(String phone, String password) {
        // Starts as the failure marker, so any caught exception falls through to returning it.
        String result = "fail";
        String url = getString(R.string.ps_base) + getString(R.string.login_tickets);
        Log.d("tickets_url=", url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("username", phone));
        list.add(new BasicNameValuePair("password", password));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            HttpResponse response;
            response = httpClient.execute(httppost);
            // Only the Location header decides the outcome; the status code and body are never
            // read. If several Location headers come back, the last one is used.
            if(response.getLastHeader("Location")==null){
                Log.d("login: ", "-----------fail");
                result="fail";
            }else{
                Log.d("Location: ", response.getLastHeader("Location").getValue());
                result=response.getLastHeader("Location").getValue();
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
        // Reached after every outcome because the exceptions are caught above, so the client's
        // connections are shut down on each call.
        httpClient.getConnectionManager().shutdown();
        Log.d("str=", result);
        return result;
    }
    /**
     * Posts the form field service, built from mobile_base plus user_validate_service, to the
     * ticket URL and takes the whole response body as the ticket. It returns ps_base +
     * user_validate + "?ticket=" + ticket + "&service=" + that same service string, which
     * getUserInfo then fetches. If any step throws, the initial empty string is returned.
     */
    private String getTicketService(String ticketUrl) {
        Log.d("tickets_url=", ticketUrl);
        String ticketsService = getString(R.string.mobile_base)+ getString(R.string.user_validate_service);
        Log.d("ticketsService=", ticketsService);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("service",ticketsService ));
        String result = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ticketUrl);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        try {
            httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            HttpResponse response = httpClient.execute(httppost);
            String st = EntityUtils.toString(response.getEntity());
            Log.d("getTicketService st=", result);
            // The service value must equal the one posted above, so both are built from the same
            // two resources. The ticket is concatenated as-is, without URL encoding.
            result =getString(R.string.ps_base)+ getString(R.string.user_validate)+"?ticket="+st+"&service="+getString(R.string.mobile_base)+ getString(R.string.user_validate_service);
            Log.d("getTicketService result=", result);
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
        return result;
    }
    /**
     * Sends a GET request with an expiry of 10000 and returns at once. The result is always 0,
     * because the response is only handled later in onSuccess or onFailure.
     */
    private int getUserInfo(String url){
        int result = 0;
        HttpUtils_2 http = new HttpUtils_2();
        http.configCurrRequestExpiry(10000);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                null,
                new RequestCallBack<String>(){
                    @Override
                    public void onStart() {
                        Log.d("Http", "start.....");
                    }
                    @Override
                    public void onLoading(long total, long current) {
                        Log.d("Http", "onLoading.....total:"+total+",current:"+current );
                    }
                    @Override
                    public void onSuccess(String result) {
                        Log.d("Http", "result.....result:" + result);
                        // A failure answer or one that lacks a tag makes saveUserInfo throw.
                        try {
                            saveUserInfo(result);
                        } catch (StringIndexOutOfBoundsException e) {
                            checkLogin("登录失败","手机号或者密码错误");
                        }

                    }
                    @Override
                    public void onFailure(Throwable error, String msg) {
                        // A transport error gets the same wrong-credentials alert as an
                        // unparseable reply, so the user sees one message for both cases.
                        Log.d("Http", "Throwable.....error:" + error + ",msg:" + msg);
                        checkLogin("登录失败","手机号或者密码错误");
                    }
                }
        );

        return result;
    }
    /**
     * Parses by string search rather than with an XML parser. Each tag is searched for from the
     * previous tag onward, so the reply must list user, uid, authorities, email, userKey,
     * userAvatarBig, userStatus and userName in that order. Each fixed offset is the length of the
     * opening tag: if temp begins "<cas:user>abc</cas:user>", substring(10, 13) yields "abc". A
     * missing tag makes indexOf return -1, and substring then throws.
     */
    private static void saveUserInfo(String infos){
        // When StringUtil.isNotEmpty rejects the reply, nothing is saved and no screen is opened.
        if(StringUtil.isNotEmpty(infos)){
            Map userMap = new HashMap();
            String temp = infos.substring(infos.indexOf("<cas:user>"));
            String user = temp.substring(10, temp.indexOf("</cas:user>"));
            temp = temp.substring(temp.indexOf("<cas:uid>"));
            String uid = temp.substring(9, temp.indexOf("</cas:uid>"));
            temp = temp.substring(temp.indexOf("<cas:authorities>"));
            String authorities = temp.substring(17, temp.indexOf("</cas:authorities>"));
            temp = temp.substring(temp.indexOf("<cas:email>"));
            String email = temp.substring(11, temp.indexOf("</cas:email>"));
            temp = temp.substring(temp.indexOf("<cas:userKey>"));
            String userKey = temp.substring(13, temp.indexOf("</cas:userKey>"));
            temp = temp.substring(temp.indexOf("<cas:userAvatarBig>"));
            String userAvatarBig = temp.substring(19, temp.indexOf("</cas:userAvatarBig>"));
            temp = temp.substring(temp.indexOf("<cas:userStatus>"));
            String userStatus = temp.substring(16, temp.indexOf("</cas:userStatus>"));
            temp = temp.substring(temp.indexOf("<cas:userName>"));
            String userName = temp.substring(14, temp.indexOf("</cas:userName>"));

            userMap.put("user", user);
            userMap.put("uid", uid);
            userMap.put("user", user);
            userMap.put("authorities", authorities);
            userMap.put("email", email);
            userMap.put("userAvatarBig", userAvatarBig);
            userMap.put("userKey", userKey);
            userMap.put("userStatus", userStatus);
            userMap.put("userName", userName);
            // loginDate records when the fields were saved, alongside the parsed values, in the
            // JSON that is written out.
            userMap.put("loginDate", new Date());
            JSONObject jsonObject = new JSONObject(userMap);
            Log.d("jsonObject=", jsonObject.toString());
            // The file goes in a base folder under the app's files directory, which is reached
            // through the static activity.
            String path = activity.getBaseContext().getFilesDir()+"/base";
            Log.d("path=", path);
            cn.briberia.common.utils.FileUtils.fileSave("userInfo.txt",jsonObject.toString(), path);
            // Reads the saved file back and parses it, logging the first map's userName, before
            // navigating.
            String content =  cn.briberia.common.utils.FileUtils.ReadFile("userInfo.txt", path);
            Log.d("content=", content);
            JSONParser parser = new JSONParser();
            List<Map> list= parser.execute(content);
            Log.d("list list.get(0) userName=", list.get(0).get("userName").toString());

            // IndexActivity starts only after the user info file has been written.
            Intent intent = new Intent();
            intent.setClass(activity, IndexActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Runs saveUserInfo on a fixed reply that shows the tag layout and order the parser expects.
     */
    public static void main(String[] args){
        saveUserInfo(" <cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>\n" +
                "    <cas:authenticationSuccess>\n" +
                "    <cas:user>13800000000</cas:user>\n" +
                "    <cas:attributes>\n" +
                "    <cas:uid>UID_PLACEHOLDER</cas:uid>\n" +
                "    <cas:authorities>ROLE_GROUP_ADMIN</cas:authorities>\n" +
                "    <cas:email>user@mail.example</cas:email>\n" +
                "    <cas:userKey>USER_KEY_PLACEHOLDER</cas:userKey>\n" +
                "    <cas:userAvatarBig>http://res.example/defualt/user/avatar/big.jpg</cas:userAvatarBig>\n" +
                "    <cas:userStatus>1</cas:userStatus>\n" +
                "    <cas:userName>示例管理员</cas:userName>\n" +
                "    </cas:attributes>\n" +
                "    </cas:authenticationSuccess>\n" +
                "    </cas:serviceResponse>");
    }
    /**
     * Shared click handler for the three buttons. The registration and password-reset buttons
     * replace the content of R.id.container through BaseFragment.toFragmentView.
     */
    private final class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_login:
                    login(v);
                    break;
                case R.id.button_reg:
                    toFragmentView(R.id.container, new RegFragment());
                    break;
                case R.id.button_forget:
                    toFragmentView(R.id.container, new ForgetFragment());
                    break;
                default:
                    break;
            }
        }
    }
}
