// Stand-in for the Umeng social SDK's WeChat callback screen, which no package registry serves:
// a plain Activity that does nothing.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
