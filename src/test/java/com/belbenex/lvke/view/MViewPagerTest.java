/*
 * Checks under Robolectric that MViewPager refreshes correctly when a fourth page is added and the
 * adapter reports the change. The current page and its wrapping neighbours must be bound in the
 * asserted order, and all four pages must end up as children.
 */
package com.belbenex.lvke.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MViewPagerTest {

    @Test
    public void changedPagesAreBoundInTheAdaptersOrder() {
        Context context = RuntimeEnvironment.getApplication();
        final ArrayList<View> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new View(context));
        }
        final List<String> bound = new ArrayList<>();
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public ArrayList getViews() {
                return pages;
            }

            @Override
            public void bindView(View view, int position) {
                // Records each binding as page index, then '=', then position, so the list shows
                // which view got which position and in what order.
                bound.add(pages.indexOf(view) + "=" + position);
            }
        };
        MViewPager pager = new MViewPager(context);
        // With a prepare count of 1, the test expects the current page plus one page on each side
        // to be bound, which gives three entries.
        pager.setPreparePageCount(1);
        pager.setAdapter(adapter);

        // getViews returns this same list, so the added page is part of the adapter's data at the
        // next refresh.
        pages.add(new View(context));
        // Removes the bindings made by setAdapter, so the assertion sees only those caused by
        // notifyDataSetChanged.
        bound.clear();
        adapter.notifyDataSetChanged();

        // current page 0 and one neighbour on each side, wrapping: page 3, page 1, then page 0
        assertEquals(Arrays.asList("3=3", "1=1", "0=0"), bound);
        assertEquals(4, pager.getChildCount());
    }
}
