/*
 * Checks a freshly started HomeActivity's default state. The story button and label are selected
 * and the group label is not. A StoryHomeFragment fills layout_fragment, and the story pager is on
 * page 0 with the recommend label selected. Stub replies are cleared first, so no canned server
 * data from earlier affects the start.
 */
package com.altemex.karrobot;

import android.support.v4.view.ViewPager;

import com.altemex.karrobot.ui.HomeActivity;
import com.altemex.karrobot.ui.StoryHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void startShowsStoryTabOnRecommendPage() throws Exception {
        TestApp.clearReplies();
        HomeActivity home = TestApp.startHome().get();

        assertTrue(home.findViewById(R.id.btn_story).isSelected());
        assertTrue(home.findViewById(R.id.tv_story).isSelected());
        assertFalse(home.findViewById(R.id.tv_group).isSelected());
        assertTrue(home.getFragmentManager().findFragmentById(R.id.layout_fragment) instanceof StoryHomeFragment);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.vp_story)).getCurrentItem());
        assertTrue(home.findViewById(R.id.tv_recommend).isSelected());
    }
}
