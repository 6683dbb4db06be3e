// Types used by ImageViewTouch.
package com.caldelix.views.imagezoom;

/** Types used by ImageViewTouch. */
public class ImageZoomTypes {

    /** How the image is fitted into the view before the user zooms. */
    public enum DisplayType {
        /** Scale the image to fit the view, enlarging it when it is smaller. */
        FIT_TO_SCREEN
    }
}
