package com.galsavio.gallery.listener;

/**
 * Delivers a finished provider task's result. In StaggerFragment, task_id 1 carries a
 * GalleryGroup.
 */
public interface OnProviderCallbackListener {
    public void finishedCallbackOnUI(int task_id, Object result);
}
