// Stand-in for the JPush Android SDK's TagAliasCallback (the push service cannot be had here):
// the answer to JPushInterface.setAliasAndTags (code 0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
