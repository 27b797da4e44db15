/*
 * Binds each theme to a row and turns a tap into stored settings. A tap stores the position and
 * colour through StoredPreferencesValue, plays the activity's push animation and rebinds every
 * row. Each row then recomputes its mark from the stored position.
 */
package com.ixvodor.netspeedindicator.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodor.netspeedindicator.R;
import com.ixvodor.netspeedindicator.StoredPreferencesValue;
import com.ixvodor.netspeedindicator.ThemesActivity;
import com.ixvodor.netspeedindicator.classes.NotificationThemesData;

import java.util.ArrayList;

/**
 * The theme rows: name, a swatch of the colour and a mark on the stored choice. A tap stores the
 * row's position and colour; the notification takes the colour when the screen's Done rebuilds it.
 */
public class NotificationThemesAdapter extends RecyclerView.Adapter<NotificationThemesAdapter.ThemeHolder> {
    private final ThemesActivity activity;
    private final ArrayList<NotificationThemesData> themes;

    public NotificationThemesAdapter(ThemesActivity activity, ArrayList<NotificationThemesData> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    /**
     * Looks up the swatch and name views once per inflated row, so binding does not search for
     * them again.
     */
    static class ThemeHolder extends RecyclerView.ViewHolder {
        final View color;
        final CheckedTextView name;

        ThemeHolder(View row) {
            super(row);
            color = row.findViewById(R.id.row_theme_color);
            name = row.findViewById(R.id.row_theme_name);
        }
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(activity).inflate(R.layout.row_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ThemeHolder holder, int position) {
        NotificationThemesData theme = themes.get(position);
        holder.color.setBackgroundColor(theme.theme_color);
        holder.name.setText(theme.theme_name);
        // The mark compares against the stored position, not a field here, so it is the same after
        // the screen is reopened.
        holder.name.setChecked(position == StoredPreferencesValue.getSelectedThemePosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time rather than the bound position, which
                // can be out of date after the list changes.
                int tapped = holder.getAdapterPosition();
                StoredPreferencesValue.setSelectedThemePosition(tapped);
                StoredPreferencesValue.setSelectedThemeColor(themes.get(tapped).theme_color);
                view.startAnimation(activity.push_animation);
                // Rebinds every row, since both the old and the new marked row must change;
                // notifying only the tapped item would leave the old mark.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }
}
