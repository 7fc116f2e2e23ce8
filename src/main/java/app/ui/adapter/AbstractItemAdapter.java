/*
 * Inflates the one layoutId for every view type and wraps it in a ViewHolder, leaving binding to
 * each subclass's convert.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.adapter.base.ViewHolder;

import java.util.List;

/**
 * Adapter whose items all use one layout.
 */
public abstract class AbstractItemAdapter extends BaseRecyclerAdapter {
    public final int layoutId;

    public AbstractItemAdapter(Context context, int layoutId, List data) {
        super(context, data);
        this.layoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, view);
    }
}
