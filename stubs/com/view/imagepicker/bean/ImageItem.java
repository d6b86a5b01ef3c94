// Stand-in for the image picker module (com.view.imagepicker.bean.ImageItem): one picked image, by its file path.
package com.view.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
