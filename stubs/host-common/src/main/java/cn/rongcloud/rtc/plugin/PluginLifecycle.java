/*
 * Stand-in for the host video-call SDK (see README.md): the lifecycle calls that both forms of
 * FaceBeautifierPlugin share.
 */
package cn.rongcloud.rtc.plugin;

import android.content.Context;

public interface PluginLifecycle {
    void init(Context context);

    void start();

    void stop();

    void unInit();
}
