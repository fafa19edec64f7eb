package com.minonix.pudding.newstructure;

import com.minonix.pudding.home.entity.PlayInfoContent;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.entity.PlayInfoExtras;
import com.minonix.pudding.playlist.util.PlayUtil;

/**
 * ICommon: writes the play caches the same way the play page does, so PlayUtil.isPlaying reports
 * the resource the robot plays.
 */
public class Common implements ICommon {

    /**
     * Clears the stopped cache; with content, marks "catid_id" playing and keeps its title.
     */
    @Override
    public void cacheSuccessPlay(PlayInfoData playInfo) {
        PlayUtil.setStopedCache("");
        PlayInfoContent content = content(playInfo);
        if (content != null) {
            PlayUtil.setMasterPlay(playInfo.getType());
            PlayUtil.setPlayingCache(PlayUtil.getPlayingOnlyId(content.getCatid(), content.getId()));
            PlayUtil.setPlayingContentCache(content.getTitle());
        }
    }

    /**
     * Clears the playing cache; with content, marks "catid_id" stopped.
     */
    @Override
    public void cacheSuccessStop(PlayInfoData playInfo) {
        PlayUtil.setPlayingCache("");
        PlayInfoContent content = content(playInfo);
        if (content != null) {
            PlayUtil.setStopedCache(PlayUtil.getStopedOnlyId(content.getCatid(), content.getId()));
        }
    }

    private PlayInfoContent content(PlayInfoData playInfo) {
        PlayInfoExtras extras = playInfo.getExtras();
        return extras == null ? null : extras.getContent();
    }
}
