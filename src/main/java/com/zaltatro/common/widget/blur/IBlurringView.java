package com.zaltatro.common.widget.blur;

import android.view.View;

/**
 * A view that draws a blurred copy of another view under an overlay colour.
 */
public interface IBlurringView {

    void setBlurredView(View blurredView);

    void setBlurRadius(int blurRadius);

    void setDownsampleFactor(int downsampleFactor);

    void setOverlayColor(int overlayColor);
}
