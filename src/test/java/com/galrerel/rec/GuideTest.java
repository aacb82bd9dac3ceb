/*
 * Checks the first-launch guide in ActivityMain: a four-page ViewPager shown until the button on
 * its last page is clicked, after which the record grid appears and later launches skip the guide.
 * page finds a pager page through the tag FragmentPagerAdapter gives its fragments
 * (android:switcher:, the pager id and the position), so it works only for pages the adapter has
 * already created.
 */
package com.galrerel.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galrerel.rec.ui.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static View page(ActivityMain a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_pager + ":" + position).getView();
    }

    @Test
    public void firstLaunchGuidesToRecordScreenOnce() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewPager pager = a.findViewById(R.id.guide_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        ImageView image = page(a, 0).findViewById(R.id.start_fragment_img);
        // Page 0 must show the first guide image, and its enter button is hidden on every page but
        // the last.
        assertEquals(R.mipmap.start_guide_image_one, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, page(a, 0).findViewById(R.id.start_fragment_in_view).getVisibility());

        // Jumps straight to page 3 without animation; idling lets the adapter create that page's
        // fragment before page() looks it up.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page(a, 3).findViewById(R.id.start_fragment_in_view).getVisibility());
        page(a, 3).findViewById(R.id.start_fragment_in).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, pager.getVisibility());
        assertNotNull(a.findViewById(R.id.man_can_record_gv));

        // A fresh activity reads the same preferences, so the guide's done state must persist
        // across launches.
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.guide_pager).getVisibility());
        assertNotNull(again.findViewById(R.id.man_can_record_gv));
    }
}
