package com.minonix.pudding.newstructure;

import com.minonix.pudding.home.entity.PlayInfoData;

/**
 * 公共逻辑: keeps what the robot reported playing or stopped in the play caches of PlayUtil.
 * PDHelper.common(ICommon.class) hands out the implementation (Common).
 */
public interface ICommon {

    /**
     * The robot reported playInfo as started.
     */
    void cacheSuccessPlay(PlayInfoData playInfo);

    /**
     * The robot reported playInfo as stopped or paused.
     */
    void cacheSuccessStop(PlayInfoData playInfo);
}
