// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk), written for this app's callers: the
// result of a share, with the result codes that WXEntryActivity tells apart.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/**
	 * Only three of the SDK's error codes.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
