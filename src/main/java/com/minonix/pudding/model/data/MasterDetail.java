package com.minonix.pudding.model.data;

import com.minonix.pudding.dynamics.entity.FamilyDynamicsMomentEntity;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.home.entity.MsgInfoData;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.model.Device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A robot ("master") of the account with its settings, members and last known state. used marks
 * the robot the app currently shows, enabled whether it may be used; moveDetection and
 * userEnterRemind are 1 when switched on. Two records are the same robot when their ids are equal.
 */
public class MasterDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String wifissid;
    private boolean online;
    private boolean used;
    private boolean enabled;
    private int moveDetection;
    private int userEnterRemind;
    private boolean autoDenfense;
    private boolean defense;
    private ArrayList<GuardTime> guardTimes;
    private NightMode nightMode;
    private String timbre;
    private double volume;
    private ArrayList<User> users;
    private ArrayList<Device> devices;
    private PlayInfoData playinfo;
    private MsgInfoData msginfo;
    private FamilyDynamicsMomentEntity moment;
    private FamilyDynamicsTrackEntity faceTrack;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMoveDetection() {
        return moveDetection;
    }

    public void setMoveDetection(int moveDetection) {
        this.moveDetection = moveDetection;
    }

    public int getUserEnterRemind() {
        return userEnterRemind;
    }

    public void setUserEnterRemind(int userEnterRemind) {
        this.userEnterRemind = userEnterRemind;
    }

    public boolean isAutoDenfense() {
        return autoDenfense;
    }

    public void setAutoDenfense(boolean autoDenfense) {
        this.autoDenfense = autoDenfense;
    }

    public void setDefense(boolean defense) {
        this.defense = defense;
    }

    public ArrayList<GuardTime> getGuardTimes() {
        return guardTimes;
    }

    public void setGuardTimes(ArrayList<GuardTime> guardTimes) {
        this.guardTimes = guardTimes;
    }

    public NightMode getNightMode() {
        return nightMode;
    }

    public void setNightMode(NightMode nightMode) {
        this.nightMode = nightMode;
    }

    public String getTimbre() {
        return timbre;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public PlayInfoData getPlayinfo() {
        return playinfo;
    }

    public MsgInfoData getMsginfo() {
        return msginfo;
    }

    public FamilyDynamicsMomentEntity getMoment() {
        return moment;
    }

    public FamilyDynamicsTrackEntity getFaceTrack() {
        return faceTrack;
    }

    public void setFaceTrack(FamilyDynamicsTrackEntity faceTrack) {
        this.faceTrack = faceTrack;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MasterDetail)) {
            return false;
        }
        MasterDetail other = (MasterDetail) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

}
