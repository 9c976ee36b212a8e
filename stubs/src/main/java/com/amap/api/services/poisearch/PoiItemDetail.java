// Stand-in for AMap's PoiItemDetail, written for this app's callers: the answer to a place-detail
// search, which the app never asks for.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
