// Stand-in for the image picker module (com.view.imagepicker.ImagePicker): the settings ImageGridActivity picks with, and its crop.
package com.view.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.view.imagepicker.loader.ImageLoader;
import com.view.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private int selectLimit = 9;
    private boolean multiMode = true;   // false: one tap picks (and crops)
    private boolean showCamera = true;
    private boolean crop = true;        // single mode only
    private int focusWidth = 800;       // crop frame, centred on the picture
    private int focusHeight = 800;
    private int outPutX = 800;          // size of the saved crop
    private int outPutY = 800;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private boolean saveRectangle = false;  // RECTANGLE is the only frame, so the crop is always saved as one

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isCrop() {
        return crop && !multiMode;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /**
     * Style and saveRectangle are stored here but never read, so every crop comes out as a plain
     * rectangle. The library's crop view draws and saves by these settings.
     */
    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /** Cuts the centred focus frame (focusWidth:focusHeight) out of the picture, saves it at outPutX x outPutY in the cache dir. */
    public String cropImage(Context context, String path) throws IOException {
        // This crop is automatic: it takes a centred frame with no crop screen. In the library,
        // ImageGridActivity opens an interactive crop activity where the user moves the picture
        // under the frame.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= outPutX && options.outHeight / (options.inSampleSize * 2) >= outPutY) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);

        float scale = Math.min((float) source.getWidth() / focusWidth, (float) source.getHeight() / focusHeight);
        int width = Math.min(source.getWidth(), Math.round(focusWidth * scale));
        int height = Math.min(source.getHeight(), Math.round(focusHeight * scale));
        Bitmap frame = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Bitmap output = Bitmap.createScaledBitmap(frame, outPutX, outPutY, true);

        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }
}
