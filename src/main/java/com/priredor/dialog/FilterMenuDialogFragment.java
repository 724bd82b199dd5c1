/*
 * A dialog lets the user choose tree species and five general criteria keys ("mine", "all",
 * "ancient", "notable", "veteran"), then hands both to the host activity when Apply is pressed.
 * newInstance stores a vertical offset. onCreate reads it, and onCreateView uses it to place the
 * window below that offset. onCreateView also builds the species list from the database, marking
 * favourite counts and sorting it, and sets each checkbox from mGeneralFilter. Checkbox clicks
 * keep mGeneralFilter and filtersToRemove in step. Close puts back the keys unchecked since the
 * last Apply or Close, while Apply calls the listener.
 */
package com.priredor.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.adapter.FilterAdapter;
import com.priredor.adapter.FilterListOption;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.Species;
import com.priredor.utils.DeviceInfoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterMenuDialogFragment extends DialogFragment {

    private final String TAG = "FilterDialog";
    /**
     * Argument key for the y offset; newInstance writes it and onCreate reads it.
     */
    public static final String BEGIN_Y = "begin_y";
    private FilterMenuInterface mMenuViewListener;
    private CheckBox mySavedTreeCheckbox, allSavedTreesCheckbox, ancientTreesCheckbox,
        veteranTreesCheckbox, notableTreesCheckbox;
    private TextView mCloseTV, whatIsATITree;
    /**
     * The selected general criteria keys. Every add is guarded by contains, so each key appears at
     * most once. Apply passes this same list object to the listener, not a copy.
     */
    public ArrayList<String> mGeneralFilter = new ArrayList<>();
    private List<FilterListOption> mFilterLists;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RelativeLayout mShowSpecies;
    private ImageView mShowSpeciesIndicator;

    /**
     * Keys unchecked since the last Apply or Close. The Close handler adds them back to
     * mGeneralFilter, so unchecking a box only lasts if Apply is pressed.
     */
    public ArrayList<String> filtersToRemove = new ArrayList<>();
    /**
     * Never assigned in this class, so FilterAdapter receives null unless another class sets it
     * first.
     */
    public ArrayList<String> mDefaultOptions;

    private FilterAdapter mFilterAdapter;
    private ScrollView mFiltersScrollView;


    /**
     * Starts as the offset from the arguments, and onCreateView then shifts it before using it as
     * the window's y position.
     */
    private int mBeginY;

    /**
     * The offset goes into the arguments bundle rather than a field, so the framework keeps it if
     * it re-creates the fragment.
     */
    public static FilterMenuDialogFragment newInstance(int beginY){
        FilterMenuDialogFragment filterMenuDialogFragment = new FilterMenuDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BEGIN_Y, beginY);
        filterMenuDialogFragment.setArguments(bundle);
        return filterMenuDialogFragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Calling setChecked with a box's own state changes nothing. The branches below then
        // rebuild mGeneralFilter from what the five boxes show, so on resume the list matches the
        // screen. The boxes already exist here because onResume runs after onCreateView.
        mySavedTreeCheckbox.setChecked(mySavedTreeCheckbox.isChecked());
        if (mySavedTreeCheckbox.isChecked()){
            if (!mGeneralFilter.contains("mine")){
                mGeneralFilter.add("mine");
            }
        } else {
            if (mGeneralFilter.contains("mine")){
                mGeneralFilter.remove("mine");
            }
        }

        allSavedTreesCheckbox.setChecked(allSavedTreesCheckbox.isChecked());
        if (allSavedTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("all")){
                mGeneralFilter.add("all");
            }
        } else {
            if (mGeneralFilter.contains("all")){
                mGeneralFilter.remove("all");
            }
        }

        ancientTreesCheckbox.setChecked(ancientTreesCheckbox.isChecked());
        if (ancientTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("ancient")){
                mGeneralFilter.add("ancient");
            }
        } else {
            if (mGeneralFilter.contains("ancient")){
                mGeneralFilter.remove("ancient");
            }
        }

        notableTreesCheckbox.setChecked(notableTreesCheckbox.isChecked());
        if (notableTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("notable")){
                mGeneralFilter.add("notable");
            }
        } else {
            if (mGeneralFilter.contains("notable")){
                mGeneralFilter.remove("notable");
            }
        }

        veteranTreesCheckbox.setChecked(veteranTreesCheckbox.isChecked());
        if (veteranTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("veteran")){
                mGeneralFilter.add("veteran");
            }
        } else {
            if (mGeneralFilter.contains("veteran")){
                mGeneralFilter.remove("veteran");
            }
        }

    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments go through newInstance instead.
     */
    public FilterMenuDialogFragment(){
    }

    //implemented by the host activity to receive the chosen filters
    public interface FilterMenuInterface{

        /**
         * Receives the adapter's species selection and the general criteria keys.
         */
        void filter(ArrayList<String> filterBySpecies, ArrayList<String> filterByGeneralCriteria);

    }

    //keeps the activity as listener if it implements FilterMenuInterface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // If the activity does not implement the interface, no listener is kept and
        // mMenuViewListener stays null.
        if(activity instanceof FilterMenuInterface){
            mMenuViewListener = (FilterMenuInterface) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WT_Widget_Styled_Filter);
        Bundle bundle = getArguments();
        if ( bundle != null){
            // getInt gives 0 when the key is absent, so the offset defaults to the top of the
            // screen.
            mBeginY = bundle.getInt(BEGIN_Y);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.filterpop, container, false);

        whatIsATITree = view.findViewById(R.id.whatisATITree);
        View applyFooter = view.findViewById(R.id.applyfooter);
        // The Apply button is looked up inside the footer view rather than the whole layout.
        Button applyBtn = applyFooter.findViewById(R.id.apply);
        mCloseTV = view.findViewById(R.id.close);
        mShowSpecies = view.findViewById(R.id.showSpecies);
        mShowSpeciesIndicator = view.findViewById(R.id.arrow);
        mFiltersScrollView = view.findViewById(R.id.filters);
        mySavedTreeCheckbox = view.findViewById(R.id.myTreeCheckBox);
        // All five checkboxes send clicks to onCheckBoxClick, which tells them apart by view id.
        mySavedTreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick(v);
            }
        });
        allSavedTreesCheckbox = view.findViewById(R.id.allTreesCheckBox);
        allSavedTreesCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick(v);
            }
        });
        ancientTreesCheckbox = view.findViewById(R.id.ancientTreeCheckBox);
        ancientTreesCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick(v);
            }
        });
        notableTreesCheckbox = view.findViewById(R.id.notableTreeCheckBox);
        notableTreesCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick(v);
            }
        });
        veteranTreesCheckbox = view.findViewById(R.id.veteranTreeCheckBox);
        veteranTreesCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick(v);
            }
        });

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 25 dp to whole pixels. At density 2.0 this is 50; at 2.75 it is floor(68.75) =
        // 68.
        int pixels = (int) Math.floor((25 * scale));

        //plus additional margin when status bar is not hidden
        if (DeviceInfoHelper.getStatusBarHeight(getActivity()) != 0){
            mBeginY += pixels;
        }

        // The dialog already exists by the time onCreateView runs, so its window attributes can be
        // changed here.
        WindowManager wm = getDialog().getWindow().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.x = 0;
        // Subtracts 10 from the field itself and uses the result as y. Example: a beginY of 300
        // with a visible status bar at density 2.0 becomes 350, then 340. On a 1920 px tall screen
        // the height is then 1580, filling the space below, and the width is the full screen.
        params.y = mBeginY -= 10;
        params.height = height - mBeginY;
        params.width = width;

        getDialog().getWindow().setAttributes(params);

        mFilterLists = new ArrayList<>();

        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Replaces the empty list created just above. It reads the database using mContext, which
        // onAttach set earlier.
        mFilterLists = getFilterList();
        mFilterAdapter = new FilterAdapter(getContext(), mFilterLists, mDefaultOptions);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFilterAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Nested scrolling is off so the list scrolls together with the surrounding ScrollView
        // instead of on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        // Starts the filter panel at the top.
        mFiltersScrollView.smoothScrollTo(0, 0);

        mCloseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Filters To remove: " + filtersToRemove);
                // Close puts back every key unchecked since the last Apply or Close, empties the
                // pending list, re-syncs the boxes and dismisses without calling the listener.
                // Keys checked in this session stay in mGeneralFilter.
                if (filtersToRemove.size() > 0){
                    for (String filter : filtersToRemove){
                        if (!mGeneralFilter.contains(filter)){
                            mGeneralFilter.add(filter);
                        }
                    }
                }
                filtersToRemove.clear();
                setFiltersChecked();
                dismiss();
           }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the adapter's species choices and the current keys to the listener.
                // Clearing the pending list afterwards stops a later Close from restoring keys
                // that were just applied as removed.
                mMenuViewListener.filter(mFilterAdapter.getFilterList(), mGeneralFilter);
                filtersToRemove.clear();
                dismiss();
            }
        });

        Log.i(TAG, "General Filter: " + mGeneralFilter);
        // Each box is checked exactly when its key is in mGeneralFilter. Because of that, the add
        // and remove branches below find the list already agreeing and change nothing.
        mySavedTreeCheckbox.setChecked(mGeneralFilter.contains("mine"));
        if (mySavedTreeCheckbox.isChecked()){
            if (!mGeneralFilter.contains("mine")){
                mGeneralFilter.add("mine");
            }
        } else {
            if (mGeneralFilter.contains("mine")){
                mGeneralFilter.remove("mine");
            }
        }

        allSavedTreesCheckbox.setChecked(mGeneralFilter.contains("all"));
        if (allSavedTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("all")){
                mGeneralFilter.add("all");
            }
        } else {
            if (mGeneralFilter.contains("all")){
                mGeneralFilter.remove("all");
            }
        }

        ancientTreesCheckbox.setChecked(mGeneralFilter.contains("ancient"));
        if (ancientTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("ancient")){
                mGeneralFilter.add("ancient");
            }
        } else {
            if (mGeneralFilter.contains("ancient")){
                mGeneralFilter.remove("ancient");
            }
        }

        notableTreesCheckbox.setChecked(mGeneralFilter.contains("notable"));
        if (notableTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("notable")){
                mGeneralFilter.add("notable");
            }
        } else {
            if (mGeneralFilter.contains("notable")){
                mGeneralFilter.remove("notable");
            }
        }

        veteranTreesCheckbox.setChecked(mGeneralFilter.contains("veteran"));
        if (veteranTreesCheckbox.isChecked()){
            if (!mGeneralFilter.contains("veteran")){
                mGeneralFilter.add("veteran");
            }
        } else {
            if (mGeneralFilter.contains("veteran")){
                mGeneralFilter.remove("veteran");
            }
        }

        // Toggles the species list. The arrow turns to 90 degrees when the list is shown and 270
        // when it is hidden.
        mShowSpecies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mShowSpeciesIndicator.setRotation(90);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mShowSpeciesIndicator.setRotation(270);
                }
            }
        });

        whatIsATITree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AncientTreeInventoryDialogFragment ancientTreeInventoryDialogFragment = AncientTreeInventoryDialogFragment.newInstance();
                // Opens AncientTreeInventoryDialogFragment over this dialog with the tag "ancient
                // tree".
                ancientTreeInventoryDialogFragment.show(getActivity().getFragmentManager(), "ancient tree");
            }
        });

        return view;
    }

    @Override
    public void dismiss(){
        // Adds no behaviour beyond the inherited dismiss.
        super.dismiss();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * First adds one option per species with a favourite count of 0. It then replaces the option
     * of each species found among the favourites with one carrying its count, and finally sorts by
     * commonNameSorting.
     */
    private ArrayList<FilterListOption> getFilterList(){
        ArrayList<FilterListOption> filterListOptions = new ArrayList<>();
        PrireDorDatabaseHelper prireDorDatabaseHelper = PrireDorDatabaseHelper.getInstance(mContext);

        // get from database
        for (Species species : prireDorDatabaseHelper.getSpecies()){

            String speciesIdentifier = species.getIdentifier();

            filterListOptions.add(new FilterListOption(species.getCommon_Name(), species.getScientific_name(), 0, speciesIdentifier, species.getCommon_name_sorting()));
        }

        ArrayList<FavouriteTree> results = prireDorDatabaseHelper.getFavouriteTrees();

        // With no favourites, every species keeps a count of 0.
        if (results.size() > 0) { //check you even have favourites

            ArrayList<String> speciesEncountered = new ArrayList<>();

            for (FavouriteTree favouriteTree : results) {

                String speciesIdentifier = favouriteTree.getSpeciesIdentifier();

                // speciesEncountered makes sure each species is looked up once. For favourites of
                // species A, A and B, only two count queries run.
                if (!speciesEncountered.contains(speciesIdentifier)) { // if new species has been found

                    speciesEncountered.add(speciesIdentifier);

                    int numberOfFavourites = prireDorDatabaseHelper.getNumberOfFavourites(speciesIdentifier); // get number of user's species favourites

                    Species species = prireDorDatabaseHelper.getSpeciesFromIdentifier(favouriteTree.getSpeciesIdentifier()); // get species details for favourite

                    // Assumes the favourite's species is one of the options built above from the
                    // same database. An index of -1 would make set throw
                    // IndexOutOfBoundsException.
                    int position = getIndexOfFilterListOptionBySpeciesIdentifier(species.getIdentifier(), filterListOptions); // find position of species in list

                    filterListOptions.set(position, new FilterListOption(species.getCommon_Name(), species.getScientific_name(), numberOfFavourites, speciesIdentifier, species.getCommon_name_sorting())); // add favourite number on species

                }

            }

        }

        Collections.sort(filterListOptions, new Comparator<FilterListOption>() {

                    @Override
                    public int compare(FilterListOption filterListOption1, FilterListOption filterListOption2) {
                        String common1 = filterListOption1.commonNameSorting;
                        String common2 = filterListOption2.commonNameSorting;
                        // String.compareTo orders by character code, so uppercase comes before
                        // lowercase. For example, "Oak" sorts before "ash".
                        return common1.compareTo(common2);
                    }

        });

        return filterListOptions;
    }

    /**
     * Linear search that skips null entries and returns the first index whose identifier is equal,
     * or -1 when there is none.
     */
    private int getIndexOfFilterListOptionBySpeciesIdentifier(String identifier, ArrayList<FilterListOption> filterListOptions){
        int index = -1;
        for (int i=0; i<filterListOptions.size(); i++) {
            FilterListOption filterListOption = filterListOptions.get(i);
            if (filterListOption != null && filterListOption.getIdentifier().equals(identifier)){
                return i;
            }
        }
        return index;
    }

    public void onCheckBoxClick(View view){
        // By the time the click listener fires, the CheckBox has already toggled, so isChecked is
        // the new state. Checking a box adds its key and drops it from the pending restores.
        // Unchecking removes the key and records it, so Close can put it back.
        boolean isChecked = ((CheckBox)view).isChecked();
        switch (view.getId()){
            case R.id.myTreeCheckBox:
                if (isChecked){
                    if (!mGeneralFilter.contains("mine")){
                        mGeneralFilter.add("mine");
                        // This only runs when the key was missing, so a key that was already
                        // present leaves the pending list unchanged.
                        filtersToRemove.remove("mine");
                    }
                } else {
                    if (mGeneralFilter.contains("mine")){
                        mGeneralFilter.remove("mine");
                        filtersToRemove.add("mine");
                    }
                }
                break;
            case R.id.allTreesCheckBox:
                if (isChecked){
                    if (!mGeneralFilter.contains("all")){
                        mGeneralFilter.add("all");
                        filtersToRemove.remove("all");
                    }
                } else {
                    if (mGeneralFilter.contains("all")){
                        mGeneralFilter.remove("all");
                        filtersToRemove.add("all");
                    }
                }
                break;
            case R.id.ancientTreeCheckBox:
                if (isChecked){
                    if (!mGeneralFilter.contains("ancient")){
                        mGeneralFilter.add("ancient");
                        filtersToRemove.remove("ancient");
                    }
                } else {
                    if (mGeneralFilter.contains("ancient")){
                        mGeneralFilter.remove("ancient");
                        filtersToRemove.add("ancient");
                    }
                }
                break;
            case R.id.notableTreeCheckBox:
                if (isChecked){
                    if (!mGeneralFilter.contains("notable")){
                        mGeneralFilter.add("notable");
                        filtersToRemove.remove("notable");
                    }
                } else {
                    if (mGeneralFilter.contains("notable")){
                        mGeneralFilter.remove("notable");
                        filtersToRemove.add("notable");
                    }
                }
                break;
            case R.id.veteranTreeCheckBox:
                if (isChecked){
                    if (!mGeneralFilter.contains("veteran")){
                        mGeneralFilter.add("veteran");
                        filtersToRemove.remove("veteran");
                    }
                } else {
                    if (mGeneralFilter.contains("veteran")){
                        mGeneralFilter.remove("veteran");
                        filtersToRemove.add("veteran");
                    }
                }
                break;
            // Views other than the five checkboxes are ignored.
            default:
                break;
        }
        Log.i(TAG, "General Filter: " + mGeneralFilter);

    }

    public void clearGeneralFilters(){
        // The checkboxes are assigned in onCreateView, so this method needs the view to exist
        // before it is called.
        mySavedTreeCheckbox.setChecked(false);
        allSavedTreesCheckbox.setChecked(false);
        ancientTreesCheckbox.setChecked(false);
        veteranTreesCheckbox.setChecked(false);
        notableTreesCheckbox.setChecked(false);

        // setChecked above fires no click listener, so the list and the pending restores are
        // updated here by hand. A Close after clearing re-adds the keys that were active.
        if (mGeneralFilter.contains("mine") && !filtersToRemove.contains("mine")){
            filtersToRemove.add("mine");
        }
        if (mGeneralFilter.contains("all") && !filtersToRemove.contains("all")){
            filtersToRemove.add("all");
        }
        if (mGeneralFilter.contains("ancient") && !filtersToRemove.contains("ancient")){
            filtersToRemove.add("ancient");
        }
        if (mGeneralFilter.contains("notable") && !filtersToRemove.contains("notable")){
            filtersToRemove.add("notable");
        }
        if (mGeneralFilter.contains("veteran") && !filtersToRemove.contains("veteran")){
            filtersToRemove.add("veteran");
        }
        // The list is cleared only after the checks above, because those checks read it to decide
        // which keys to record.
        mGeneralFilter.clear();
    }

    public void setFiltersChecked(){

        // All five boxes are bound together in onCreateView. After that, each box is checked
        // exactly when its key is in mGeneralFilter. The Close handler calls this method after
        // restoring keys.
        if (mySavedTreeCheckbox != null || allSavedTreesCheckbox != null || ancientTreesCheckbox != null || veteranTreesCheckbox != null || notableTreesCheckbox != null){

            if (!mGeneralFilter.contains("mine")){
                mySavedTreeCheckbox.setChecked(false);
            } else {
                mySavedTreeCheckbox.setChecked(true);
            }
            
            if (!mGeneralFilter.contains("all")){
                allSavedTreesCheckbox.setChecked(false);
            } else {
                allSavedTreesCheckbox.setChecked(true);
            }
            
            if (!mGeneralFilter.contains("ancient")){
                ancientTreesCheckbox.setChecked(false);
            } else {
                ancientTreesCheckbox.setChecked(true);
            }
            
            if (!mGeneralFilter.contains("notable")){
                notableTreesCheckbox.setChecked(false);
            } else {
                notableTreesCheckbox.setChecked(true);
            }
            
            if (!mGeneralFilter.contains("veteran")){
                veteranTreesCheckbox.setChecked(false);
            } else {
                veteranTreesCheckbox.setChecked(true);
            }
        }

    }
    
}
