package com.priredor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.gson.Species;

/**
 * Search-box suggestions: every species in the local database, filtered by ArrayAdapter's own
 * filter, which keeps species whose common name (Species.toString) or one of its words starts
 * with the typed text, ignoring case.
 */
public class TreeAutoCompleteAdapter extends ArrayAdapter<Species> {

    public TreeAutoCompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line,
                PrireDorDatabaseHelper.getInstance(context).getSpecies());
    }
}
