/*
 * Records which one-time guides have been shown, as GuideDB rows keyed by guide name with flag 1
 * once shown. saveGuideToDB writes such a row, isHasShowGuide reads it back by name, and each
 * isXxx helper is that check for one of the name constants.
 */
package com.minonix.pudding.util;

import com.minonix.pudding.model.data.GuideDB;

/**
 * 判断是否显示相应的Guide
 */
public class DBUtil
{
    // 欢迎页面
    public static final String FALG_GUIDE_FINISH = "FALG_GUIDE_FINISH";
    // 首页
    public static final String HOME_GUIDE_FLAG = "HOME_GUIDE_FLAG";
    // TTS 编辑页面
    public static final String TTS_GUIDE_FLAG = "TTS_GUIDE_FLAG";
    // DIY编辑页面
    public static final String DIY_GUIDE_FLAG = "DIY_GUIDE_FLAG";
    // DIY编辑页面 卡片
    public static final String DIY_CARD_GUIDE_FLAG = "DIY_CARD_GUIDE_FLAG";

    /**
     * Like the other keys, this value is stored as the guide name, so changing a value makes an
     * already shown guide read as unseen.
     */
    public static final String DIY_ADD_GUIDE_FLAG = "DIY_ADD_GUIDE_FLAG";
    // 视频编辑页面
    public static final String VIDEO_GUIDE_FLAG = "VIDEO_GUIDE_FLAG";
    // 首页其他引导
    public static final String FALG_HOME_OHER_ANIM = "FALG_HOME_OHER_ANIM";

    // 特色技能标记
    public static final String SKILL_GUIDE_FLAG = "SKILL_GUIDE_FLAG";

    // 亲子动态标记
    public static final String FALG_FAMILY_DYNAMICS = "FALG_FAMILY_DYNAMICS";

    //增加亲子动态标记
    public static final String FALG_ADD_FAMILY_DYNAMICS = "FALG_ADD_FAMILY_DYNAMICS";

    //视频亲子动态标记
    public static final String FALG_VIDEO_FAMILY_DYNAMICS = "FALG_VIDEO_FAMILY_DYNAMICS";

    //第一次使用闹钟
    public static final String FALG_MORNING_CALL = "FALG_MORNING_CALL";

    //第一次使用夜安
    public static final String FALG_NIGHT_CALL = "FALG_NIGHT_CALL";


    /**
     * 保存GuideFLAG
     *
     * @param name
     */
    public static void saveGuideToDB(String name)
    {
        try
        {
            // Each save builds a fresh row with flag 1; errors are printed and swallowed, so a
            // failed save leaves the guide reported as not shown.
            GuideDB guideDB = new GuideDB();
            guideDB.setGuideName(name);
            guideDB.setGuideFlag(1);
            GuideDBUtils.getInstance().save(guideDB);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 根据guide名字判断是否显示
     *
     * @param guide
     * @return
     */
    public static boolean isHasShowGuide(String guide)
    {
        try
        {
            // The guide name is passed as the id, so the lookup finds the row saved under that
            // name.
            GuideDB guideDB = GuideDBUtils.getInstance().findById(GuideDB.class, guide);
            if (null != guideDB)
            {
                // Only flag 1 counts; a missing row, any other flag or a database error all return
                // false, meaning the guide has not been shown.
                if (guideDB.getGuideFlag() == 1)
                {
                    return true;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 首页是否显示过Guide
     *
     * @return
     */
    public static boolean isHomeGuide()
    {
        // Each helper below is a single isHasShowGuide call with its own constant.
        return isHasShowGuide(HOME_GUIDE_FLAG);
    }

    /**
     * TTS是否显示过guide
     *
     * @return
     */
    public static boolean isTTSGuide()
    {
        return isHasShowGuide(TTS_GUIDE_FLAG);
    }

    /**
     * DIY是否显示过guide
     *
     * @return
     */
    public static boolean isDIYGuide()
    {
        return isHasShowGuide(DIY_GUIDE_FLAG);
    }

    /**
     * DIY Card guide
     *
     * @return
     */
    public static boolean isDiyCardGuide()
    {
        return isHasShowGuide(DIY_CARD_GUIDE_FLAG);
    }

    /**
     * DIY Add guide
     *
     * @return
     */
    public static boolean isDiyAddGuide()
    {
        return isHasShowGuide(DIY_ADD_GUIDE_FLAG);
    }

    /**
     * video是否显示过guide
     *
     * @return
     */
    public static boolean isVideoGuide()
    {
        return isHasShowGuide(VIDEO_GUIDE_FLAG);
    }

    /**
     * SPlash guide
     *
     * @return
     */
    public static boolean isSplashGuideFinish()
    {
        return isHasShowGuide(FALG_GUIDE_FINISH);
    }

    /**
     * 首页其他引导
     *
     * @return
     */
    public static boolean isHomeOtherAnim()
    {
        return isHasShowGuide(FALG_HOME_OHER_ANIM);
    }


    /**
     * Familyd动态引导
     *
     * @return
     */
    public static boolean isFamilyDynamicsGuide()
    {
        return isHasShowGuide(FALG_FAMILY_DYNAMICS);
    }

    /**
     * 增加亲子动态
     *
     * @return
     */
    public static boolean isAddFamilyDynamicsGuide()
    {
        return isHasShowGuide(FALG_ADD_FAMILY_DYNAMICS);
    }

    /**
     * 视频亲子动态
     *
     * @return
     */
    public static boolean isVideoFamilyDynamicsGuide()
    {
        return isHasShowGuide(FALG_VIDEO_FAMILY_DYNAMICS);
    }

    /**
     * 闹钟只是否引导过
     *
     * @return
     */
    public static boolean isMorningCallGuided()
    {
        return isHasShowGuide(FALG_MORNING_CALL);
    }

    /**
     * 夜安引导过
     * @return
     */
    public static boolean isNightCallGuided()
    {
        // As with the other helpers, this is true only after saveGuideToDB has stored
        // FALG_NIGHT_CALL.
        return isHasShowGuide(FALG_NIGHT_CALL);
    }

}
