/*
 * Keeps the signed-in account and its per-master state in serialized storage. Every read starts
 * from getLoginData, which asks SerialUtil for the stored LoginData. Every change to masters,
 * devices or the current selection is made on that object and then written back with setLoginData.
 * One master counts as current by its used flag: getCurrentMaster returns the first used entry,
 * and when none is used it promotes the first entry and saves that choice, so reading the current
 * master can write storage. Device, user and version lookups all go through the current master,
 * and the rest passes caches such as messages, animations, galleries and per-master maps straight
 * to SerialUtil.
 */
package com.minonix.pudding.util;

import android.text.TextUtils;

import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsEntity;
import com.minonix.pudding.gallery.entity.PuddingCloudImageEntity;
import com.minonix.pudding.model.Device;
import com.minonix.pudding.model.Folder;
import com.minonix.pudding.model.data.InfoItem;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.MsgData;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.model.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号相关Util类
 *
 */
public class AccountUtil
{
    /**
     * 语言标识-中文
     */
    public static final String CHINA_LANG = "zh";

    public static final String CHINA_RU_LANG = "ru";
    /**
     * 语言标识-英文
     */
    public static final String EN_LANG = "en";

    /**
     * 是否包含指定的宠物
     *
     * @param masterId
     * @return
     */
    public static boolean containsMaster(final String masterId)
    {
        LoginData loginData = getLoginData();
        // The id is matched with equals against each non-null master in list order; an empty or
        // null id, or no stored masters, gives false without a scan.
        if (loginData != null && loginData.getMasters() != null && !loginData.getMasters().isEmpty()
                && !TextUtils.isEmpty(masterId))
        {
            ArrayList<MasterDetail> masterList = loginData.getMasters();
            for (MasterDetail masterDetail : masterList)
            {
                if (masterDetail == null)
                {
                    continue;
                }
                if (masterId.equals(masterDetail.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否是单宠模式
     *
     * @return
     */
    public static boolean isSingleMaster()
    {
        int masterCount = getMasterCount();
        // Having no masters at all also counts as single mode; only non-null entries are counted,
        // so a list [A, null, B] counts 2 and is not single.
        return masterCount == 0 || masterCount == 1;
    }

    /**
     * 获取宠物数量
     *
     * @return
     */
    public static int getMasterCount()
    {
        int masterCount = 0;
        LoginData loginData = getLoginData();
        if (loginData != null && loginData.getMasters() != null && !loginData.getMasters().isEmpty())
        {
            ArrayList<MasterDetail> masterList = loginData.getMasters();
            for (MasterDetail masterDetail : masterList)
            {
                if (masterDetail == null)
                {
                    continue;
                }
                // Null entries are skipped, so the count can be smaller than the list size.
                masterCount++;
            }
        }

        return masterCount;
    }

    /**
     * 获取指定ID男主的模型
     *
     * @param masterId
     * @return
     */
    public static MasterDetail getMasterById(String masterId)
    {
        // A null or empty id returns before any storage read.
        if (TextUtils.isEmpty(masterId)) {
            return null;
        }

        LoginData loginData = getLoginData();
        if (loginData == null) {
            return null;
        }

        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        if (masterDetails == null || masterDetails.isEmpty()) {
            return null;
        }

        for (MasterDetail temDetail : masterDetails)
        {
            // Entries with an empty id are skipped and can never match; if ids repeat, the first
            // match in list order wins.
            if (temDetail == null || TextUtils.isEmpty(temDetail.getId()))
            {
                continue;
            }
            if (temDetail.getId().equals(masterId))
            {
                return temDetail;
            }
        }

        return null;
    }

    /**
     * 获取指定ID男主的名字
     *
     * @param masterId
     * @return
     */
    public static String getMasterNameById(String masterId)
    {
        if (TextUtils.isEmpty(masterId)) {
            return null;
        }

        LoginData loginData = getLoginData();
        if (loginData == null) {
            return null;
        }

        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        if (masterDetails == null || masterDetails.isEmpty()) {
            return null;
        }

        for (MasterDetail temDetail : masterDetails)
        {
            if (temDetail == null || TextUtils.isEmpty(temDetail.getId()))
            {
                continue;
            }
            if (temDetail.getId().equals(masterId))
            {
                // Falls back to the id itself when the name is empty: a master with id 42 and no
                // name yields 42, while an id not in the list yields null.
                return TextUtils.isEmpty(temDetail.getName()) ? masterId : temDetail.getName();
            }
        }

        return null;
    }

    /**
     * 获取当前选中的ID
     *
     * @return
     */
    public static String getCurrentMasterId()
    {
        MasterDetail currentMaster = getCurrentMaster();
        if (currentMaster != null)
        {
            return currentMaster.getId();
        }
        return null;
    }

    /**
     * 获取当前选择的Master
     *
     * @return
     */
    public static MasterDetail getCurrentMaster()
    {
        LoginData loginData = getLoginData();
        if (loginData == null)
        {
            return null;
        }
        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        if (masterDetails == null || masterDetails.isEmpty())
        {
            return null;
        }

        // Scans a copy of the stored list; the first entry whose used flag is set is taken as the
        // current master.
        ArrayList<MasterDetail> list = new ArrayList<>();
        list.addAll(masterDetails);
        for (MasterDetail temDetail : list)
        {
            MLog.logd("AccountUtil", "getCurrentMaster masterId:" + temDetail.getId() + ";isUsed:" + temDetail.isUsed());
            if (temDetail.isUsed())
            {
                return temDetail;
            }
        }
        // No entry is marked used, so the first master becomes current and setCurrentMasterId
        // marks it used and saves: for [A, B] with both unused this returns A, and storage
        // afterwards holds A used and B unused.
        MasterDetail temDetail = masterDetails.get(0);
        setCurrentMasterId(temDetail.getId());
        return temDetail;
    }

    /**
     * 当前Master是否可用
     *
     * @return
     */
    public static boolean isCurrentMasterEnable()
    {
        MasterDetail currentMaster = getCurrentMaster();
        if (currentMaster == null)
        {
            return false;
        }

        // False both when there is no current master and when the current one is disabled.
        return currentMaster.isEnabled();
    }

    /**
     * 删除MasterDetail
     *
     * @param masterDetail
     */
    public static boolean delMasterDetail(MasterDetail masterDetail)
    {
        if (masterDetail == null)
        {
            return false;
        }

        LoginData loginData = getLoginData();
        if (loginData == null)
        {
            return false;
        }

        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        boolean rem = false;
        if (masterDetails != null && !masterDetails.isEmpty())
        {

            // Removal matches by MasterDetail.equals, and storage is rewritten only when an entry
            // was actually removed.
            rem = masterDetails.remove(masterDetail);
        } else
        {
            return false;
        }
        if (rem)
        {
            loginData.setMasters(masterDetails);
            setLoginData(loginData);
        }

        return rem;
    }

    /**
     * 根据MasterId删除MasterDetail
     *
     * @param masterId
     */
    public static boolean delMasterByMcId(String masterId)
    {

        if (TextUtils.isEmpty(masterId))
        {
            return false;
        }
        LoginData loginData = getLoginData();
        if (loginData == null)
        {
            return false;
        }
        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        if (masterDetails == null || masterDetails.isEmpty())
        {
            return false;
        }

        MasterDetail masterDetail = null;
        // The last entry whose id matches is kept; when nothing matches, masterDetail stays null
        // and remove is called with null.
        for (MasterDetail temDetail : masterDetails)
        {
            if (masterId.equals(temDetail.getId()))
            {
                masterDetail = temDetail;
            }
        }
        boolean rem = masterDetails.remove(masterDetail);

        if (rem)
        {
            loginData.setMasters(masterDetails);
            setLoginData(loginData);
        }

        return rem;
    }

    /**
     * 保存master
     *
     * @param masterDetail
     */
    public static void setMasterDetail(MasterDetail masterDetail)
    {
        // Saving through this public entry always marks the master enabled.
        saveMasterDetail(masterDetail, true);
    }

    /**
     * 保存master
     *
     * @param masterDetail
     */
    private static void saveMasterDetail(MasterDetail masterDetail, boolean isEnabled)
    {
        // Masters without an id are ignored, as is any call made before login data exists.
        if (masterDetail == null || TextUtils.isEmpty(masterDetail.getId()))
        {
            return;
        }

        LoginData loginData = getLoginData();
        if (loginData == null)
        {
            return;
        }

        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        if (masterDetails == null || masterDetails.isEmpty())
        {
            // First master: it starts as used with the given enabled flag and becomes the whole
            // list.
            masterDetails = new ArrayList<>();
            masterDetail.setUsed(true);
            masterDetail.setEnabled(isEnabled);
            masterDetails.add(masterDetail);
            loginData.setMasters(masterDetails);
            setLoginData(loginData);
        } else
        {
            // indexOf relies on MasterDetail.equals to find an existing copy of this master.
            int index = masterDetails.indexOf(masterDetail);
            if (index < 0)
            {
                // A new master is appended already marked used while other entries keep their
                // flags, so getCurrentMaster still returns whichever used entry comes first in
                // list order.
                masterDetail.setUsed(true);
                masterDetail.setEnabled(isEnabled);
                masterDetails.add(masterDetail);
            } else
            {
                // Replacing an existing entry keeps its position and its used flag, so saving the
                // current master does not change which master is current.
                boolean isUsed = masterDetails.get(index).isUsed();
                masterDetail.setUsed(isUsed);
                masterDetail.setEnabled(isEnabled);
                masterDetails.remove(index);
                masterDetails.add(index, masterDetail);
            }
            loginData.setMasters(masterDetails);
            setLoginData(loginData);
        }
    }

    /**
     * 保存Device信息,已存在则替换,否则添加
     *
     * @param device
     */
    public static void setDevice(Device device)
    {
        // Devices are always stored on the current master, never on one chosen by the caller.
        MasterDetail currentMaster = getCurrentMaster();
        if (currentMaster == null)
        {
            return;
        }

        ArrayList<Device> deviceList = currentMaster.getDevices();
        if (deviceList == null || deviceList.isEmpty())
        {
            deviceList = new ArrayList<>();
        }
        // An existing device, found by Device.equals, is replaced in place: for [d1, d2, d3] where
        // the new object equals d2, the result is [d1, new, d3]; otherwise the device is appended.
        int index = deviceList.indexOf(device);
        if (index >= 0)
        {
            deviceList.remove(device);
            deviceList.add(index, device);
        } else
        {
            deviceList.add(device);
        }
        // setMasterDetail finds this master by equals, keeps its used flag, forces enabled to true
        // and saves.
        currentMaster.setDevices(deviceList);
        setMasterDetail(currentMaster);
    }

    /**
     * 删除Device信息
     *
     * @param device
     */
    public static void removeDevice(Device device)
    {
        MasterDetail currentMaster = getCurrentMaster();
        if (currentMaster == null)
        {
            return;
        }
        ArrayList<Device> deviceList = currentMaster.getDevices();
        if (deviceList == null || deviceList.isEmpty())
        {
            deviceList = new ArrayList<>();
        }
        // The outcome is only logged; the master is saved whether or not the device was present.
        boolean remove = deviceList.remove(device);
        MLog.logd("AccountUtil", "removeDevice:" + device + "remove res:" + remove);
        currentMaster.setDevices(deviceList);
        setMasterDetail(currentMaster);
    }

    /**
     * 根据McId切换到对应的Master
     *
     * @param masterId
     */
    public static void setCurrentMasterId(String masterId)
    {
        try
        {
            LoginData loginData = getLoginData();
            if (loginData == null)
            {
                return;
            }

            // An empty id leaves the stored selection unchanged.
            if (TextUtils.isEmpty(masterId))
            {
                return;
            }

            ArrayList<MasterDetail> masterDetails = loginData.getMasters();
            if (masterDetails == null || masterDetails.isEmpty())
            {
                return;
            }

            // The master whose id matches is marked used and every other non-null entry is
            // cleared; if no id matches, all end up unused and the next getCurrentMaster call
            // falls back to the first entry.
            for (MasterDetail temDetail : masterDetails)
            {
                if (temDetail == null)
                {
                    continue;
                }
                if (TextUtils.equals(masterId, temDetail.getId()))
                {
                    temDetail.setUsed(true);
                    MLog.logd("AccountUtil", "setCurrentMasterId masterId:" + masterId + ";setUsed true");
                } else
                {
                    MLog.logd("AccountUtil", "setCurrentMasterId masterId:" + masterId + ";setUsed false");
                    temDetail.setUsed(false);
                }
            }
            loginData.setMasters(masterDetails);
            setLoginData(loginData);
        } catch (Exception e)
        {
            // Any failure while reading or writing is printed and swallowed, so the caller gets no
            // error.
            e.printStackTrace();
        }
    }

    /**
     * Deletes by MasterDetail.equals without reporting the result; isLogin already requires
     * non-null login data, so it is not checked again.
     */
    public static void deleteMaster(MasterDetail masterDetail)
    {
        if (!isLogin())
        {
            return;
        }

        LoginData loginData = getLoginData();
        ArrayList<MasterDetail> masterDetails = loginData.getMasters();
        if (masterDetails != null && !masterDetails.isEmpty())
        {
            masterDetails.remove(masterDetail);
            loginData.setMasters(masterDetails);
            setLoginData(loginData);
        }
    }

    /**
     * 获取userId
     *
     * @return
     */
    public static String getUserId()
    {
        // Returns an empty string rather than null when nobody is logged in.
        if (!isLogin())
        {
            return "";
        }

        LoginData loginData = getLoginData();
        if (loginData == null)
        {
            return "";
        }

        return loginData.getUserId();
    }

    /**
     * 获取UserName
     *
     * @return
     */
    public static String getUserName()
    {
        if (!isLogin())
        {
            return "";
        }

        LoginData loginData = getLoginData();
        if (loginData == null)
        {
            return "";
        }

        return loginData.getName();
    }

    /**
     * 获取登录当前用户
     *
     * @return
     */
    public static User getCurrentUser()
    {
        try
        {
            // Any exception on the way, such as no current master or a null user list, yields null
            // instead of throwing.
            ArrayList<User> users = getCurrentMaster().getUsers();
            for (User user : users)
            {
                // The first user whose id equals the logged-in user id is returned.
                if (user.getUserId().equals(getUserId()))
                {
                    return user;
                }
            }

        } catch (Exception e)
        {
            return null;
        }
        return null;

    }

    /**
     * 得到当前控制的团队的人数
     *
     * @return
     */
    public static int getUserNum()
    {
        try
        {
            // Counts users of the current master; a missing master or an empty list gives 0.
            ArrayList<User> users = getCurrentMaster().getUsers();
            if (users == null || users.isEmpty())
            {
                return 0;
            }
            return users.size();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取是否是管理员身份
     *
     * @return
     */
    public static boolean isManager()
    {
        try
        {
            // A null current user or any other exception is reported as not a manager.
            return getCurrentUser().isManager();
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 清除缓存信息
     */
    public static void clearCache()
    {
        // Clears the stored login by writing null through the same SerialUtil call that
        // setLoginData uses.
        SerialUtil.writeLoginData(null);
    }

    /**
     * 保存登录返回数据
     *
     * @param loginData
     */
    public static void setLoginData(LoginData loginData)
    {
        SerialUtil.writeLoginData(loginData);
    }

    /**
     * 取出保存的登陆信息
     *
     * @return
     */
    public static LoginData getLoginData()
    {
        // Called anew by each helper here rather than held in a field, so this class keeps no
        // login state of its own.
        return SerialUtil.readLoginData();
    }

    /**
     * 是否已经登录
     *
     * @return
     */
    public static boolean isLogin()
    {
        LoginData loginData = getLoginData();
        // A login counts only when stored data exists and carries a non-empty user id.
        return loginData != null && !TextUtils.isEmpty(loginData.getUserId());
    }

    /**
     * 是否已经在缓存文件中登陆
     *
     * @return
     */
    public static boolean isLoginFromCache()
    {
        // Same test as isLogin, but it reads through SerialUtil.readLoginDataFromCache instead of
        // readLoginData.
        LoginData loginData = SerialUtil.readLoginDataFromCache();
        return loginData != null && !TextUtils.isEmpty(loginData.getUserId());
    }

    /**
     * 是否是管理员
     *
     * @return
     */
    public static boolean isCurrManager()
    {
        // Unlike isManager, this walks the current master's users step by step and returns false
        // at each missing piece instead of relying on a caught exception.
        MasterDetail md = getCurrentMaster();
        if (md == null)
        {
            return false;
        }

        ArrayList<User> users = md.getUsers();
        if (users == null || users.isEmpty())
        {
            return false;
        }

        String userId = getUserId();
        if (TextUtils.isEmpty(userId))
        {
            return false;
        }

        for (User user : users)
        {
            if (userId.equals(user.getUserId()))
            {
                return user.isManager();
            }
        }

        return false;
    }

    /**
     * 设置男主最新版本号
     *
     * @param version
     */
    public static void setMasterVersion(String version)
    {
        if (null == version)
        {
            return;
        }
        try
        {
            Map<String, String> map = getMasterVersionMap();

            if (map == null)
            {
                map = new HashMap<>();
            }

            // The version is filed under the current master id, so the intended master must be
            // current when this is called; with no current master the key is null.
            map.put(getCurrentMasterId(), version);

            saveMasterVersionMap(map);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 拿到当前男主最新版本号
     *
     * @return
     */
    public static String getCurrentMasterVersion()
    {
        try
        {
            Map<String, String> map = getMasterVersionMap();
            if (map == null || map.isEmpty())
            {
                return null;
            }

            // Looks up the same current-master key, so a version saved for one master is not
            // returned after switching to another.
            String mcId = getCurrentMasterId();
            return map.get(mcId);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 记录消息数量信息
     */
    public static void setMsgCountMap(Map<String, Integer> map)
    {
        // The map is written as given, with no merge against the stored copy.
        SerialUtil.writeMsgCount(map);
    }

    /**
     * 取出消息数量信息
     */
    public static Map<String, Integer> getMsgCountMap()
    {
        return SerialUtil.readMsgCountMap();
    }

    /**
     * 是否有新的消息
     *
     * @return
     */
    public static boolean isHaveNewMsg()
    {
        Map<String, Integer> map = getMsgCountMap();
        // True whenever a count map is stored at all, even an empty one; the counts themselves are
        // not inspected.
        return (map == null) ? false : true;
    }

    /**
     * 记录消息缓存信息
     *
     * @param map
     */
    public static void setMsgCacheDataList(Map<String, List<MsgData>> map)
    {
        SerialUtil.writeMsgCache(map);
    }

    /**
     * 取出消息缓存信息
     */
    public static Map<String, List<MsgData>> getMsgCacheDataList()
    {
        return SerialUtil.readMsgCacheDataList();
    }

    /**
     * 记录表情配置的md5
     *
     * @param map
     */
    public static void setAnimConfigMd5CacheMap(Map<String, String> map)
    {
        SerialUtil.writeAnimConfigMd5Cache(map);
    }

    /**
     * 取出表情配置的md5
     */
    public static Map<String, String> getAnimConfigMd5CacheMap()
    {
        return SerialUtil.readAnimConfigMd5Cache();
    }

    /**
     * * 记录表情的下载是否完成
     *
     * @param map
     */
    public static void setAnimDownloadCacheMap(Map<String, Boolean> map)
    {
        SerialUtil.writeAnimDownloadCache(map);
    }

    /***
     * 取出表情的下载是否完成
     * @return
     */
    public static Map<String, Boolean> getAnimDownloadCacheMap()
    {
        return SerialUtil.readAnimDownloadCache();
    }

    /**
     * 记录表情下载的文件夹列表
     *
     * @param list
     */
    public static void setAnimDownloadCacheList(List<Folder> list)
    {
        SerialUtil.writeAnimDownloadCacheList(list);
    }

    /**
     * 取出表情下载的文件夹列表
     *
     * @return
     */
    public static List<Folder> getAnimDownloadCacheList()
    {
        return SerialUtil.readAnimDownloadCacheList();
    }

    /**
     * 设置键盘高度
     *
     * @param keyboardHeight
     */
    public static void setKeyboardHeight(int keyboardHeight)
    {
        SerialUtil.writeKeyboardHeight(keyboardHeight);
    }

    /**
     * 得到键盘高度
     *
     * @return
     */
    public static int getKeyboardHeight()
    {
        return SerialUtil.readKeyboardHeight();
    }

    /**
     * 保存男主版本号
     *
     * @param map
     */
    private static void saveMasterVersionMap(Map<String, String> map)
    {
        // Private, so the version map changes only through setMasterVersion.
        SerialUtil.writeMasterVersion(map);
    }

    /**
     * 取出男主版本号信息
     *
     * @return
     */
    private static Map<String, String> getMasterVersionMap()
    {
        return SerialUtil.readMasterVersion();
    }

    /**
     * 记录男主信息
     *
     * @param masterId
     * @param infolist
     */
    public static void setMasterInfo(String masterId, List<InfoItem> infolist)
    {
        // Per-master info lives in one shared map; a null or empty list removes that master's
        // entry rather than storing an empty one.
        Map<String, List<InfoItem>> map = SerialUtil.readMasterInfo();
        if (null == map)
        {
            map = new HashMap<>();
        }
        if (null == infolist || infolist.size() <= 0)
        {
            map.remove(masterId);
        } else
        {
            map.put(masterId, infolist);
        }
        SerialUtil.writeMasterInfo(map);
    }

    /**
     * 取出男主信息信息
     */
    public static List<InfoItem> getMasterInfo(String masterId)
    {
        Map<String, List<InfoItem>> map = SerialUtil.readMasterInfo();
        if (null == map)
        {
            // With no stored map every master reads as having no info.
            return null;
        }
        return map.get(masterId);
    }

    /**
     * 记录ResponseList信息
     *
     * @param map
     */
    public static void setResponseMap(Map<String, List<ResponseListData>> map)
    {
        SerialUtil.writeResponseList(map);
    }

    /**
     * 取出ResponseList信息
     */
    public static Map<String, List<ResponseListData>> getResponseMap()
    {
        return SerialUtil.readResponseList();
    }

    /**
     * 获取当前宠物的孩子信息
     *
     * @param mcId
     * @return
     */
    public static BabyInfoData getCurrentBabyInfoData(String mcId)
    {
        Map<String, BabyInfoData> map = SerialUtil.readBabyInfoDataList();
        if (null == map)
        {
            return null;
        }
        return map.get(mcId);
    }

    /**
     * 设置当前宠物的孩子信息
     *
     * @param mcId
     * @param data
     */
    public static void setCurrentBabyInfoData(String mcId, BabyInfoData data)
    {
        Map<String, BabyInfoData> map = SerialUtil.readBabyInfoDataList();
        if (null == map)
        {
            map = new HashMap<>();
        }

        // Null data removes the entry for mcId; otherwise it replaces any earlier value, and the
        // whole map is written back.
        if (data != null)
        {
            map.put(mcId, data);
        } else
        {
            map.remove(mcId);
        }

        SerialUtil.writeBabyInfoDataList(map);
    }

    /**
     * 记录亲子动态信息
     */
    public static void setFamilyDynamicsDataList(Map<String, List<FamilyDynamicsEntity>> map)
    {
        SerialUtil.writeFamilyDynamicsDataCache(map);
    }

    /**
     * 取出亲子动态信息
     */
    public static Map<String, List<FamilyDynamicsEntity>> getFamilyDynamicsDataList()
    {
        return SerialUtil.readFamilyDynamicsDataList();
    }


    /**
     * 记录布丁云相册缓存信息
     *
     * @param map
     */
    public static void setPuddingCloudGalleryList(Map<String, List<PuddingCloudImageEntity>> map)
    {
        // Passes the whole map to SerialUtil; unlike setMasterInfo and setCurrentBabyInfoData,
        // nothing is merged with the stored copy here.
        SerialUtil.writePuddingCloudGalleryCache(map);
    }

    /**
     * 取布丁云相册缓存信息
     *
     * @return
     */
    public static Map<String, List<PuddingCloudImageEntity>> getPuddingCloudGalleryList()
    {
        return SerialUtil.readPuddingCloudGalleryList();
    }
}
