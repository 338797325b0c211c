/*
 * Fills a list of attributes, one row per entry, showing each attribute's name. The rows are
 * coloured to match the app's theme. A custom theme takes its colours from preferences through
 * ApplicationUtility. Otherwise the row uses the platform's light or dark background and
 * secondary-text colours.
 */
package com.solsazo.chorechecklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;

import java.util.List;

public class AttributeAdapter extends ArrayAdapter<Attribute> {
    Context context;
    int resource;
    private ApplicationUtility applicationUtility;

    public AttributeAdapter(Context context, int resource, List<Attribute> attributes) {
        super(context, resource, attributes);
        this.context = context;
        this.resource = resource;
        // A single helper is kept for the adapter's lifetime, so getView can check the theme for
        // every row without creating new objects.
        applicationUtility = new ApplicationUtility(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attribute attribute = getItem(position);
        LinearLayout rowView;
        // New rows inflate the layout into a fresh LinearLayout wrapper, with attachToRoot set to
        // true. Recycled rows are cast back to LinearLayout, which is safe only because this
        // adapter creates every row it is later handed.
        if (convertView == null) {
            rowView = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, rowView, true);
        } else {
            rowView = (LinearLayout) (convertView);
        }

        TextView attributeTextView = rowView.findViewById(R.id.attributeTextView);
        // The recycled row keeps its old colours until the theme branches below set them again, so
        // each branch must set both the background and the text colour.
        attributeTextView.setText(attribute.getName());

        // Custom colours are read from preferences, and the given colour resources are the
        // fallbacks. The early return skips the light and dark defaults.
        if(applicationUtility.isCustomTheme()){
            rowView.setBackgroundColor(applicationUtility.getColor(PreferencesActivity.REGULAR_COLOR,R.color.group_background));
            attributeTextView.setTextColor(applicationUtility.getColor(PreferencesActivity.TEXT_COLOR,R.color.normal_text));
            return rowView;
        }

        if(applicationUtility.isLightTheme()){
            rowView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
            attributeTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
        }
        else {
            rowView.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
            attributeTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
        }

        return rowView;
    }
}
