// Stand-in for AMap's SuggestionCity, written for this app's callers: a city suggested when a
// search finds nothing (the stand-in PoiSearch suggests none).
package com.amap.api.services.core;

public class SuggestionCity {
}
