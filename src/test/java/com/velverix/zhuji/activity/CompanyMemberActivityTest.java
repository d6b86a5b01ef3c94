package com.velverix.zhuji.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyMemberActivityTest extends Harness {

    @Test
    public void listsTheStoreStaff() throws Exception {
        signIn("13800000051");
        CompanyMemberActivity members = open(CompanyMemberActivity.class);

        waitFor(() -> texts(members).contains("用户0051"));
        assertTrue(texts(members).contains("用户0051 | 13800000051 | "));
        assertTrue(backend.lastRequest("auth/storeuser") != null);
    }

    // The generic pages the other screens open.

    @Test
    public void webPageShowsTheTitleAndLoadsTheUrlItWasGiven() {
        Intent intent = new Intent(app, PublicWebViewActivity.class) // as Me's "关于广告位" opens it
                .putExtra("url", "https://hybrid.app.example/#/sharec").putExtra("title", "关于广告位");
        PublicWebViewActivity page = open(PublicWebViewActivity.class, intent);

        assertEquals("关于广告位", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://hybrid.app.example/#/sharec", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void editTextPageCutsAtMaxRefusesEmptyAndReturnsTheText() {
        Intent intent = new Intent(app, PublicEditTextActivity.class) // as InformationActivity opens it for the intro
                .putExtra("title", "自我介绍").putExtra("resultCode", "2").putExtra("maxNum", "500")
                .putExtra("textIsNull", "0").putExtra("hint", "请输入自我介绍").putExtra("content", "老介绍");
        PublicEditTextActivity page = open(PublicEditTextActivity.class, intent);
        EditText content = (EditText) page.findViewById(R.id.et_public_edittext_content);
        assertEquals("老介绍", content.getText().toString());

        content.setText(new String(new char[501]).replace('\0', '字'));
        assertEquals(500, content.length());
        content.setText("  ");
        page.findViewById(R.id.tv_public_edittext_ok).performClick();
        assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        content.setText("新的自我介绍");
        page.findViewById(R.id.tv_public_edittext_ok).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals("新的自我介绍", shadowOf(page).getResultIntent().getStringExtra("text"));
    }
}
