/*
 * Shows advertisement categories from a menu request and, below them, the user's advertisements
 * for the chosen category, letting the user mark a whole category's list for release.
 * loadSelectList fills the category adapter, adds one placeholder per category to bean2List so its
 * indexes match selectListBean.data, then loads the first category's list. Tapping a category
 * updates selectedIndex and calls loadReleaseList, while the item select icon swaps the slot at
 * selectedIndex between the latest parsed response and a fresh placeholder. The release button
 * collects every slot holding advertisements and starts ReleaseAdvertisementActivity with request
 * code 807.
 */
package com.velverix.zhuji.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.AdvertisementSelectAdapter;
import com.velverix.zhuji.adapter.ReleaseAdvAdapter;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.AdvertisementSelectBean;
import com.velverix.zhuji.bean.homepage.AdvertisementSelectListBean;
import com.velverix.zhuji.bean.me.ReleaseAdvListBean;
import com.velverix.zhuji.bean.me.ReleaseAdvListBean2;
import com.velverix.zhuji.bean.me.ReleaseAdvListUseradvBean2;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.CryptoUtil;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.xlist.view.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReleaseAdvertisementListActivity extends BaseActivity implements View.OnClickListener, XListView.PullListener {

	@ViewInject(R.id.iv_back) private ImageView 				backButton;
	@ViewInject(R.id.lv_advertisement_select) private ListView 	selectListView;
	@ViewInject(R.id.xlv_advertisement) private XListView		advertisementList;
	@ViewInject(R.id.ll_notData)		private LinearLayout 	noDataLayout;
	@ViewInject(R.id.btn_release_adv_list) private Button 		releaseButton;

	private AdvertisementSelectAdapter 			selectAdapter;
	/**
	 * Latest category menu; its data order is the index order used by bean2List and selectedIndex.
	 */
	private AdvertisementSelectListBean 		selectListBean;
	/**
	 * The latest release-list response is parsed twice: this copy feeds advAdapter, the
	 * ReleaseAdvListBean2 copy is what gets stored in bean2List when the category is selected.
	 */
	private ReleaseAdvListBean 					releaseAdvBean;
	private ReleaseAdvListBean2 				releaseAdvBean2;
	
	private ReleaseAdvAdapter 					advAdapter;
	
	/**
	 * One slot per category; a slot whose user-ad list is non-empty means that category is marked
	 * for release.
	 */
	private List<ReleaseAdvListBean2> 			bean2List = new ArrayList<>();
	
	// 已选广告数据
	private List<ReleaseAdvListUseradvBean2> 	selectedAdvList = new ArrayList<>();
	
	// 当前列表正选
	private int selectedIndex = 0;
	
	// 停止刷新
	private void stopListLoading(){
		advertisementList.stopRefresh();
		advertisementList.stopLoadMore();
		advertisementList.setRefreshTime("刚刚");
	}
	
	// 获取顶部的选择列表
	public void loadSelectList() {
		String url = "https://api.service.example/adv/menu";
		new DeviceUtil().buildPostRequest(url, this).build().execute(new StringCallback() {
			@SuppressLint("LongLogTag")
			public void handleResponse(String str) {
				Log.i("ReleaseAdvertisementListActivity", "获取价目表成功-->" + str);
				
				selectListBean = new Gson().fromJson(str, AdvertisementSelectListBean.class);
				
				// On success the first category is marked "1" and the rest "0", each gets page 1,
				// and one placeholder slot is appended per category. This runs once from onCreate,
				// which keeps bean2List at one slot per category.
				if (selectListBean.code == 200) {
					for (int i = 0; i < selectListBean.data.size(); i++) {
						if (i == 0) {
							selectListBean.data.get(i).isSelect = "1";
						} else {
							selectListBean.data.get(i).isSelect = "0";
						}
						selectListBean.data.get(i).page = 1;
						ReleaseAdvListBean2 bean2 = new ReleaseAdvListBean2();
						bean2List.add(bean2);
					}
					selectAdapter.setData(selectListBean.data);
					selectAdapter.notifyDataSetChanged();
					
					// The first category's list is loaded right away to match the "1" mark set
					// above.
					loadReleaseList(selectListBean.data.get(0).goods_id);
					
				} else if (selectListBean.code == 400) {
					ToastUtil.show(ReleaseAdvertisementListActivity.this, selectListBean.msg);
				} else if (selectListBean.code == 401) {
					// A 401 is not toasted; it posts a TokenHolder carrying SessionCache's
					// tokenOutKey on the default EventBus.
					EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
				} else {
					ToastUtil.show(ReleaseAdvertisementListActivity.this, selectListBean.msg);
				}
			}

			@SuppressLint("LongLogTag")
			public void onError(Call call, Exception exception) {
				// Failures are only logged, so the category row stays empty.
				Log.i("ReleaseAdvertisementListActivity", "" + exception.toString());
			}

			@SuppressLint("LongLogTag")
			public void onResponse(String response) {
				handleResponse(response);
			}
		});
	}
	
	// 获取发布广告列表
	public void loadReleaseList(String goods_id){
		String url = "https://api.service.example/adv/releaselist";
		DeviceUtil deviceUtil = new DeviceUtil();
		deviceUtil.buildPostRequest(url, this).addParams("goods_id", goods_id)
		      .build()
		      .execute(new StringCallback(){
		    	@SuppressLint("LongLogTag")
		    	public void handleResponse(String str){
		    		Log.i("ReleaseAdvertisementListActivity", "获得发布广告列表成功-->" + str);
		    		releaseAdvBean = new Gson().fromJson(str, ReleaseAdvListBean.class);
		    		releaseAdvBean2 = new Gson().fromJson(str, ReleaseAdvListBean2.class);
		    		// Dismisses the dialog that a category tap shows before calling this method.
		    		LoadingDialog.getInstance().dismiss();
		    		if (releaseAdvBean.code == 200) {
		    			// An empty user-ad list swaps the list view for the no-data layout.
		    			if (releaseAdvBean.data.getUseradv().size() == 0) {
		    				noDataLayout.setVisibility(View.VISIBLE);
		    				advertisementList.setVisibility(View.GONE);
		    			} else {
		    				noDataLayout.setVisibility(View.GONE);
		    				advertisementList.setVisibility(View.VISIBLE);
		    				
		    				String isSelect;
		    				// The select state comes from the current category's slot, so
		    				// switching away and back keeps it. Example: select the list at index
		    				// 1, tap index 0, tap index 1 again; slot 1 is still non-empty, so "1"
		    				// is passed.
		    				if (bean2List.get(selectedIndex).getData().getUseradv().size() > 0) {
		    					isSelect = "1";
		    				} else {
		    					isSelect = "0";
		    				}
		    				
		    				advAdapter.setAdvs(releaseAdvBean.data.getUseradv(), releaseAdvBean.data.usertime, isSelect);
		    				advAdapter.notifyDataSetChanged();
		    			}
		    		} else if (releaseAdvBean.code == 400) {
		    			ToastUtil.show(ReleaseAdvertisementListActivity.this, releaseAdvBean.msg);
		    		} else {
		    			ToastUtil.show(ReleaseAdvertisementListActivity.this, releaseAdvBean.msg);
		    		}
		    	}
		    	
		      @SuppressLint("LongLogTag")
		      public void onError(Call call,Exception e){
		    	  Log.i("ReleaseAdvertisementListActivity", "获得发布广告列表错误-->" + e.toString());
		    	  LoadingDialog.getInstance().dismiss();
		    	  ToastUtil.show(ReleaseAdvertisementListActivity.this, "网络异常!");
		      }
		      
		      @SuppressLint("LongLogTag")
		      public void onResponse(String response){
		    	  handleResponse(response);
		      }
		   });
	}
	
	@Override
	public void onRefresh() {
		stopListLoading();
	}
	
	@Override
	public void onLoadMore() {
		stopListLoading();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 807 is the request code used by the release button; result code 1 from that screen
		// closes this list as well.
		if (requestCode == 807 && resultCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 后退
		case R.id.iv_back:
			finish();
			break;
		// 发布
		case R.id.btn_release_adv_list:
			// Slots are scanned in category order, pairing each non-empty slot with the goods_name
			// at the same index. Example: slots 0 and 2 selected with names A and C give buffer
			// ",A,C", types "A,C" and count 2.
			StringBuffer buffer=new StringBuffer();
			int count = 0;
			selectedAdvList.clear();
			for (int i = 0; i < bean2List.size(); i++) {
				if (bean2List.get(i).getData().getUseradv().size() > 0) {
					selectedAdvList.addAll(bean2List.get(i).getData().getUseradv());
			        buffer.append( ","+selectListBean.data.get(i).goods_name );
			        count++;
				}
			}
			if (selectedAdvList.size() == 0) {
				ToastUtil.show(this, "请选择需要发布的广告");
			} else {
				Intent intent = new Intent(this, ReleaseAdvertisementActivity.class);
				// The selected ads travel as Gson JSON passed through CryptoUtil.encode.
				intent.putExtra("json", CryptoUtil.encode(new Gson().toJson(selectedAdvList), "", ""));
				// substring(1) drops the leading comma; this branch is reached only when some slot
				// was non-empty, so buffer holds at least one name.
				intent.putExtra("types",buffer.toString().substring(1,buffer.toString().length()));
				intent.putExtra("selectAdvNum",String.valueOf(count));
				
				startActivityForResult(intent, 807);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_adv_list);
		ViewUtils.inject(this);
		
		backButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		
		selectAdapter = new AdvertisementSelectAdapter(this);
		selectListView.setAdapter(selectAdapter);
		// A tap marks only the tapped category, records it as selectedIndex, shows the loading
		// dialog and reloads that category's list.
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < selectListBean.data.size(); i++) {
					AdvertisementSelectBean bean = selectListBean.data.get(i);
					if (i == position) {
						bean.isSelect = "1";
					} else {
						bean.isSelect = "0";
					}
				}
				selectedIndex = position;
				selectAdapter.setData(selectListBean.data);
				selectAdapter.notifyDataSetChanged();
				
				LoadingDialog.getInstance().show(ReleaseAdvertisementListActivity.this);
				loadReleaseList(selectListBean.data.get(position).goods_id);
			}
		});
		
		advAdapter = new ReleaseAdvAdapter(this, new ReleaseAdvSelectListener());
		advertisementList.setAdapter(advAdapter);
		advertisementList.setXListViewListener(this);
		advertisementList.setPullLoadEnable(true);
		advertisementList.setPullRefreshEnable(true);

		// Called last because its callback writes to selectAdapter and advAdapter, which must
		// exist by then.
		loadSelectList();
	}
	
	/**
	 * Toggles selection of the whole current category rather than of a single item.
	 */
	private class ReleaseAdvSelectListener implements OnItemEventListener {
		@Override
		public void onItemEvent(View eventView, View view, Object bean, int position) {
			switch (eventView.getId()) {
			case R.id.iv_item_release_adv_select:
				String isSelect;
				// A non-empty slot is reset to a fresh placeholder (deselect); otherwise the last
				// response, which belongs to the current category, is stored there (select).
				if (bean2List.get(selectedIndex).getData().getUseradv().size() > 0) {
					isSelect = "0";
					bean2List.set(selectedIndex, new ReleaseAdvListBean2());
					Log.i("lalalalala", selectedIndex + "");
				} else {
					isSelect = "1";
					bean2List.set(selectedIndex, releaseAdvBean2);
					Log.i("lalalalala", selectedIndex + "");
				}
				// Redraws the same latest list with the new select state.
				advAdapter.setAdvs(releaseAdvBean.data.getUseradv(), releaseAdvBean.data.usertime, isSelect);
				advAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

}
