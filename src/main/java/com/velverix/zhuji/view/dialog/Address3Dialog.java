/*
 * Shows a full-screen dialog that lists the area_name of each AddressBean3 in list order, so a
 * click listener's position indexes the same list. The dialog is shown before its window content
 * is set, so that the AlertDialog layout installed at show time does not replace the custom one.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.AddressBean3;

import java.util.ArrayList;
import java.util.List;

public class Address3Dialog {

    private AlertDialog dialog;
    private Context context;
    private ListView listView;

    public Address3Dialog(Context context, List<AddressBean3> list) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FILL_PARENT is the older name for MATCH_PARENT; these params make the window fill the
        // screen.
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(params);
        window.setContentView(R.layout.dialog_address2);

        listView = (ListView) window.findViewById(R.id.listview);
        List<String> names = new ArrayList<String>();
        // An empty list shows an empty dialog; names keeps the input order, so positions match.
        for (AddressBean3 bean : list) {
            names.add(bean.area_name);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Until this is called, taps on rows do nothing; the listener has to dismiss the dialog
     * itself.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
