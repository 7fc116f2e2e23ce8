/*
 * Wraps another RecyclerView adapter and inserts header views at fixed positions in the combined
 * list. Each header is stored under its own view type. getItemViewType, onCreateViewHolder and
 * onBindViewHolder first check for a header; otherwise they shift the position down by the number
 * of headers before it and delegate to the wrapped adapter. Header view types must differ from the
 * wrapped adapter's types and from -1.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.SparseArrayCompat;

import app.ui.adapter.base.ViewHolder;

public class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView.Adapter wrapped;
    // header items keyed by their view type
    public SparseArrayCompat<HeaderItem> headers = new SparseArrayCompat<>(10);

    public HeaderWrapperAdapter(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
    }

    public void clearHeaders() {
        headers.clear();
    }


    /**
     * Returns the key of the header placed exactly at position, or -1 when none is, which is why
     * -1 cannot serve as a header type.
     */
    public final int getHeaderViewType(int position) {
        for (int i = 0; i < headers.size(); i++) {
            HeaderItem header = headers.valueAt(i);
            if (header != null && header.position == position) {
                return headers.keyAt(i);
            }
        }
        return -1;
    }


    /**
     * Counts headers at lower positions; with headers at 0 and 3, position 5 has offset 2 and maps
     * to wrapped item 3.
     */
    public int getHeaderCountBefore(int position) {
        int offset = 0;
        for (int i = 0; i < headers.size(); i++) {
            HeaderItem header = headers.valueAt(i);
            if (header != null && header.position < position) {
                offset++;
            }
        }
        return offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // Types found in headers get a holder around the stored view; all others are created by
        // the wrapped adapter.
        if (headers.get(viewType, null) != null) {
            Context context = parent.getContext();
            View view = headers.get(viewType, null).view;
            result = new ViewHolder(context, view);
        } else {
            result = wrapped.onCreateViewHolder(parent, viewType);
        }

        return result;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrapped.onViewRecycled(holder);
        super.onViewRecycled(holder);

    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registered with both adapters so changes notified by either reach the same observer.
        super.registerAdapterDataObserver(observer);
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrapped.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemViewType(int position) {
        int result = getHeaderViewType(position);
        if (result != -1) {
            return result;
        }

        int offset = getHeaderCountBefore(position);
        try {
            return wrapped.getItemViewType(position - offset);
        } catch (Exception throwable) {
            throwable.printStackTrace();
            // A failing lookup in the wrapped adapter falls back to type 0.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are not bound; only wrapped items are, at their shifted position.
        int viewType = getHeaderViewType(position);
        if (viewType == -1) {
            int offset = getHeaderCountBefore(position);
            try {
                wrapped.onBindViewHolder(holder, position - offset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The total is the wrapped items plus every stored header; with no wrapped adapter, only
        // headers count.
        return wrapped != null ? wrapped.getItemCount() + headers.size() : headers.size();
    }

    /**
     * position is the header's index in the combined list, not in the wrapped adapter.
     */
    public static class HeaderItem {
        public View view;
        public int position;

        public HeaderItem(View view, int position) {
            this.view = view;
            this.position = position;
        }
    }

}
