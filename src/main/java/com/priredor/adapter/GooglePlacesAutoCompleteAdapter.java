package com.priredor.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the text typed in the location picker, looked up with Android's Geocoder.
 * Each item is the first address line of a match, which the picker geocodes again when chosen.
 */
public class GooglePlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private List<String> mResultList = new ArrayList<>();

    public GooglePlacesAutoCompleteAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public String getItem(int index) {
        return mResultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's background thread, so the blocking lookup is allowed here.
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    List<String> places = new ArrayList<>();
                    try {
                        List<Address> addresses = new Geocoder(getContext()).getFromLocationName(constraint.toString(), 5);
                        if (addresses != null) {
                            for (Address address : addresses) {
                                if (address.getAddressLine(0) != null) {
                                    places.add(address.getAddressLine(0));
                                }
                            }
                        }
                    } catch (IOException ignored) {}
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mResultList = results.values != null ? (List<String>) results.values : new ArrayList<String>();
                notifyDataSetChanged();
            }
        };
    }
}
