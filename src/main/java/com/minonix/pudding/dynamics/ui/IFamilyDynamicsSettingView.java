package com.minonix.pudding.dynamics.ui;

/**
 * Screen side of the family dynamics settings: progress while a setting is sent, and its result.
 */
public interface IFamilyDynamicsSettingView {

    void showProgressView(String status, String type);

    void hideProgressView();

    void onSetFamilyDynamicsSuccess(String status, String type);

    void onSetFamilyDynamicsFailed(Object error);
}
