/*
 * Caches findViewById results per id, so repeated binds skip searching the view tree.
 */
package app.ui.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the item's views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public View getView(int id) {
        View view = views.get(id);
        // An id with no view stays null in the cache and is searched again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
