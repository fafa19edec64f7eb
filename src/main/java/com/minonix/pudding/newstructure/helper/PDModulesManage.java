package com.minonix.pudding.newstructure.helper;

import android.content.Context;

import jc.sky.modules.SKYModulesManage;

/**
 * 项目的模块管理
 */
public class PDModulesManage extends SKYModulesManage {

    public PDModulesManage(Context context) {
        super(context);
    }
}
