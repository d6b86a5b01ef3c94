/*
 * Shows the conversation list layout with a back arrow that closes the screen; it reads no intent
 * data and keeps no state.
 */
package com.velverix.zhuji.activity.rongim;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.velverix.zhuji.R;

public class ConversationListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        // Finishing the activity is the whole back action, so the user returns to whatever screen
        // was below it on the task stack.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
