/*
 * Receives WeChat SDK callbacks through the Umeng WXCallbackActivity base. Each response shows a
 * toast for success, cancel or failure and then finishes the activity, while requests are ignored.
 */
package yodo.learnball.wxapi;

import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

	private IWXAPI api;

	

	

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("resp="+resp.errCode);
		
		// Auth-denied and every other error code show the same failure message.
		switch(resp.errCode){
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享被取消", Toast.LENGTH_LONG).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	
	
}
