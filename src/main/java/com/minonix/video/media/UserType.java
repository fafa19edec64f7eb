package com.minonix.video.media;

/**
 * Kind of client: the phone app or the robot.
 */
public enum UserType {
    APP,
    ROBOT
}
