package unnamed;

import com.minonix.pudding.newstructure.http.resultmodel.InteractiveStoryModel;

import java.util.List;

/**
 * 互动故事列表的界面, as InteractiveStoryListBiz drives it (InteractiveStoryListActivity).
 */
public interface IInteractiveStoryListView {

    /**
     * Shows the pull-to-refresh spinner.
     */
    void openLoadng();

    void closeLoadng();

    /**
     * Replaces the list with the first page; its last item is the load-more footer.
     */
    void setItems(List<InteractiveStoryModel.ListEntity> items);

    /**
     * Inserts a further page before the footer.
     */
    void addItems(List<InteractiveStoryModel.ListEntity> items);

    /**
     * Shows the error layout after a failed first-page load.
     */
    void httpError();

    /**
     * Redraws the footer after its state changed.
     */
    void updateLastItem();

    /**
     * Redraws the whole list, e.g. after the play state changed.
     */
    void updateData();
}
