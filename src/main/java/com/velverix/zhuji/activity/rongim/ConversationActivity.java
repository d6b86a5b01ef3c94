/*
 * Shows one conversation screen from the conversation layout and puts a title from the launching
 * intent's data URI into the header; the back arrow closes the screen.
 */
package com.velverix.zhuji.activity.rongim;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverix.zhuji.R;

public class ConversationActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // The launching intent must carry a data URI, because getQueryParameter is called on it
        // directly with no null check.
        Uri uri = getIntent().getData();
        // The header text comes only from the "title" query parameter; a URI without it gives a
        // null title here.
        String title = uri.getQueryParameter("title");
        tv_title.setText(title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
