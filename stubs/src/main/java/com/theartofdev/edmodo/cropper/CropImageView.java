package com.theartofdev.edmodo.cropper;

/** Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper): its guideline option. */
public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        ON
    }
}
