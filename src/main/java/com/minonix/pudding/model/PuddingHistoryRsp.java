package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with the robot's play history.
 */
public class PuddingHistoryRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private List<PuddingHistory> data;

    public List<PuddingHistory> getData() {
        return data;
    }

    /**
     * One played resource (resId in album albumId). fid is its collection id, 0 when it is not
     * collected; favAble says whether it can be collected at all.
     */
    public static class PuddingHistory {

        private long id;
        private int resId;
        private int albumId;
        private int fid;
        private String albumImage;
        private String name;
        private boolean favAble;

        public long getId() {
            return id;
        }

        public int getResId() {
            return resId;
        }

        public int getAlbumId() {
            return albumId;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public String getAlbumImage() {
            return albumImage;
        }

        public String getName() {
            return name;
        }

        public boolean isFavAble() {
            return favAble;
        }

        public boolean isFavoride() {
            return fid > 0;
        }

    }

}
