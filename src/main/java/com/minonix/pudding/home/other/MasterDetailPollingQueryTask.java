/*
 * A polling task with an interval value of 60000, four times HomePageStatePollingQueryTask's
 * 15000; each run starts the network service through IntentUtil with the application context.
 */
package com.minonix.pudding.home.other;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.task.IPollingQueryTask;
import com.minonix.pudding.util.IntentUtil;

public class MasterDetailPollingQueryTask extends IPollingQueryTask {

    @Override
    public void execute() {
        IntentUtil.startNetworkService(GlobalApplication.mApp);
    }

    @Override
    public int getPollingQueryTimeSpace() {
        //轮询间隔
        return 60000;
    }
}
