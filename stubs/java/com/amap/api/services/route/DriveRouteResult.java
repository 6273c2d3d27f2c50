// Stand-in for the AMap search SDK's DriveRouteResult (the AMap search service cannot be had here).
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {

    private final RouteSearch.DriveRouteQuery mDriveQuery;
    private final List<DrivePath> mPaths;

    public DriveRouteResult(RouteSearch.DriveRouteQuery driveQuery, List<DrivePath> paths) {
        mDriveQuery = driveQuery;
        mPaths = paths;
    }

    /** The query this result answers. */
    public RouteSearch.DriveRouteQuery getDriveQuery() {
        return mDriveQuery;
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
