// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk), written for this app's callers: a
// request from WeChat; the app reads nothing from it.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike the SDK's abstract BaseReq with getType.
 */
public class BaseReq {
}
