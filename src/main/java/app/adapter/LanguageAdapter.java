/*
 * Lists the app's two language choices and marks the saved one with a check icon. Tapping a row
 * saves the language name and position in PreferenceStore, refreshes the check marks and restarts
 * MainActivity on a fresh task.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.MainActivity;
import com.torvovik.btsworld.utilities.PreferenceStore;

import app.model.NamedValue;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private ArrayList<NamedValue> languages = new ArrayList<>();
    private String selectedLanguage;
    private Context context;
    private PreferenceStore preferences;


    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView languageName;
        public AppCompatImageView checkedIcon;

        public LanguageViewHolder(View view) {
            super(view);

            languageName = view.findViewById(R.id.language);
            checkedIcon = view.findViewById(R.id.checked_status);
        }
    }

    public LanguageAdapter(Context context) {
        this.context = context;
        // The names are localized display strings, so the value later saved under the language key
        // depends on the current UI language. The row order, English then French, is what
        // language_pos indexes.
        languages.add(new NamedValue(context.getString(R.string.english), false));
        languages.add(new NamedValue(context.getString(R.string.french), false));
        preferences = new PreferenceStore(context);
        preferences.load();
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, int position) {
        NamedValue language = languages.get(holder.getAdapterPosition());
        holder.languageName.setText(language.getName());
        // The saved language_pos is compared with the row index, and only the row whose index
        // matches shows the check.
        if (preferences.getLanguagePosition() == position) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLanguage = languages.get(holder.getAdapterPosition()).getName();
                preferences.putString("language", languages.get(holder.getAdapterPosition()).getName());
                preferences.putInt("language_pos", holder.getAdapterPosition());
                // Rebinding every row moves the check to the tapped row before the restart.
                notifyDataSetChanged();
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TASK discards
                // the existing task's activities, so only the new MainActivity remains.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language, parent, false);

        return new LanguageAdapter.LanguageViewHolder(view);
    }
}
