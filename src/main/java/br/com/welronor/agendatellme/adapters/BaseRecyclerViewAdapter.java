/*
 * Subclasses supply the view holders and the Gson list type. load fetches the URL with the 401
 * handler, parses the whole array and merges it into items, then tells the optional listener how
 * many entries the server sent. add appends one item locally without a request.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.http.TellMeAPI;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandlerUnauthorized;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded from one API URL that answers a JSON array. loadData replaces the items;
 * loadNewData adds those past the ones already held, as the server's list only grows.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface SuccessLoadData {
        void onSuccessLoadData(int dataCount);
    }

    protected final Context context;
    protected final List<T> items = new ArrayList<>();
    private final TellMeAPI api;
    private final String url;
    private final Type listType;
    /**
     * Optional; when null, no one is told that a load finished.
     */
    private SuccessLoadData onSuccessLoadData;

    protected BaseRecyclerViewAdapter(Context context, TellMeAPI api, String url, Type listType) {
        this.context = context;
        this.api = api;
        this.url = url;
        this.listType = listType;
    }

    public void setOnSuccessLoadData(SuccessLoadData onSuccessLoadData) {
        this.onSuccessLoadData = onSuccessLoadData;
    }

    public void loadData() {
        load(true);
    }

    public void loadNewData() {
        load(false);
    }

    private void load(final boolean replace) {
        api.get(url, new AsyncHttpResponseHandlerUnauthorized(context) {
            @Override
            public void onSuccess(String result) {
                List<T> data = new Gson().fromJson(result, listType);
                if (replace) items.clear();
                // Positions already held are skipped: holding 3 items, a reply of 5 adds entries 3
                // and 4 (0-based), while a reply of 2 adds none, since min gives 2. After a
                // replace, items is empty, so every entry is added.
                items.addAll(data.subList(Math.min(items.size(), data.size()), data.size()));
                notifyDataSetChanged();
                // Reports the size of the whole reply, not how many entries were added.
                if (onSuccessLoadData != null) onSuccessLoadData.onSuccessLoadData(data.size());
            }
        });
    }

    public T getLastItem() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return items.get(items.size() - 1);
    }

    public void add(T item) {
        items.add(item);
        // Only the new position is announced, so the rest of the list is not redrawn.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
