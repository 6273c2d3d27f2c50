// Stand-in for the AMap search SDK's BusRouteResult (the AMap search service cannot be had here); the app
// never asks for bus routes, it only implements the empty callback.
package com.amap.api.services.route;

public class BusRouteResult {
}
