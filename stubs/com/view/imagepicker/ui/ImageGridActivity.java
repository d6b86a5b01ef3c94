// Stand-in for the image picker module (com.view.imagepicker.ui.ImageGridActivity): picks pictures from the device's DCIM and
// Pictures folders (or one camera shot) and returns them as result 1004, extra "extra_result_items" (ArrayList<ImageItem>).
package com.view.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.view.imagepicker.ImagePicker;
import com.view.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CAMERA = 1001;

    private ImagePicker imagePicker;
    private List<File> images = new ArrayList<File>();
    private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private List<String> selectedPaths = new ArrayList<String>();
    private Button okButton;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        // Pictures are found by walking the DCIM and Pictures folders on disk. The library's grid
        // instead queries MediaStore and offers a folder list.
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        if (imagePicker.isShowCamera()) {
            Button cameraButton = new Button(this);
            cameraButton.setText("拍照");
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }
            });
            bar.addView(cameraButton);
        }
        if (imagePicker.isMultiMode()) {
            okButton = new Button(this);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnImages();
                }
            });
            bar.addView(okButton);
            updateOkButton();
        }

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        final ImageAdapter adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position).getAbsolutePath();
                if (!imagePicker.isMultiMode()) {
                    pickSingle(path);
                    return;
                }
                // In multi mode a tap on a cell toggles its selection here. The library opens a
                // preview on a tap and selects through the check box.
                int index = selectedPaths.indexOf(path);
                if (index >= 0) {
                    selectedPaths.remove(index);
                    selectedImages.remove(index);
                } else if (selectedPaths.size() >= imagePicker.getSelectLimit()) {
                    Toast.makeText(ImageGridActivity.this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selectedPaths.add(path);
                    selectedImages.add(new ImageItem(path));
                }
                adapter.notifyDataSetChanged();
                updateOkButton();
            }
        });
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    private void collectImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                images.add(file);
            }
        }
    }

    private void updateOkButton() {
        okButton.setText("完成(" + selectedImages.size() + "/" + imagePicker.getSelectLimit() + ")");
        okButton.setEnabled(selectedImages.size() > 0);
    }

    /** Single mode: the tapped (or shot) picture is the answer, cropped when the picker crops. */
    private void pickSingle(String path) {
        if (imagePicker.isCrop()) {
            try {
                path = imagePicker.cropImage(this, path);
            } catch (IOException e) {
                Log.i("ImageGridActivity", "裁剪失败-->" + e.toString());
                return;
            }
        }
        selectedImages.clear();
        selectedImages.add(new ImageItem(path));
        returnImages();
    }

    private void returnImages() {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_ITEMS, selectedImages);
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            // without EXTRA_OUTPUT the camera hands back its picture as the "data" bitmap
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // Only the camera's small "data" thumbnail is kept here. The library has the camera
            // write the full-size photo to a file through EXTRA_OUTPUT.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                Log.i("ImageGridActivity", "保存拍照失败-->" + e.toString());
                return;
            }
            pickSingle(file.getAbsolutePath());
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(ImageGridActivity.this);
                cell.setOrientation(LinearLayout.VERTICAL);
                ImageView imageView = new ImageView(ImageGridActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(imageView, new LinearLayout.LayoutParams(cellSize, cellSize));
                CheckBox checkBox = new CheckBox(ImageGridActivity.this);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                checkBox.setSingleLine(true);
                cell.addView(checkBox);
            }
            File file = getItem(position);
            ImageView imageView = (ImageView) cell.getChildAt(0);
            CheckBox checkBox = (CheckBox) cell.getChildAt(1);
            imagePicker.getImageLoader().displayImage(ImageGridActivity.this, file.getAbsolutePath(), imageView, cellSize, cellSize);
            checkBox.setText(file.getName());
            checkBox.setChecked(selectedPaths.contains(file.getAbsolutePath()));
            return cell;
        }
    }
}
