/*
 * Checks a LoadingListLayout inflated from its layout resource under Robolectric, driven through
 * an ArrayAdapterBase subclass whose page-request callback appends each count it receives to
 * asked. The tests add pages, each with a total and a batch of strings, and render rows through
 * getView. They then read asked, the list's footer count and the visibility of the list and empty
 * views. This shows when the next page is requested, when the loading row goes away and when the
 * empty state appears.
 */
package com.zennerel.dating.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zennerel.dating.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adapters.ArrayAdapterBase;

/** A paged list: loading row while pages remain, next page asked for at the end, empty state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingListLayoutTest {

    /**
     * Every count the page-request callback passes, in call order. JUnit builds a new test object
     * for each test method, so every test starts with this list empty.
     */
    private final List<Integer> asked = new ArrayList<>();

    private ArrayAdapterBase attach(LoadingListLayout layout) {
        // Rows are plain TextViews showing the item, so getView inflates no layout of its own. The
        // String cast holds only because every test adds strings.
        ArrayAdapterBase adapter = new ArrayAdapterBase((a, count) -> asked.add(count)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText((String) getItem(position));
                return row;
            }
        };
        // Attaching with an empty list already makes the first request, which is why the first
        // test expects asked to be [0] before any page is added.
        adapter.attach(layout, null, new ArrayList<>());
        return adapter;
    }

    private LoadingListLayout inflate() {
        Context context = RuntimeEnvironment.getApplication();
        // The view is inflated with a null parent, so the root of loading_list_fragment itself
        // must be a LoadingListLayout or the cast fails.
        return (LoadingListLayout) LayoutInflater.from(context).inflate(R.layout.loading_list_fragment, null);
    }

    @Test
    public void loadsTheNextPageAtTheEndAndDropsTheLoadingRowWhenAllAreIn() {
        LoadingListLayout layout = inflate();
        ListView list = layout.getListView();
        ArrayAdapterBase adapter = attach(layout);
        assertEquals(List.of(0), asked);

        // The total is 3 and two items arrive, so one item remains: the list shows and keeps one
        // footer, the loading row.
        adapter.addPage(3, Arrays.asList("a", "b"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getFooterViewsCount());
        // Rendering positions 0 and 1 reaches the last loaded row. The test expects a single
        // request with count 2 even though position 1 is rendered twice, so reaching the end again
        // must not ask again.
        adapter.getView(0, null, list);
        adapter.getView(1, null, list);
        adapter.getView(1, null, list);
        assertEquals(List.of(0, 2), asked);

        // The third item brings the loaded count up to the total of 3, so the footer must go, and
        // rendering the last row (position 2) must add no request.
        adapter.addPage(3, Arrays.asList("c"));
        assertEquals(0, list.getFooterViewsCount());
        adapter.getView(2, null, list);
        assertEquals(List.of(0, 2), asked);
    }

    @Test
    public void anEmptyAnswerShowsTheEmptyView() {
        LoadingListLayout layout = inflate();
        // A total of 0 with no items is the empty answer: the empty view shows and the list is
        // gone.
        attach(layout).addPage(0, new ArrayList<>());
        assertEquals(View.VISIBLE, layout.getEmptyView().getVisibility());
        assertEquals(View.GONE, layout.getListView().getVisibility());
    }
}
