/*
 * Shows a full-screen dialog listing every tag from the session's public label data as a flow of
 * text chips, with the caller's tags preselected. Selection callbacks from the tag adapter keep
 * selectedTagIds up to date. The caller reads that list from its confirm listener and closes the
 * dialog with dismiss, while cancel just dismisses it.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.LabelBean;
import com.velverix.zhuji.manager.SessionCache;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectLabelDialog {

    private Context context;
    private AlertDialog dialog;
    private TextView confirmView;
    private TextView cancelView;
    /**
     * Holds ids gathered from onSelected and pruned by unSelected. getSelectedTagIds returns this
     * live list, not a copy.
     */
    private List<String> selectedTagIds = new ArrayList<>();
    private List<String> initialTags = new ArrayList<>();

    private LayoutInflater inflater;

    public SelectLabelDialog(Context context, List<String> selectedTags) {
        // The caller's list is kept by reference and used only to decide preselection. It must not
        // be null, since setSelected calls size() on it.
        initialTags = selectedTags;
        inflater = LayoutInflater.from(context);
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();

        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimRight);
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_select_label);

        final TagFlowLayout flowLayout = (TagFlowLayout) window.findViewById(R.id.flowlayout);
        confirmView = (TextView) window.findViewById(R.id.tv_right);
        cancelView = (TextView) window.findViewById(R.id.tv_left);

        // The adapter and the selection callbacks index this same list, so a position reported by
        // the layout maps straight to a LabelBean here.
        final List<LabelBean> tags = SessionCache.getInstance().getPublicLabel().data.tag;

        flowLayout.setAdapter(new TagAdapter<LabelBean>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, LabelBean bean) {
                TextView tv = (TextView) inflater.inflate(R.layout.textview_industry,
                        flowLayout, false);
                tv.setText(bean.tag_name);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                // There is no duplicate check, so an id reported as selected twice is stored
                // twice.
                selectedTagIds.add(tags.get(position).tag_id);
            }

            @Override
            public boolean setSelected(int position, LabelBean label) {
                // preselect the tags passed in by the caller
                for (int z = 0; z < initialTags.size(); z++) {
                    // Entries are compared with equals against tag_id, so the caller's list must
                    // hold tag ids, not tag names.
                    if (initialTags.get(z).equals(tags.get(position).tag_id)) {
                        return true;
                    }
                }
                return super.setSelected(position, label);
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);

                // Only the first matching id is removed before the method returns. For example,
                // with ["7", "7"] one unselect leaves ["7"].
                for (int z = 0; z < selectedTagIds.size(); z++) {
                    if (selectedTagIds.get(z).equals(tags.get(position).tag_id)) {
                        selectedTagIds.remove(z);
                        return;
                    }
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public List<String> getSelectedTagIds() {
        return selectedTagIds;
    }

    /**
     * The confirm view has no handler of its own, so tapping it does nothing until this is set.
     * The listener must call dismiss itself to close the dialog.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
