// Stand-in for the AMap search SDK's WalkRouteResult (the AMap search service cannot be had here); the app
// never asks for walking routes, it only implements the empty callback.
package com.amap.api.services.route;

public class WalkRouteResult {
}
