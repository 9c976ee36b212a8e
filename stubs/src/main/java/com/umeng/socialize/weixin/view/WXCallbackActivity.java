// Stand-in for Umeng's WeChat callback activity (com.umeng.socialize), written for this app's
// WXEntryActivity: hands the result in the starting intent (int extra "errCode") to onResp, or
// a request to onReq when there is none.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("errCode")) {
			BaseResp resp = new BaseResp();
			resp.errCode = getIntent().getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
			onResp(resp);
		} else {
			onReq(new BaseReq());
		}
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
	}
}
