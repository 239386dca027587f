/*
 * Subclass of Umeng's weixin WXCallbackActivity that adds nothing; all behaviour is inherited.
 */
package com.galsavio.gallery.wxapi;

public class WXEntryActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity {

}
