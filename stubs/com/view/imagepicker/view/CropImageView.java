// Stand-in for the image picker module (com.view.imagepicker.view.CropImageView): only the crop frame's shape is used.
package com.view.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
