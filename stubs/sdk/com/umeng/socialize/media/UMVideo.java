// Stand-in for the Umeng social share SDK, which no registry serves: a video to share (the app only declares a field of this type).
package com.umeng.socialize.media;

public class UMVideo {
}
