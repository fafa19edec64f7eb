package com.minonix.pudding.newstructure.view.interactivestory;

import jc.sky.core.SKYIBiz;

/**
 * 互动故事样例的业务. Implemented by SampleStoryBiz; the void methods run on the biz's worker
 * thread, since they wait for the network.
 */
public interface ISampleStoryBiz extends SKYIBiz {

    void loadSampleData();

    /**
     * Plays the sample story on the robot.
     */
    void playRes();

    /**
     * Stops the sample story on the robot.
     */
    void stopRes();

    /**
     * Polls the robot's state until it reports a play or a stop.
     */
    void readMasterState();

    /**
     * The id of the sample story, 0 before it is loaded.
     */
    int getResId();
}
