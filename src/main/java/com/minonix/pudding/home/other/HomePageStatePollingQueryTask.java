/*
 * A polling task with an interval value of 15 * 1000 = 15000; each run asks the
 * HomePageStateManager singleton to refresh master status for its current home page state.
 */
package com.minonix.pudding.home.other;

import com.minonix.pudding.home.manager.HomePageStateManager;
import com.minonix.pudding.task.IPollingQueryTask;

public class HomePageStatePollingQueryTask extends IPollingQueryTask {

    @Override
    public int getPollingQueryTimeSpace() {
        return 15 * 1000;
    }

    @Override
    public void execute() {
        HomePageStateManager.getInstance().refreshMasterStatus(HomePageStateManager.getInstance().getCurrentHomePageState());
    }
}
