/*
 * Shows a full-screen cart dialog that flattens grouped cart data into one list for
 * ShopCartAdvAdapter and shows totals passed in by the caller. The caller supplies groups with
 * setCartList, which rebuilds the flat list, and totals with updateSummary. Long-pressing a row
 * asks the delete callback to remove that entry, and the delete header inside the adapter triggers
 * the clear callback. The buy and top views or dismiss close the dialog, and the caller wires
 * checkout through setConfirmListener.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.AdvertisementActivity;
import com.velverix.zhuji.adapter.ShopCartAdvAdapter;
import com.velverix.zhuji.bean.homepage.ShopCartAdvBean;
import com.velverix.zhuji.bean.homepage.ShopCartBean;
import com.velverix.zhuji.listener.OnItemEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车对话框
 *  购物车适配器   为ShopCartAdvAdapter
 *  通知更新适配器中的数据源为rebuildFlatCart()方法   点击事件为CartClickListener实现类
 */
public class ShoppingCartDialog {

    private Context context;
    private AlertDialog dialog;
    private Button confirmButton;
    private ImageView buyView;
    private TextView countText;
    private TextView moneyText;
    private TextView resourceText;
    private ListView listView;
    //购物车总集合
    private List<ShopCartBean> cartList = new ArrayList<>();
    /**
     * Holds the flat rows rebuilt from cartList; a list-view position indexes this list directly.
     */
    private List<ShopCartAdvBean> cartAdvList = new ArrayList<>();
    private ShopCartAdvAdapter adapter;

    //删除购物车条目
    private AdvertisementActivity.DeleteCallback deleteCallback;
    private AdvertisementActivity.ClearCallback clearCallback;

    private double totalMoney = 0;  //总金额
    private int totalCount = 0;     //总数量
    private int resourceCount = 0;  //资源数量

    /**
     * @param context
     * @param handler  清除购物车的接口
     * @param callback 删除购物车条目的接口
     */
    public ShoppingCartDialog(Context context, AdvertisementActivity.ClearCallback handler, AdvertisementActivity.DeleteCallback callback) {
        this.context = context;
        this.clearCallback = handler;
        this.deleteCallback = callback;
        dialog = new AlertDialog.Builder(context).create();

        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setWindowAnimations(R.style.AnimBottom);
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_shopping_cart);

        buyView = (ImageView) window.findViewById(R.id.iv_dialog_shopping_cart_buy);
        View topView = window.findViewById(R.id.view_dialog_shopping_cart_top);
        listView = (ListView) window.findViewById(R.id.lv_dialog_shopping_cart);
        countText = (TextView) window.findViewById(R.id.tv_dialog_shopping_cart_num);
        moneyText = (TextView) window.findViewById(R.id.tv_dialog_shopping_cart_money);
        resourceText = (TextView) window.findViewById(R.id.tv_dialog_shopping_cart_resnum);
        confirmButton = (Button) window.findViewById(R.id.btn_dialog_shopping_cart);

        //创建适配器并设置适配器  为 ShopCartAdvAdapter
        adapter = new ShopCartAdvAdapter(context, new CartClickListener(), "1");//CartClickListener为内部类
        // The adapter starts empty, and nothing is listed until setCartList or rebuildFlatCart
        // runs.
        listView.setAdapter(adapter);
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();  //退出购物车 对话框
            }
        });
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        //长按 购物车条目信息的清除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position reads both ids from the flat list, so they match what the
                // adapter shows only after the latest rebuildFlatCart. Returning false leaves the
                // long press unconsumed.
                deleteCallback.onDeleteItem(cartAdvList.get(position).user_id, cartAdvList.get(position).adv_id);
                return false;
            }
        });
    }

    /**
     * 重构 ListView数据源
     *
     */
    public void rebuildFlatCart() {
        // Cleared and refilled in place, so the field keeps the same instance across rebuilds.
        cartAdvList.clear();
        boolean isFirst = true;

        for (int i = 0; i < cartList.size(); i++) {
            List<ShopCartAdvBean> tempList = cartList.get(i).cartAdv;//为实体类 ShopCartAdvBean 的集合数据源
            for (int j = 0; j < tempList.size(); j++) {
                ShopCartAdvBean bean = tempList.get(j);

                // isFirst stays true until a group has at least one item, so if the first group is
                // empty, the first item of the next group gets the delete flag. For example,
                // groups [a, b] and [c] give a: delete 1 top 1, b: delete 0 top 0, c: delete 0 top
                // 1.
                if (isFirst && j == 0) {//整个列表的第一条显示删除标题和商品标题
                    bean.isdetele = "1";
                    bean.istop = "1";
                    isFirst = false;
                } else {
                    bean.isdetele = "0";
                    if (j == 0) {
                        bean.istop = "1";//每组的第一条显示商品标题
                    } else {
                        bean.istop = "0";
                    }
                }

                // The flags and goods name are written into the caller's own beans, not into
                // copies.
                bean.goods_name = cartList.get(i).goods_name;
                cartAdvList.add(bean);
            }
        }

        adapter.setCartAdvs(cartAdvList);//ShopCartAdvAdapter 适配器
        adapter.notifyDataSetChanged();
    }

    /**
     * 购物车对话框更新信息
     * 更新总计价 总条数 总资源量
     * @param money
     * @param count
     * @param resCount
     */
    public void updateSummary(double money, int count, int resCount) {
        totalMoney = money;
        totalCount = count;
        resourceCount = resCount;

        countText.setText(String.valueOf(count));
        // The money is appended as Java's default double text, so 12 shows as 12.0 and a sum like
        // 0.1 + 0.2 shows as 0.30000000000000004.
        moneyText.setText("\u00A5 " + money);
        resourceText.setText(resCount + "\u8d44\u6e90\u91cf");
    }

    /**
     * 去结算按钮 监听事件
     * @param listener
     */
    public void setConfirmListener(View.OnClickListener listener) {
        // The confirm button has no handler until this is set, and the listener must dismiss the
        // dialog itself if needed.
        confirmButton.setOnClickListener(listener);
    }

    /**
     * 购物车 数组更新信息
     * @param cartList   购物车数据
     */
    public void setCartList(List<ShopCartBean> cartList) {
        // The list is kept by reference and flattened at once. Later changes to the same list show
        // only after another rebuildFlatCart.
        this.cartList = cartList;

        rebuildFlatCart();// 通知更新适配器中的数据源为rebuildFlatCart()方法
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * 购物车 条目事件监听实现类
     */
    private class CartClickListener implements OnItemEventListener {

        @Override
        public void onItemEvent(View parent, View view, Object param, int position) {
            // Only the delete header id clears the cart; events from any other view are ignored.
            switch (parent.getId()) {
                case R.id.ll_item_shopping_cart_dialog_detele:
                    clearCallback.onClearCart();//清除购物车
                    break;
            }
        }
    }


}
