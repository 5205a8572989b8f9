package cn.briberia.qishi_lezhuang.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @desc 微信回调页面
 * 
 */
public class WXEntryActivity extends WXCallbackActivity{
}
