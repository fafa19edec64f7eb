package com.minonix.pudding.gallery.ui;

import com.minonix.pudding.gallery.adapter.PuddingGalleryAdapter;

/**
 * What PuddingGalleryActivity asks of the gallery tab on show (cloud photos or local snapshots):
 * edit mode with select-all and delete of the checked items.
 */
public interface PuddingGalleryInterface {
    void deleteMsg();

    void selectAll();

    boolean isSelectAll();

    void setEditMode(boolean isEditMode);

    void clearDataList();

    void setOnCheckChangeListener(PuddingGalleryAdapter.OnCheckChangeListener listener);
}
