package ks.cm.antivirus.common.ui;

/**
 * ScrollViewExt calls this after each scroll change with the new and old offsets.
 */
public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
