package unnamed;

import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;

/**
 * 互动故事样例的界面, as SampleStoryBiz drives it (SampleStoryActivity, through ISampleStoryView).
 */
public interface ISampleStoryActivity {

    void showDialog();

    void hideDialog();

    /**
     * Shows the loaded sample story.
     */
    void setData(SampleStoryModel.Data data);

    /**
     * Shows the error layout after a failed load.
     */
    void showErrorHttp();

    /**
     * The robot plays the sample story.
     */
    void successPlay();

    /**
     * The robot stopped the sample story.
     */
    void successStop();
}
