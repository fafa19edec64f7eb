package com.minonix.pudding.newstructure.helper;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.newstructure.Common;
import com.minonix.pudding.newstructure.ICommon;

import jc.sky.SKYHelper;
import jc.sky.common.converter.SKYGsonConverterFactory;
import retrofit2.Retrofit;

/**
 * 项目的全局帮助类: 在SKYHelper之上加入项目的网络, 数据库和公共逻辑
 */
public class PDHelper extends SKYHelper {

    private static final ICommon COMMON = new Common();

    private static final PuddingDB PUDDING_DB = new PuddingDB();

    /**
     * Builds the Retrofit client on the host that AppConfig.chooseNethubCfg chose.
     */
    public static void initPDHttp() {
        setRestAdapter(new Retrofit.Builder().baseUrl(AppConfig.URL_HOST + "/")
                .addConverterFactory(SKYGsonConverterFactory.create()).build());
    }

    public static <T> T common(Class<T> clazz) {
        return clazz.cast(COMMON);
    }

    public static PuddingDB pudingDB() {
        return PUDDING_DB;
    }
}
