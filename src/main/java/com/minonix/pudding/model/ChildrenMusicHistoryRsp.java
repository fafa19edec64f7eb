package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with one page of what the robot played for the morning call or bedtime story, and how many
 * entries there are in all.
 */
public class ChildrenMusicHistoryRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private ChildrenMusicHistory data;

    public ChildrenMusicHistory getData() {
        return data;
    }

    public static class ChildrenMusicHistory {

        private List<ChildrenMusicHistoryData> resources;
        private int count;

        public List<ChildrenMusicHistoryData> getResources() {
            return resources;
        }

        public int getCount() {
            return count;
        }

    }

    /**
     * One played resource (srcid in category pid); fid is the id of its entry in the user's collection,
     * 0 when it is not collected.
     */
    public static class ChildrenMusicHistoryData {

        private int srcid;
        private String title;
        private int fid;
        private int pid;

        public int getSrcid() {
            return srcid;
        }

        public String getTitle() {
            return title;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public int getPid() {
            return pid;
        }

        public boolean isFavoride() {
            return fid > 0;
        }

    }

}
