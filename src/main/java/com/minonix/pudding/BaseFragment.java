package com.minonix.pudding;

import android.support.v4.app.Fragment;

/**
 * Fragment基类: 所在的页面实现BackHandledInterface时, 返回键先交给当前的Fragment处理
 */
public class BaseFragment extends Fragment {

    public interface BackHandledInterface {
        void setSelectedFragment(BaseFragment selectedFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * @return true 表示已处理返回键
     */
    public boolean onBackPressed() {
        return false;
    }
}
