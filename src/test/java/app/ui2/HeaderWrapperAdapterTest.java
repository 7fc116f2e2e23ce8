/*
 * Checks that HeaderWrapperAdapter puts header views at fixed adapter positions among an
 * AbstractItemAdapter's items. It also checks that view types, view holders and binding go to the
 * header or the shifted item, and that clearHeaders removes the header.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AbstractItemAdapter;
import app.ui.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderWrapperAdapterTest {

    @Test
    public void headersTakeTheirPositionsAndShiftTheItemsBelow() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> bound = new ArrayList<>();
        AbstractItemAdapter items = new AbstractItemAdapter(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d", "e")) {
            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                bound.add((String) item);
            }
        };
        HeaderWrapperAdapter adapter = new HeaderWrapperAdapter(items);
        View header = new View(context);
        // Key 7 is the header's view type; 2 is its adapter position.
        adapter.headers.put(7, new HeaderWrapperAdapter.HeaderItem(header, 2));

        // Five items plus one header.
        assertEquals(6, adapter.getItemCount());
        assertEquals(7, adapter.getItemViewType(2));
        assertEquals(0, adapter.getItemViewType(3));
        assertEquals(0, adapter.getHeaderCountBefore(2));
        // Position 3 maps to item index 3 - 1 = 2.
        assertEquals(1, adapter.getHeaderCountBefore(3));
        FrameLayout parent = new FrameLayout(context);
        // The header's view type yields a holder that wraps the given view.
        assertSame(header, adapter.onCreateViewHolder(parent, 7).itemView);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        adapter.onBindViewHolder(holder, 3);
        // Position 1 binds "b", position 2 is the header and binds no item, and position 3 binds
        // "c" after the one-header shift.
        assertEquals(Arrays.asList("b", "c"), bound);

        adapter.clearHeaders();
        assertEquals(5, adapter.getItemCount());
        // -1 means no header sits at that position.
        assertEquals(-1, adapter.getHeaderViewType(2));
    }
}
