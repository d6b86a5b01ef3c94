/*
 * Drives the search screen end to end. A keyword typed and confirmed with Enter must appear as one
 * history tag and be stored in preferences as a JSON array under the session's history key. It
 * must come back when the screen is reopened. The delete icon must then wipe it from both the tags
 * and the stored array.
 */
package com.velverix.zhuji.activity;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends Harness {

    @Test
    public void keywordIsKeptAsHistoryTagAndClearingEmptiesIt() throws Exception {
        signIn("13800000001");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.ll_homepage_search).performClick();
        SearchActivity search = (SearchActivity) follow();

        EditText edit = (EditText) search.findViewById(R.id.et_search);
        shadowOf(search).setCurrentFocus(edit); // the user taps into the field
        edit.setText("火锅");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        TagFlowLayout tags = (TagFlowLayout) search.findViewById(R.id.flowlayout);
        assertEquals(1, tags.getChildCount());
        assertEquals("[\"火锅\"]", PrefsUtil.getString(app, SessionCache.getInstance().soHistoryKey, ""));

        // A fresh SearchActivity reads the history back from preferences, so finding the tag here
        // proves the stored array is what the screen loads.
        SearchActivity again = open(SearchActivity.class);
        tags = (TagFlowLayout) again.findViewById(R.id.flowlayout);
        assertEquals("火锅", ((TextView) tags.getChildAt(0)).getText().toString());

        again.findViewById(R.id.iv_search_delete).performClick();

        assertEquals(0, tags.getChildCount());
        assertEquals("[]", PrefsUtil.getString(app, SessionCache.getInstance().soHistoryKey, ""));
    }
}
