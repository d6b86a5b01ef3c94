package com.velverix.zhuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.util.ToastUtil;

/**
 * 公共的大输入框页面
 */
public class PublicEditTextActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.et_public_edittext_content)
    private EditText contentEdit;

    @ViewInject(R.id.tv_public_edittext_num)
    private TextView numView;

    @ViewInject(R.id.rl_public_edittext_num)
    private RelativeLayout numLayout;

    @ViewInject(R.id.tv_public_edittext_ok)
    private TextView okView;

    private String resultCode, maxNum, allowEmpty, content, hint;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_public_edittext_ok:
                String text = contentEdit.getText().toString().trim();
                if (allowEmpty.equals("0") && TextUtils.isEmpty(text)) {
                    ToastUtil.show(this, "输入内容不能为空！");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("text", text);
                    setResult(Integer.parseInt(resultCode), intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_edittext);
        ViewUtils.inject(this);

        backView.setOnClickListener(this);
        okView.setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        titleView.setText(title);

        resultCode = getIntent().getStringExtra("resultCode");
        maxNum = getIntent().getStringExtra("maxNum");
        allowEmpty = getIntent().getStringExtra("textIsNull");
        content = getIntent().getStringExtra("content");
        hint = getIntent().getStringExtra("hint");

        if (maxNum.equals("0")) {
            numLayout.setVisibility(View.GONE);
        } else {
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    numView.setText(s.length() + "/" + Integer.parseInt(maxNum));
                    if (s.length() > Integer.parseInt(maxNum)) {
                        contentEdit.setText(s.toString().subSequence(0, Integer.parseInt(maxNum)));
                        contentEdit.setSelection(s.toString().subSequence(0, Integer.parseInt(maxNum)).length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        contentEdit.setHint(hint);
        contentEdit.setText(content);
        contentEdit.setSelection(content.length());
    }
}
