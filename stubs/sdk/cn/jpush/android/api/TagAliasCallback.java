// Stand-in for the JPush SDK, which no registry serves: the alias/tag callback the app implements.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
