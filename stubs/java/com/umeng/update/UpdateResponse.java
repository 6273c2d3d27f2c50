// Stand-in for the Umeng update SDK's UpdateResponse (the update service cannot be had here): there is never
// an update, so none is built (the listener gets null).
package com.umeng.update;

public class UpdateResponse {
}
