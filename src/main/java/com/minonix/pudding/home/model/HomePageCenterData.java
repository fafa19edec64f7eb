/*
 * A tree node for one home page content item. Each node holds ids, a display action (compared
 * against the ACT_* strings), text, image and audio paths, play type, length, a favorite id, a
 * source and an optional list of child nodes. A node can be filled from a PlayMusicCollection
 * record through the copying constructor or copyPlayMusicCollection. It can also be passed between
 * Android components as a Parcelable: writeToParcel writes the fields in a fixed order, and
 * CREATOR reads them back in that same order, descending into the children through the list read.
 */
package com.minonix.pudding.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.minonix.pudding.collection.dao.PlayMusicCollection;

import java.util.ArrayList;
import java.util.List;

public class HomePageCenterData implements Parcelable{

    public static final String ACT_PLAY = "play";
    public static final String ACT_CATE = "cate";
    public static final String ACT_LEAF = "leaf";
    public static final String ACT_BEDTIME = "bedtime";
    public static final String ACT_INTERACTIVE_STORY = "inter_story";
    public static final String ACT_MORNINGCALL = "morningcall";

    public static final String ACT_TAG = "tag";

    /**
     * int : 主键
     */
    private int id;

    /**
     * int : 父节点
     */
    private int pid;

    /**
     * string : 显示行为，参考 ACT_* 常量
     */
    private String act;

    /**
     * string : 标题
     */
    private String title;

    /**
     * string :具体描述
     */
    private String description;

    /**
     * string : 图片路径
     */
    private String thumb;

    /**
     * string : 音频路径
     */
    private String url;

    /**
     * string : 播放类型
     */
    private String playType;

    /**
     * 音频长度
     */
    private long length;

    /**
     * A value above zero marks the item as a favorite (see isFavorite); zero or a negative value
     * means it is not.
     */
    private int favoriteId;
    /**
     * Filled from PlayMusicCollection.getResdb() when copying, not from a getter of the same name.
     */
    private String src;

    /**
     * list : 子节点
     */
    private List<HomePageCenterData> childs;

    public HomePageCenterData() {

    }

    /**
     * All fields are filled through copyPlayMusicCollection, so the argument must not be null; the
     * first getter call on it would throw.
     */
    public HomePageCenterData(PlayMusicCollection homePageCenterData) {
        copyPlayMusicCollection(homePageCenterData);
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public List<HomePageCenterData> getChilds() {
        return childs;
    }

    public void setChilds(List<HomePageCenterData> childs) {
        this.childs = childs;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * Derived from favoriteId rather than stored, e.g. favoriteId 12 gives true and 0 gives false.
     */
    public boolean isFavorite() {
        return this.favoriteId > 0;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }


    /**
     * Overwrites every scalar field from the record, with getFavoriteid mapped to favoriteId and
     * getResdb mapped to src. The children list is left untouched, so an existing childs list
     * survives the copy.
     */
    public void copyPlayMusicCollection(PlayMusicCollection playMusicCollection) {
        setId(playMusicCollection.getId());
        setAct(playMusicCollection.getAct());
        setDescription(playMusicCollection.getDescription());
        setPid(playMusicCollection.getPid());
        setPlayType(playMusicCollection.getPlayType());
        setThumb(playMusicCollection.getThumb());
        setTitle(playMusicCollection.getTitle());
        setUrl(playMusicCollection.getUrl());
        setLength(playMusicCollection.getLength());
        setFavoriteId(playMusicCollection.getFavoriteid());
        setSrc(playMusicCollection.getResdb());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data carries no field names, so this write order must match readFromParcel
        // exactly. Adding, removing or reordering a field on only one side shifts every later read
        // onto the wrong value.
        dest.writeInt(id);
        dest.writeInt(pid);
        dest.writeString(act);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(thumb);
        dest.writeString(url);
        dest.writeString(playType);
        dest.writeLong(length);
        dest.writeInt(favoriteId);
        dest.writeString(src);
        // Each child is itself Parcelable, so writeList writes it through its own writeToParcel
        // and the whole tree is flattened recursively.
        dest.writeList(childs);
    }


    public static final Parcelable.Creator<HomePageCenterData> CREATOR = new Parcelable.Creator<HomePageCenterData>() {

        @Override
        public HomePageCenterData createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public HomePageCenterData[] newArray(int size) {
            return createArray(size);
        }
        
        public HomePageCenterData readFromParcel(Parcel source) {
            HomePageCenterData homePageCenterData = new HomePageCenterData();
            homePageCenterData.id = (source.readInt());
            homePageCenterData.pid = (source.readInt());
            homePageCenterData.act = (source.readString());
            homePageCenterData.title = (source.readString());
            homePageCenterData.description = (source.readString());
            homePageCenterData.thumb = (source.readString());
            homePageCenterData.url = (source.readString());
            homePageCenterData.playType = (source.readString());
            homePageCenterData.length = (source.readLong());
            homePageCenterData.favoriteId = (source.readInt());
            homePageCenterData.src = (source.readString());

            // readList fills this fresh list in place, so childs is never null after unparcelling,
            // though it may be empty.
            List<HomePageCenterData> childs = new ArrayList<>();
            // The class loader lets Parcel find HomePageCenterData's CREATOR when it rebuilds each
            // nested child.
            source.readList(childs, HomePageCenterData.class.getClassLoader());

            homePageCenterData.childs = childs;
            return homePageCenterData;
        }

        public HomePageCenterData[] createArray(int size) {
            return new HomePageCenterData[size];
        }
    };

}
