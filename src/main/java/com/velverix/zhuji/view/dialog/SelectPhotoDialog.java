/*
 * Shows a full-screen dialog holding one main photo and a grid of further photos whose last cell
 * acts as an add entry. The caller fills it with setPhotos and setCurrentPhoto. Tapping the add
 * cell reports the current list size to the callback, while tapping another cell opens a preview
 * from which that photo can be swapped with the main one. Close icons in the grid delete entries.
 * The grid adapter works on its own copy of the list, so every change to photos is followed by
 * adapter.setPhotos and notifyDataSetChanged.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.RegisterCompanyActivity;
import com.velverix.zhuji.util.ToastUtil;

import java.util.LinkedList;

public class SelectPhotoDialog {

    private Context context;
    private AlertDialog dialog;
    /**
     * The last element stands for the add cell. setPhotos replaces this list with the caller's own
     * instance, so swaps and deletions below change the caller's list too.
     */
    private LinkedList<Bitmap> photos = new LinkedList<>();
    private GridView gridView;
    private Button okButton;
    private ImageView picView;
    private ImageView closeView;

    private RegisterCompanyActivity.OnImageCountListener callback;

    /**
     * Serves only as a holding slot for the swap in the preview title handler.
     */
    private Bitmap tempBitmap;
    private Bitmap currentPhoto;

    private PhotoAdapter adapter;
    /**
     * Created on the first preview and then reused, so each preview replaces the previous bitmap
     * and title listener.
     */
    private PhotoPreviewDialog previewDialog;

    private ImageView backView;

    public SelectPhotoDialog(final Context context, final RegisterCompanyActivity.OnImageCountListener callback) {
        this.context = context;
        this.callback = callback;
        dialog = new AlertDialog.Builder(context).create();

        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_select_photo);

        picView = (ImageView) window.findViewById(R.id.iv_dialog_select_photo_pic);
        backView = (ImageView) window.findViewById(R.id.iv_back);
        closeView = (ImageView) window.findViewById(R.id.iv_dialog_select_photo_pic_close);
        gridView = (GridView) window.findViewById(R.id.gv_dialog_select_photo);
        okButton = (Button) window.findViewById(R.id.btn_dialog_select_photo_ok);

        adapter = new PhotoAdapter(context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // the last cell is the "add photo" entry
                if (position == photos.size() - 1) {
                    // The size here includes the add cell. With three photos plus the add cell the
                    // size is 4, so a tap passes 4 to onCountChanged; at size 5 only a toast is
                    // shown.
                    if (photos.size() == 5) {
                        ToastUtil.show(context, "\u6700\u591a\u53ef\u9009\u62e95\u5f20\u56fe\u7247");
                    } else {
                        callback.onCountChanged(photos.size());
                    }
                } else {
                    // The first tap builds the preview dialog; later taps show the existing one
                    // again before its bitmap is changed.
                    if (previewDialog == null) {
                        previewDialog = new PhotoPreviewDialog(context);
                    } else {
                        previewDialog.show();
                    }
                    previewDialog.setBitmap(photos.get(position));
                    previewDialog.setOnTitleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // swap the chosen photo with the current main photo
                            tempBitmap = photos.get(position);

                            // Swap example: with main A and photos [B, C, add], confirming on
                            // position 1 leaves photos [B, A, add] and main C. The position used
                            // is the one captured when the cell was tapped.
                            photos.set(position, currentPhoto);

                            currentPhoto = tempBitmap;
                            picView.setImageBitmap(currentPhoto);

                            // Refreshing the adapter's copy is needed, since the adapter does not
                            // see changes made to photos directly.
                            adapter.setPhotos(photos);
                            adapter.notifyDataSetChanged();

                            ToastUtil.show(context, "\u8bbe\u7f6e\u6210\u529f");
                        }
                    });
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewDialog == null) {
                    previewDialog = new PhotoPreviewDialog(context);
                } else {
                    previewDialog.show();
                }
                // Previewing the main photo leaves nothing to swap, so its title click only shows
                // a toast.
                previewDialog.setBitmap(currentPhoto);
                previewDialog.setOnTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(context, "\u8bbe\u7f6e\u6210\u529f");
                    }
                });
            }
        });
    }

    public Bitmap getCurrentPhoto() {
        return currentPhoto;
    }

    /**
     * Sets both the field read by swaps and getCurrentPhoto and the image shown in the main view.
     */
    public void setCurrentPhoto(Bitmap currentPhoto) {
        this.currentPhoto = currentPhoto;
        picView.setImageBitmap(currentPhoto);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Must be called for the grid to show anything, since it starts empty.
     */
    public void setPhotos(LinkedList<Bitmap> photos) {
        this.photos = photos;

        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();
    }

    public LinkedList<Bitmap> getPhotos() {
        return photos;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public class PhotoAdapter extends BaseAdapter {

        private Context context;
        /**
         * A private copy refilled by setPhotos; clear then addAll keeps this same instance.
         */
        private LinkedList<Bitmap> photos = new LinkedList<>();

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        public void setPhotos(LinkedList<Bitmap> photos) {
            this.photos.clear();
            this.photos.addAll(photos);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.dialog_item_select_photo, null);
            }
            ImageView picImage = (ImageView) convertView.findViewById(R.id.iv_dialog_item_select_ptoto_pic);
            ImageView closeImage = (ImageView) convertView.findViewById(R.id.iv_dialog_item_select_ptoto_close);

            Bitmap bitmap = photos.get(position);
            // The last cell is the add entry, so it gets no close icon and cannot be removed from
            // the grid.
            if (position == photos.size() - 1) {
                closeImage.setVisibility(View.GONE);
            } else {
                closeImage.setVisibility(View.VISIBLE);
            }

            // A null bitmap leaves whatever image the reused or newly inflated view already had.
            if (bitmap != null) {
                picImage.setImageBitmap(bitmap);
            }

            // Each bind sets a new listener holding this row's position. The entry is removed from
            // the dialog's list, any exception from the removal is ignored, and the grid is
            // refreshed regardless.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SelectPhotoDialog.this.photos.remove(position);
                    } catch (Exception e) {
                    }
                    adapter.setPhotos(SelectPhotoDialog.this.photos);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
