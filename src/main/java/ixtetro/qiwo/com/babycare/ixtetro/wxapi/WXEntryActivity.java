/*
 * Adds nothing; all behaviour is inherited from the Umeng social library's WXCallbackActivity.
 */
package ixtetro.qiwo.com.babycare.ixtetro.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity  
{

}
