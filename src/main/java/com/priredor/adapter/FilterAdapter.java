/*
 * Shows tree-species filters headed by a "Select all" row and tracks which ones are picked. Rows
 * are offset by one: row 0 is Select all and option i sits at row i + 1. mSelectedPositions is
 * keyed by row, so every lookup into mFilterListOptions shifts by one. Clicks change the selection
 * and redraw all rows, and binding reads it back to draw each row's highlight. Each row also
 * counts the user's private trees, loaded from FirebaseUtil once it is ready. getFilterList
 * returns the picked species identifiers.
 */
package com.priredor.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.priredor.R;
import com.priredor.utils.FirebaseUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private static final String TAG = "FilterAdapter";

    private List<FilterListOption> mFilterListOptions;
    /**
     * Entry 0 is the Select all row; absent rows read as false.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private Context mContext;
    /**
     * Sum of savedTreesCount over all options, shown on the empty-list row.
     */
    private int mTotalFavourites;
    /**
     * Null until loaded; once set, every later bind reuses it.
     */
    private List<DocumentSnapshot> userPrivateTrees;

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Starts at -1; binding sets it to the row number, which the click handler reads.
         */
        private int position = -1;
        private TextView commonName;
        private TextView scientificName;
        private TextView savedTreesCount;
        private ImageView greenRect;
        private ImageView eyeImg;
        private RelativeLayout filterItem;

        public FilterViewHolder(View view) {
            super(view);

            commonName = view.findViewById(R.id.common_name);
            scientificName = view.findViewById(R.id.scientific_name);
            savedTreesCount = view.findViewById(R.id.tree_count);
            greenRect = view.findViewById(R.id.greenrect);
            eyeImg = view.findViewById(R.id.eye_img);
            filterItem = view.findViewById(R.id.filter_item);

            /* Saved trees count stays hidden until the item is bound */
            savedTreesCount.setVisibility(View.INVISIBLE);

            /* Adding an onClick Listener to each item */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /* 0 - Represents Select All option */
                    if (position == 0) {

                        // Select all toggles. If it is already on, everything is cleared;
                        // otherwise rows 0 through size are set, so 3 options mark rows 0, 1, 2
                        // and 3.
                        if (mSelectedPositions.get(0)) {
                            mSelectedPositions.clear();
                        } else {
                            for (int count = 0; count < mFilterListOptions.size() + 1; count++) {
                                mSelectedPositions.put(count, true);
                            }
                        }

                    } else {
                        /* If one item is clicked we make sure to unselect "Select All" option */
                        if (mSelectedPositions.get(0)) {
                            mSelectedPositions.put(0, false);
                        }

                        /* Toggle current selected position */
                        if (!mSelectedPositions.get(position)) {
                            mSelectedPositions.put(position, true);

                            /* If all are now selected we automatically select "Select All" filterlist option */
                            if (allSelected()) {
                                mSelectedPositions.put(0, true);
                            }
                        } else {
                            mSelectedPositions.put(position, false);
                        }
                    }
                    // Redraws every row, since one click can change Select all and any option.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Restores the previously selected filters and totals the saved trees
     * of all filter options
     **/
    public FilterAdapter(Context context, List<FilterListOption> filterList, ArrayList<String> selectedFilterList) {
        mContext = context;
        mFilterListOptions = filterList;

        mTotalFavourites = 0;

        /* If there are previously selected filters */
        if (selectedFilterList.size() != 0) {

            /* Selected filter values with counts */
            for (int i = 0; i < mFilterListOptions.size(); i++) {
                mTotalFavourites += mFilterListOptions.get(i).savedTreesCount;

                /* Set previously selected tree types to selected state */
                if (selectedFilterList.contains(mFilterListOptions.get(i).identifier)) {
                    // Option i maps to row i + 1.
                    mSelectedPositions.put(i + 1, true);
                }
            }

            // If the restored picks cover every option, Select all starts highlighted.
            if (allSelected())
                mSelectedPositions.put(0, true);

        } else {
            /* counts */
            for (int i = 0; i < mFilterListOptions.size(); i++) {
                mTotalFavourites += mFilterListOptions.get(i).savedTreesCount;
            }
        }
    }

    /* Generates a list of identifiers of the selected tree types */
    public ArrayList<String> getFilterList() {
        ArrayList<String> filterList = new ArrayList<>();

        for (int i = 0; i < mFilterListOptions.size(); i++) {
            // Row i + 1 holds option i; the result follows option order and is empty when nothing
            // is picked.
            if (mSelectedPositions.get(i+1)) {
                filterList.add(mFilterListOptions.get(i).identifier);
            }
        }
        return filterList;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    // Shown when there are no filter options
    private void bindNoOptionsView(FilterViewHolder holder) {
        holder.commonName.setText(mContext.getString(R.string.no_saved_trees));
        holder.scientificName.setText("");
        holder.savedTreesCount.setText("" + mTotalFavourites);
        // Clicks on this row run the Select all branch.
        holder.position = 0;

        holder.eyeImg.setImageResource(R.drawable.grayeye);

        /* Hide green rectangle icon */
        holder.greenRect.setVisibility(View.INVISIBLE);
        holder.filterItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    // "Select all" row
    private void bindSelectAllView(FilterViewHolder holder) {
        holder.commonName.setText(mContext.getString(R.string.select_all));
        holder.scientificName.setText("");

        // userPrivateTrees is loaded once: here if Firestore is ready, else after sign-in. In each
        // case the count is the size of the whole list, with a green full-opacity eye when it is
        // positive and a gray half-faded one at zero.
        if (userPrivateTrees != null) {
            if (userPrivateTrees.size() > 0) {
                holder.eyeImg.setImageResource(R.drawable.greeneye);
                holder.eyeImg.setAlpha(1f);
                holder.savedTreesCount.setAlpha(1f);
            } else {
                holder.eyeImg.setImageResource(R.drawable.grayeye);
                holder.eyeImg.setAlpha(0.5f);
                holder.savedTreesCount.setAlpha(0.5f);
            }

            holder.savedTreesCount.setText(String.valueOf(userPrivateTrees.size()));
        } else {
            if (FirebaseUtil.getInstance().mInitialised) {
                userPrivateTrees = FirebaseUtil.getUserPrivateTrees();
                if (userPrivateTrees.size() > 0) {
                    holder.eyeImg.setImageResource(R.drawable.greeneye);
                    holder.eyeImg.setAlpha(1f);
                    holder.savedTreesCount.setAlpha(1f);
                } else {
                    holder.eyeImg.setImageResource(R.drawable.grayeye);
                    holder.eyeImg.setAlpha(0.5f);
                    holder.savedTreesCount.setAlpha(0.5f);
                }

                holder.savedTreesCount.setText(String.valueOf(userPrivateTrees.size()));
            } else {
                // Before Firestore is ready, the count waits for sign-in, then updates the holder
                // captured here and redraws every row.
                FirebaseUtil.getInstance().setFirestoreInitialisedListener(new FirebaseUtil.FirestoreInitialisedListener() {
                    @Override
                    public void onInitialised(boolean success) {
                        // This callback only logs; the trees are read in onSignedIn.
                        if (success) {
                            Log.i(TAG, "OnInitialised SUCCESS!");
                            Log.i(TAG, "Retrieving user trees");
                        }
                    }

                    @Override
                    public void onSignedIn() {
                        userPrivateTrees = FirebaseUtil.getUserPrivateTrees();

                        if (userPrivateTrees.size() > 0) {
                            holder.eyeImg.setImageResource(R.drawable.greeneye);
                            holder.eyeImg.setAlpha(1f);
                            holder.savedTreesCount.setAlpha(1f);
                        } else {
                            holder.eyeImg.setImageResource(R.drawable.grayeye);
                            holder.eyeImg.setAlpha(0.5f);
                            holder.savedTreesCount.setAlpha(0.5f);
                        }

                        holder.savedTreesCount.setText(String.valueOf(userPrivateTrees.size()));
                        // The option rows count the trees now known.
                        notifyDataSetChanged();
                    }
                });
            }
        }


        /* Saved trees count is shown */
        holder.savedTreesCount.setVisibility(View.VISIBLE);

        /* Specifying position as 0 */
        holder.position = 0;

        /* Selects state and changes background */
        if (mSelectedPositions.get(0)) {
            holder.greenRect.setVisibility(View.VISIBLE);
            holder.filterItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_white));
        } else {
            holder.greenRect.setVisibility(View.INVISIBLE);
            holder.filterItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    // Row for a single filter option
    private void bindFilterOption(FilterViewHolder holder, int position) {
        // The row number maps back to option index position - 1.
        FilterListOption filterItem = mFilterListOptions.get(position - 1);
        boolean selected = mSelectedPositions.get(position);

        // Counts the user's trees whose speciesIdentifier equals this option's identifier, so two
        // matching documents show 2. Before the trees are loaded the count is 0.
        int savedTrees = 0;
        if (userPrivateTrees != null) {
            for (DocumentSnapshot tree : userPrivateTrees) {
                if (tree.getString("speciesIdentifier").equals(filterItem.getIdentifier())) {
                    savedTrees++;
                }
            }
        }

        /* Show text */
        holder.commonName.setText(filterItem.commonName);
        // fromHtml renders any HTML tags in the name as styled text.
        holder.scientificName.setText(Html.fromHtml(filterItem.scientificName));
        // The count stays visible even at 0, only faded and paired with a gray eye.
        if (savedTrees > 0) {
            holder.savedTreesCount.setVisibility(View.VISIBLE);
            holder.savedTreesCount.setText(String.valueOf(savedTrees));
            holder.savedTreesCount.setAlpha(1f);
            holder.eyeImg.setImageResource(R.drawable.greeneye);
            holder.eyeImg.setAlpha(1f);
        } else {
            holder.savedTreesCount.setVisibility(View.VISIBLE);
            holder.savedTreesCount.setText(String.valueOf(savedTrees));
            holder.savedTreesCount.setAlpha(0.5f);
            holder.eyeImg.setImageResource(R.drawable.grayeye);
            holder.eyeImg.setAlpha(0.5f);
        }

        /* Specifying position for clicks */
        holder.position = position;

        /* Selects state and changes background */
        if (selected){
            holder.greenRect.setVisibility(View.VISIBLE);
            holder.filterItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_white));
        } else {
            // Unselected options hide the green rectangle with GONE, while the Select all row uses
            // INVISIBLE.
            holder.filterItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.greenRect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        /* No filter options: show the empty view */
        if (mFilterListOptions.size() == 0) {

            bindNoOptionsView(holder);

        } else if (position == 0) {

            bindSelectAllView(holder);

        } else {

            bindFilterOption(holder,position);

        }
    }

    /* Gives status of whether "all" are selected at any given point of time */
    private boolean allSelected() {
        // Ignores row 0 and checks rows 1 through size; with no options it returns true.
        for (int i = 0; i < mFilterListOptions.size(); i++) {
            if (!mSelectedPositions.get(i + 1)) {
                return false;
            }
        }
        return true;
    }

    /* Clears every filter selection */
    public void clearAllSelections() {
        // Also clears Select all, since it is entry 0.
        mSelectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for Select all, so an empty option list still yields one row for the empty
        // message.
        return mFilterListOptions.size() + 1;
    }
}
