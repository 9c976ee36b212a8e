// Stand-in for AMap's GeocodeResult, written for this app's callers: the answer to a forward
// geocode, which the app never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
