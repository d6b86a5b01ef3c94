package com.velverix.zhuji.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConversationTest extends Harness {

    /** Opens the screen the manifest resolves the URI to, as the IM library's start intents do. */
    private Activity openUri(String uri, String expected) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Resolving through the package manager, rather than naming the class, is what tests the
        // manifest. If another activity claims the URI, the assert shows its name.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected, target.activityInfo.name);
        // The intent becomes explicit but keeps its data URI, so the opened screen can still read
        // targetId and title from it.
        intent.setClassName(app, target.activityInfo.name);
        return open(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
    }

    @Test
    public void conversationListAndConversationOpenFromTheirUris() throws Exception {
        Activity list = openUri("rong://com.velverix.zhuji/conversationlist",
                "com.velverix.zhuji.activity.rongim.ConversationListActivity");
        // The three tab labels must appear in this order.
        assertTrue(texts(list).contains("消息 | 验证消息 | 任务消息"));

        Activity chat = openUri("rong://com.velverix.zhuji/conversation/private?targetId=10001&title=老王烧烤",
                "com.velverix.zhuji.activity.rongim.ConversationActivity");
        // The title here comes only from the URI's query parameter.
        assertEquals("老王烧烤", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }
}
