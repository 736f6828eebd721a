/*
 * Shows the home menu entries in a list, one MenuItemHolder per entry inflated from item_menu, and
 * the holder fills in the label and the badge. The list starts empty, and setData swaps in a new
 * one and redraws everything.
 */
package br.com.welronor.agendatellme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MobileMenuEntry;
import br.com.welronor.agendatellme.holders.MenuItemHolder;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemHolder> {
    private final Context context;
    private List<MobileMenuEntry> data = new ArrayList<>();

    public MenuItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MobileMenuEntry> data) {
        // The given list is kept, not copied, and must not be null, since getItemCount reads its
        // size.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuItemHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuItemHolder holder, int position) {
        // The adapter's context is passed so the holder can fall back to the app name string.
        holder.bind(context, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
