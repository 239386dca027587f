package com.galsavio.gallery.listener;

/**
 * Delivers a finished provider task's result. In StaggerFragment, status SUCCESS carries a
 * GalleryGroup.
 */
public interface OnProviderCallbackListener {
    public void finishedCallbackOnUI(int status, Object result);
}
