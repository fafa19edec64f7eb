/*
 * Stand-in for cn.sharesdk.framework.Platform of ShareSDK, which no Maven registry serves: a plain
 * share service. share() takes the share (kept in shared(), as the platform would post it) and reports
 * it to the listener as completed.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private static final List<ShareParams> SHARED = new CopyOnWriteArrayList<ShareParams>();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        params.platform = name;
        SHARED.add(params);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The shares the platforms took, oldest first. */
    public static List<ShareParams> shared() {
        return SHARED;
    }

    public static class ShareParams {

        private int shareType;
        private String imagePath;
        private String filePath;
        private String platform;

        public String getPlatform() {
            return platform;
        }

        public int getShareType() {
            return shareType;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
