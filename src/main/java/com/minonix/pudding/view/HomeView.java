/*
 * Places a HomeAnimView over an anchor view and can undo it later. If the anchor is exactly a
 * FrameLayout, the animation view is added as its topmost child. Otherwise a new FrameLayout takes
 * the anchor's slot in its parent and holds both the anchor and the animation view, and remove()
 * puts the anchor back in that slot. The other methods forward to the current HomeAnimView and do
 * nothing before show() or after remove().
 */
package com.minonix.pudding.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HomeView {
    private Context context;
    private View anchorView;//需要添加到这个view上
    private boolean animViewShowing;//标识当前是否显示了动画
    private HomeAnimView animView;//动画所在view
    private FrameLayout wrapper;//show()新建的包装容器, 没有包装时为null

    public HomeView(Context context) {
        this.context = context;
        // The context must be an Activity; the default anchor is its content root.
        anchorView = ((Activity) this.context).findViewById(android.R.id.content);
    }

    /**
     * 设置这个动画附在哪个view上面
     */
    public HomeView anchor(View view) {
        anchorView = view;
        return this;
    }

    public void show() {//创建一个全都维持match_parent的 包含view 然后抽取anchor的 layoutParams 最后添加他们
        if (animView != null) {
            return;
        }
        HomeAnimView owner = new HomeAnimView(context);
        // Compares the exact simple class name, so FrameLayout subclasses take the wrapping path.
        if (anchorView.getClass().getSimpleName().equals("FrameLayout")) {
            ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) anchorView).addView(owner, ((ViewGroup) anchorView).getChildCount(), viewLayoutParams);//添加在最上面
        } else {
            FrameLayout container = new FrameLayout(context);
            // Wrapping needs the anchor to have a parent; the wrapper takes the anchor's index and
            // layout params.
            ViewGroup parent = (ViewGroup) anchorView.getParent();
            int index = parent.indexOfChild(anchorView);
            parent.removeView(anchorView);
            parent.addView(container, index, anchorView.getLayoutParams());//将原来的view塞进去
            ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(anchorView, viewLayoutParams);
            container.addView(owner);
            wrapper = container;
        }
        animView = owner;
        animViewShowing = true;
    }

    public void remove() {//只有当主动添加了才能主动删除
        if (animView == null) {
            return;
        }
        ViewGroup animParent = (ViewGroup) animView.getParent();
        // A parent other than wrapper means the view was added directly into a FrameLayout anchor.
        if (animParent != wrapper) {
            animParent.removeView(animView);
        } else {
            animParent.removeView(animView);
            // Child 0 is the original anchor, which show() added before the animation view.
            View frontView = animParent.getChildAt(0);
            ViewGroup oriParent = (ViewGroup) animParent.getParent();
            int index = oriParent.indexOfChild(animParent);
            oriParent.removeView(animParent);
            animParent.removeView(frontView);
            // The wrapper holds the anchor's original params, so the anchor returns to its old
            // index with its old params.
            oriParent.addView(frontView, index, animParent.getLayoutParams());
        }
        animView = null;
        wrapper = null;
        animViewShowing = false;
    }

    /**
     * 当前是否拥有这个动画
     */
    public boolean isHomeAnimViewShowing() {
        return animViewShowing;
    }

    public boolean isViewOpening() {
        if (animView == null) {
            return false;
        }
        return animView.isViewOpening();
    }

    public void stopAnim() {
        if (animView != null) {
            animView.stopAnim();
        }
    }

    public void startAnim() {
        if (animView != null) {
            animView.translationAnim();
        }
    }

    /**
     * Applies only to the current animation view, so call it after show(); the listener is not
     * kept for a later show().
     */
    public void setOpenOtherAnimListener(OpenOtherAnimListener listener) {
        if (animView != null) {
            animView.setOpenOtherAnimListener(listener);
        }
    }

    /**
     * handle() fires on each touch down on the panel; noHandle() fires after the panel snaps open,
     * and after it snaps closed once it has been opened.
     */
    public interface OpenOtherAnimListener {
        public void handle();

        public void noHandle(View otherView);
    }
}
