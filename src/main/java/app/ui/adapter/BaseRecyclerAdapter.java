/*
 * Holds a list and two optional listeners. Each bind installs fresh click and long-click handlers
 * on the item view that report the position given at that bind, then hands the item at that
 * position to the subclass's convert. The item count is the list's size.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.base.ViewHolder;

import java.util.List;

/**
 * Adapter over a list with item click and long-click listeners. The position handed to them is
 * the position in the list, also when the adapter is wrapped with headers above its items.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public final Context context;
    /**
     * Kept by reference, so changes the caller makes to this list show after a notify call.
     */
    public final List data;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    public abstract void convert(ViewHolder holder, Object item, int position);

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // position is the one captured at bind time, not looked up at click time.
                    onItemClickListener.onItemClick(view, holder, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // With no listener this returns false, so the long press is not consumed.
                return onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(view, holder, position);
            }
        });
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
