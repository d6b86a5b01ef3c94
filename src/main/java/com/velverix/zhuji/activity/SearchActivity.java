/*
 * Search screen that keeps typed keywords as a JSON array in preferences under
 * appPrefs.soHistoryKey and shows them as tags. loadHistory reads that array into historyList on
 * creation; pressing Enter adds a new trimmed keyword, saves the list and redraws; the delete
 * button clears and saves an empty array. Tapping a tag only toasts its text.
 */
package com.velverix.zhuji.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.util.PrefsUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	// 返回按钮
	@ViewInject(R.id.tv_back) private TextView backView;
	@ViewInject(R.id.flowlayout) private TagFlowLayout tagLayout;
	@ViewInject(R.id.et_search) private EditText searchEdit;
	@ViewInject(R.id.iv_search_delete)private ImageView deleteButton;
	
	private String keyword;
	/**
	 * In-memory copy of the saved history; every change is written back as Gson JSON right after.
	 */
	private List<String> historyList = new ArrayList<>();

	public void loadHistory() {
		String historyJson = PrefsUtil.getString(this, appPrefs.soHistoryKey, "");
		
		// Stored text that is not a JSON array is caught and printed, leaving historyList empty
		// and showTags not called.
		try {
			JSONArray jsonArray  = new JSONArray(historyJson);
			for(int i=0;i<jsonArray.length();i++){
				historyList.add(jsonArray.get(i).toString());	
			}
			showTags();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i("SearchActivity", "historyJson -- " + historyJson);
	}

	/**
	 * Builds a new adapter over historyList each time, so it is called after every change to
	 * redraw the tags.
	 */
	public void showTags() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		tagLayout.setAdapter(new TagAdapter<String>(historyList) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) inflater.inflate(R.layout.textview_search, tagLayout, false);
				tv.setText(s);
				return tv;
			}
		});
		tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				Toast.makeText(SearchActivity.this, "" + historyList.get(position), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.iv_search_delete:
			historyList.clear();
		    PrefsUtil.putString(this, appPrefs.soHistoryKey, new Gson().toJson(historyList));
		    showTags();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// 注册到xUtils
		ViewUtils.inject(this);

		backView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);


      searchEdit.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
              // Only Enter key-down is handled and consumed; key-up and other keys return false.
              if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                  //隐藏软键盘 
                  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);

                  keyword = searchEdit.getText().toString().trim();
                  // Empty or already saved keywords are neither added nor saved, though Enter is
                  // still consumed. Example: history [a], typing " a " trims to "a" and changes
                  // nothing.
                  if (keyword.length() > 0 && !historyList.contains(keyword)) {
                      historyList.add(keyword);
                      PrefsUtil.putString(SearchActivity.this, appPrefs.soHistoryKey,new Gson().toJson( historyList));
                      showTags();
                  }

                  return true;
              }
              return false;
          }
      });

		// History is loaded after the listeners are attached.
		loadHistory();

	}
	
}
