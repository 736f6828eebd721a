package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MobileMenuEntry;

/**
 * One cell of the home grid: the entry's label and its unchecked-count badge, hidden at 0.
 */
public class MenuItemHolder extends RecyclerView.ViewHolder {
    private final TextView textLabel;
    private final TextView textBadge;

    public MenuItemHolder(View itemView) {
        super(itemView);
        textLabel = itemView.findViewById(R.id.text_label);
        textBadge = itemView.findViewById(R.id.text_badge);
    }

    public void bind(Context context, MobileMenuEntry entry) {
        textLabel.setText(getLabel(context, entry));
        textBadge.setText(String.valueOf(entry.uncheckCount));
        // Visibility is set both ways because cells are recycled; a negative count is hidden too.
        textBadge.setVisibility(entry.uncheckCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The server's label; an entry without one shows the app's name.
     */
    public static String getLabel(Context context, MobileMenuEntry entry) {
        // Null and empty labels both fall back.
        return entry.label == null || entry.label.isEmpty() ? context.getString(R.string.app_name) : entry.label;
    }
}
