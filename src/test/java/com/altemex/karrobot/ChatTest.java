/*
 * Robolectric tests for the group tab's conversation list. A chat message refreshes the list and
 * the unread label while the tab is shown. A message received while the activity is stopped stays
 * hidden after resume until a contact invitation arrives. A message received while another tab is
 * shown does not reach the group list. Each test clears stub replies and starts a fresh
 * HomeActivity.
 */
package com.altemex.karrobot;

import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.karrobot.ui.HomeActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        TestApp.clearReplies();
        controller = TestApp.startHome();
        home = controller.get();
    }

    /**
     * Clicks the group button, drains pending work with TestApp.idle, and then returns whatever
     * fragment sits in layout_fragment.
     */
    private Fragment showGroupTab() {
        home.findViewById(R.id.btn_group).performClick();
        TestApp.idle();
        return home.getFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    /**
     * The cast assumes each adapter item is a string row such as "amy: hello".
     */
    private static List<String> rows(View view) {
        ListAdapter adapter = ((ListView) view.findViewById(R.id.lv_conversation)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private static void receive(String from, String text) {
        EMClient.getInstance().chatManager().receive(new EMMessage(from, text));
        TestApp.idle();
    }

    @Test
    public void messageOrInvitationRefreshesTheShownChatTab() {
        Fragment group = showGroupTab();
        receive("amy", "hello");
        assertTrue(rows(group.getView()).contains("amy: hello"));
        String unread = home.getString(R.string.unread_count, EMClient.getInstance().chatManager().getUnreadMessageCount());
        assertEquals(unread, ((TextView) group.getView().findViewById(R.id.tv_unread)).getText().toString());

        // After stop and restart, bob's message must still be missing. Only the later invitation
        // makes the list reload and show it.
        controller.pause().stop();
        receive("bob", "hi");
        controller.restart().start().resume();
        assertFalse(rows(group.getView()).contains("bob: hi"));
        EMClient.getInstance().contactManager().invite("bob", "");
        TestApp.idle();
        assertTrue(rows(group.getView()).contains("bob: hi"));
    }

    @Test
    public void messageOnAnotherTabChangesNothing() {
        // The group view is captured before the tab switch, so the final assertion checks that the
        // hidden screen's list gained no row.
        View group = showGroupTab().getView();
        home.findViewById(R.id.btn_device).performClick();
        TestApp.idle();
        receive("carl", "hey");
        assertFalse(rows(group).contains("carl: hey"));
    }
}
