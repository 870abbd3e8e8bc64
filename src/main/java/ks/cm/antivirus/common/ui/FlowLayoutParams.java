package ks.cm.antivirus.common.ui;

import android.view.ViewGroup;

/**
 * FlowLayout child params: the gap after a child in its row and below its row.
 */
public class FlowLayoutParams extends ViewGroup.LayoutParams {

    public int horizontalSpacing;
    public int verticalSpacing;

    public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }
}
