/*
 * Robolectric tests for the custom service tag screen. One button toggles between edit and done.
 * Names typed in edit mode are sent as a JSON array when done is pressed, and each tag in the flow
 * layout gets a delete mark in edit mode. The tests cover adding, deleting, the checks on empty or
 * over-long names, refusing to delete the last tag, and closing the loading dialog when a load,
 * delete or add fails.
 */
package com.velverix.zhuji.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LiuMenServiceActivityTest extends Harness {

    /**
     * Shared by the helpers below. Each test assigns it before calling them.
     */
    private LiuMenServiceActivity screen;

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void add(String name) {
        ((EditText) screen.findViewById(R.id.et_liumen_service_name)).setText(name);
        click(R.id.tv_liumen_service_add);
    }

    private ViewGroup tags() {
        return (ViewGroup) screen.findViewById(R.id.flowlayout);
    }

    @Test
    public void addsTagsShowsThemAndDeletesOne() throws Exception {
        signIn("13800000021");
        screen = open(LiuMenServiceActivity.class);
        // The test waits for the load request so the screen's first load can't overwrite the tags
        // added next.
        waitFor(() -> backend.lastRequest("user/userservice") != null);

        click(R.id.btn_liumen_service); // 编辑
        add("免费停车");
        add("上门服务");
        click(R.id.btn_liumen_service); // 完成
        // The tags show only after the save, once the list reloads.
        waitFor(() -> tags().getChildCount() == 2);

        // service_name is a JSON array string of the names added in this edit, in the order they
        // were added.
        assertEquals("[\"免费停车\",\"上门服务\"]", backend.lastRequest("auth/serveruser").get("service_name"));
        assertTrue(texts(screen).contains("免费停车 | ") && texts(screen).contains("上门服务 | "));

        click(R.id.btn_liumen_service); // 编辑: each tag shows its delete mark
        tags().getChildAt(0).findViewById(R.id.iv_close).performClick();
        waitFor(() -> tags().getChildCount() == 1);

        assertFalse(backend.lastRequest("auth/serverdel").get("service_id").isEmpty());
        assertFalse(texts(screen).contains("免费停车"));
        assertTrue(texts(screen).contains("上门服务"));
    }

    @Test
    public void failedLoadDeleteAndAddCloseTheLoadingDialogAndSaySo() throws Exception {
        String userId = signIn("13800000026");
        // Two tags are seeded through the backend before the delete and add requests are made to
        // fail, so the screen has something to delete.
        post("auth/serveruser", "user_id", userId, "service_name", "[\"免费停车\",\"上门服务\"]");
        backend.fail("auth/serverdel");
        backend.fail("auth/serveruser");
        screen = open(LiuMenServiceActivity.class);
        waitFor(() -> tags().getChildCount() == 2);

        click(R.id.btn_liumen_service); // 编辑
        tags().getChildAt(0).findViewById(R.id.iv_close).performClick();
        networkErrorShown();
        // A failed delete leaves both tags in place.
        assertEquals(2, tags().getChildCount());

        add("送货上门");
        click(R.id.btn_liumen_service); // 完成
        networkErrorShown();

        backend.fail("user/userservice");
        screen = open(LiuMenServiceActivity.class);
        // Opening the screen again with the load failing covers the third path.
        networkErrorShown();
    }

    /**
     * The toast is cleared after each check so that the next check can't pass on the previous
     * error's toast.
     */
    private static void networkErrorShown() {
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    @Test
    public void refusesEmptyOrLongNamesAndDeletingTheLastTag() throws Exception {
        signIn("13800000022");
        screen = open(LiuMenServiceActivity.class);
        click(R.id.btn_liumen_service);

        add("");
        assertEquals("请填写自定义服务名称", ShadowToast.getTextOfLatestToast());
        // This name has eight characters, one over the limit of 7.
        add("八个字的服务名称");
        assertEquals("自定义服务名称不得大于7个字", ShadowToast.getTextOfLatestToast());

        add("送货上门");
        click(R.id.btn_liumen_service);
        waitFor(() -> tags().getChildCount() == 1);
        click(R.id.btn_liumen_service);
        View delete = tags().getChildAt(0).findViewById(R.id.iv_close);
        // The delete mark shows even on the only tag. It is the click that gets refused.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertEquals("不可删除，用户至少有一个服务标签！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("auth/serverdel"));
        // Only the single tag added here was sent.
        assertEquals("[\"送货上门\"]", backend.lastRequest("auth/serveruser").get("service_name"));
    }
}
