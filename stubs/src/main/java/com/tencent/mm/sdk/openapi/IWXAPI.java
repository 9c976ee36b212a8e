// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk), written for this app's callers: the
// type of WXEntryActivity's (unused) api field.
package com.tencent.mm.sdk.openapi;

/**
 * Declares no methods, unlike the SDK's sendReq and handleIntent.
 */
public interface IWXAPI {
}
