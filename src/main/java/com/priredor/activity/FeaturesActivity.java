/*
 * Shows one step of a guided tree identification: a feature's name, its description, and a
 * horizontal list of that feature's characters. The list only keeps characters that still fit at
 * least one species left over from the choices made on earlier screens. State comes from intent
 * extras or the restored bundle and lives in the fields below. refreshScreen builds the adapter,
 * and refreshButtonState runs at setup and on every adapter selection change to recount the
 * possible species and pick the next feature. The Next button starts a new instance of this same
 * activity with the merged selections, so each question is its own screen on the back stack.
 */
package com.priredor.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.adapter.CharactersAdapter;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.Category;
import com.priredor.gson.Characters;
import com.priredor.gson.Feature;
import com.priredor.gson.Species;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class is used to populate data in the Features structure
 */

public class FeaturesActivity extends PrireDorBaseActivity implements CharactersAdapter.CharactersAdapterInterface {
    /**
     * These keys are shared by the launching intent, read in onCreate, and the saved-state bundle,
     * read in onRestoreInstanceState, so both sources carry the same data.
     */
    public static final String EXTRA_FEATURES_TO_SHOW="extraFeaturesToShow";
    private static final String TAG = "FeaturesActivity";

    public static final String EXTRA_FEATURE_ID = "extraFeatureId";
    public static final String EXTRA_SELECTED_CHARACTERS = "extraSelectedCharacters";
    public static final String EXTRA_USED_CATEGORIES = "extraUsedCategories";
    public static final String EXTRA_SELECTED_CATEGORIES = "extraSelectedCategories";
    private TextView mFeatureNameTV;
    private TextView mFeatureDescriptionTV;
    private RecyclerView mFeatureList;
    private TextView mNextQuestionTV;
    private TextView mViewPossibilitiesTV;
    /**
     * These are the features not yet asked. The Next handler removes the chosen next feature from
     * a copy before passing it on, so the list shrinks by one on each screen.
     */
    private ArrayList<Feature> mFeaturesToShow;
    /**
     * Always loaded from the database by its id, never deserialised, so the saved state only
     * stores the id.
     */
    private Feature mFeatureToShow;
    /**
     * Set by refreshButtonState. It stays null until a next feature is found, and while it is null
     * Next is disabled, which is what lets nextClickListener dereference it.
     */
    private Feature mNextFeature = null;
    /**
     * Characters chosen on earlier screens. Selections on this screen are merged on top of them
     * for queries, but they are never written back here.
     */
    private ArrayList<Characters> mSelectedCharacters;
    /**
     * Category ids already asked. They are passed to getNextFeature, and the current feature's
     * category is added to a copy when moving on.
     */
    private ArrayList<String> mUsedCategories;
    /**
     * Categories picked before any feature was shown. They are only consulted while no character
     * at all is selected, and are passed unchanged to the next screen.
     */
    private ArrayList<Category> mSelectedCategories;
    /**
     * instance of the CharacterAdapter
     */
    private CharactersAdapter mAdapter;

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public Boolean showToolbarLogo() {
        return true;
    }

    @Override
    public Boolean showHamburger() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putSerializable(EXTRA_FEATURES_TO_SHOW, mFeaturesToShow);
        savedState.putSerializable(EXTRA_SELECTED_CHARACTERS, mSelectedCharacters);
        savedState.putSerializable(EXTRA_USED_CATEGORIES, mUsedCategories);
        // Only the id is stored. The restore step fetches the full Feature from the database
        // again, so the id must still exist there.
        savedState.putString(EXTRA_FEATURE_ID, mFeatureToShow.getId());

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PrireDorDatabaseHelper db = PrireDorDatabaseHelper.getInstance(this);
        mFeaturesToShow = (ArrayList<Feature>) savedInstanceState.getSerializable(EXTRA_FEATURES_TO_SHOW);
        mFeatureToShow = db.getFeature(savedInstanceState.getString(EXTRA_FEATURE_ID));

        // A missing key becomes an empty list, matching the default used in onCreate, so later
        // isEmpty and addAll calls always have a list to work on.
        if(savedInstanceState.containsKey(EXTRA_SELECTED_CHARACTERS)) {
            mSelectedCharacters = (ArrayList<Characters>) savedInstanceState.getSerializable(EXTRA_SELECTED_CHARACTERS);
        } else {
            mSelectedCharacters = new ArrayList<>();
        }

        if(savedInstanceState.containsKey(EXTRA_USED_CATEGORIES)) {
            mUsedCategories = (ArrayList<String>) savedInstanceState.getSerializable(EXTRA_USED_CATEGORIES);
        } else {
            mUsedCategories = new ArrayList<>();
        }

    }

    /**
     * All screen related code will be here
     */
    private void refreshScreen() {
        PrireDorDatabaseHelper db = PrireDorDatabaseHelper.getInstance(this);

        mFeatureNameTV.setText(mFeatureToShow.getName());

        mFeatureDescriptionTV.setText(mFeatureToShow.getDescription());

        ArrayList<Characters> filteredCharacters = new ArrayList<>();

        // The matrix is keyed by character identifier, and its lists are compared against species
        // ids. possibleSpecies holds the ids still consistent with the characters chosen earlier.
        HashMap<String, List<String>> treeCharacterMatrix = db.getTreeCharacterMatrix();
        ArrayList<String> possibleSpecies = db.getPossibleSpeciesIds(mSelectedCharacters);

        // A character is shown only if its species list shares at least one id with
        // possibleSpecies. Example: a character listing {a, b} against remaining {b, c} intersects
        // to {b}, so it is shown; if only {c} remained, it would be hidden. retainAll narrows the
        // list held in the returned map in place.
        for(Characters character : mFeatureToShow.getCharacters()) {
            List<String> characterPossibleSpecies = treeCharacterMatrix.get(character.getIdentifier());
            characterPossibleSpecies.retainAll(possibleSpecies);
            if(characterPossibleSpecies.size()>0) {
                filteredCharacters.add(character);
            }
        }

        GATracking.setPageTag(this, GATracking.CHARACTER_CARDS+mFeatureToShow.getName());

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width in pixels is handed to the adapter together with the filtered
        // characters and the multiselect flag.
        int width = size.x;
        /**
         * This is characterAdapter interface object which will be using in Characteradapter class
         */
        CharactersAdapter.CharactersAdapterInterface charactersAdapterInterface = this;

        /**
         * This is the initialisation of characterAdapter class
         */
        mAdapter = new CharactersAdapter(this, filteredCharacters, mFeatureToShow.isMultiselect(), charactersAdapterInterface, width);
        mFeatureList.setAdapter(mAdapter);
    // This must run after mAdapter is assigned, because refreshButtonState reads the adapter's
    // selection.
    refreshButtonState();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * This function creates a FeaturesActivity
         *
         * @param savedInstanceState
         *            Previously saved instance state
         */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features);
        // The event is sent every time a screen of this activity is created, including each Next
        // step.
        GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_VIEW_POSSIBILITIES);

        // Casting to layout
        mFeatureNameTV = findViewById(R.id.feature_name);
        mFeatureDescriptionTV = findViewById(R.id.feature_descrp);
        mFeatureList = findViewById(R.id.recycler_view);
        mNextQuestionTV = findViewById(R.id.nxt_ques);
        mViewPossibilitiesTV = findViewById(R.id.view_possibilities);

            PrireDorDatabaseHelper db = PrireDorDatabaseHelper.getInstance(this);

            Intent intent = getIntent();

            // Every field is filled before refreshScreen, which reads all of them. The current
            // feature is resolved from the database by the id carried in the intent.
            mFeaturesToShow = (ArrayList<Feature>) intent.getSerializableExtra(EXTRA_FEATURES_TO_SHOW);
            mFeatureToShow = db.getFeature(intent.getStringExtra(EXTRA_FEATURE_ID));

            // Optional extras fall back to empty lists. The first question screen may be started
            // without earlier selections.
            if (intent.hasExtra(EXTRA_SELECTED_CHARACTERS)) {
                mSelectedCharacters = (ArrayList<Characters>) intent.getSerializableExtra(EXTRA_SELECTED_CHARACTERS);
            } else {
                mSelectedCharacters = new ArrayList<>();
            }

            if (intent.hasExtra(EXTRA_USED_CATEGORIES)) {
                mUsedCategories = (ArrayList<String>) intent.getSerializableExtra(EXTRA_USED_CATEGORIES);
            } else {
                mUsedCategories = new ArrayList<>();
            }

            if (intent.hasExtra(EXTRA_SELECTED_CATEGORIES)) {
                mSelectedCategories = (ArrayList<Category>) intent.getSerializableExtra(EXTRA_SELECTED_CATEGORIES);
            } else {
                mSelectedCategories = new ArrayList<>();
            }




        // configuring recyclerview
        mFeatureList.setItemViewCacheSize(20);
        // Up to 20 off-screen card views are kept cached, and drawing cache is enabled at high
        // quality to keep sideways scrolling smooth.
        mFeatureList.setDrawingCacheEnabled(true);
        mFeatureList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The horizontal orientation makes the character cards scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mFeatureList.setLayoutManager(layoutManager);
        mNextQuestionTV.setOnClickListener(nextClickListener);
        mViewPossibilitiesTV.setOnClickListener(viewPossibilitiesClickListener);
        // Runs last, because it needs the views, the layout manager and all state fields already
        // in place.
        refreshScreen();
    }

    /**
     * This function is to make the next button visible or invisible depending upon th next feature chosen and the selection
     * of characters.
     * @param enabled , if possible, pass enabled as true.
     */
    public void enableNext(boolean enabled) {
        // Text, background and enabled state are switched together, so a disabled button also
        // reads as having no further question.
        if (enabled) {
            mNextQuestionTV.setEnabled(true);
            mNextQuestionTV.setText(getString(R.string.next_question)); // set the text on the next button
            mNextQuestionTV.setBackground(getResources().getDrawable(R.drawable.whiteroundedrectbtn));
           // Padding is reapplied after setBackground, because a new background drawable can
           // replace the view's padding with its own.
           mNextQuestionTV.setPadding(7, 7, 7, 7);
        } else {
            mNextQuestionTV.setEnabled(false);
            mNextQuestionTV.setText(getResources().getString(R.string.no_further_ques));
           mNextQuestionTV.setBackground(getResources().getDrawable(R.drawable.no_ques_background));
           mNextQuestionTV.setPadding(7, 7, 7, 7);
       }
    }

    /**
     * This function is to set the no of possibilities depending on the number of characters selected.
     * @param noOfPossibilities, the value to be set.
     */
    public void setNumberOfPossibilities(int noOfPossibilities) {
        // The count is inserted into a formatted string resource.
        mViewPossibilitiesTV.setText(getString(R.string.viewpossibilities,noOfPossibilities));
    }

    /**
     * The click listener for the viewPossibilities Button.
     */
    private View.OnClickListener viewPossibilitiesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Merges this screen's selections with the earlier ones, asks the database for the
            // matching species ids, and opens the A to Z list limited to those ids.
            ArrayList<Characters> allSelectedCharacters = mAdapter.getSelectedCharacters();
            allSelectedCharacters.addAll(mSelectedCharacters);
            PrireDorDatabaseHelper db = PrireDorDatabaseHelper.getInstance(FeaturesActivity.this);
            ArrayList<String> treeList = db.getPossibleSpeciesIds(allSelectedCharacters);
            Intent atozIntent = new Intent(FeaturesActivity.this, AtoZActivity.class); // Intent to create AtoZActivity
            atozIntent.putExtra(AtoZActivity.EXTRA_TREE_LIST, treeList);
            startActivity(atozIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };

    /**
     * The click listener for the Next button.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<Characters> allSelectedCharacters = mAdapter.getSelectedCharacters();
            allSelectedCharacters.addAll(mSelectedCharacters);
            // Works on a copy, so this screen's own used categories stay unchanged if the user
            // comes back to it.
            ArrayList<String> usedCategories = (ArrayList<String>) mUsedCategories.clone();
            Log.i(TAG, "Used categories:"+usedCategories);
            Log.i(TAG, "Feature to show:"+mFeatureToShow.getName());
            // The current category is added only when absent, so the list holds no duplicate ids.
            if(!usedCategories.contains(mFeatureToShow.getCategoryId()))
            usedCategories.add(mFeatureToShow.getCategoryId());

            Intent featureDetailsIntent = new Intent(FeaturesActivity.this, FeaturesActivity.class);
            featureDetailsIntent.putExtra(FeaturesActivity.EXTRA_SELECTED_CHARACTERS, allSelectedCharacters);

            // Works on a copy, so removing the next feature does not alter this screen's list. The
            // next screen will not offer that feature again.
            ArrayList<Feature> features = (ArrayList<Feature>)mFeaturesToShow.clone();
            features.remove(mNextFeature);
            // mNextFeature is non-null here, because the button is disabled whenever
            // refreshButtonState leaves it null.
            Log.i(TAG, "Next Feature to show:"+mNextFeature.getName());

            featureDetailsIntent.putExtra(FeaturesActivity.EXTRA_FEATURES_TO_SHOW, features);
            featureDetailsIntent.putExtra(FeaturesActivity.EXTRA_FEATURE_ID, mNextFeature.getId());
            featureDetailsIntent.putExtra(FeaturesActivity.EXTRA_USED_CATEGORIES, usedCategories);
            featureDetailsIntent.putExtra(FeaturesActivity.EXTRA_SELECTED_CATEGORIES, mSelectedCategories);
            FeaturesActivity.this.startActivity(featureDetailsIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };

    /**
     * Override onBackPresse to add the custom transition
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }

    @Override
    public void onSelectedChange() {
        // Called by the adapter whenever the user changes a selection, so the count and the Next
        // state follow each tap.
        refreshButtonState();
    }

    private void refreshButtonState() {
        ArrayList<Species> possibleSpecies = new ArrayList<>();
        ArrayList<Characters> allSelectedCharacters = new ArrayList<>();
        // With nothing selected here or earlier, the species are derived from the categories
        // chosen before.
        if(mAdapter.getSelectedCharacters().isEmpty() && mSelectedCharacters.isEmpty()) { // No characters selected: use the categories selected previously
            // Builds the union of the species matching any feature of each category. Example:
            // category one gives {a, b} and category two gives {b, c}, which yields {a, b, c}.
            for(Category category: mSelectedCategories) {
                LinkedHashMap<String, Feature> categoryFeatures = category.getFeatures();
                if(possibleSpecies.isEmpty())
                    possibleSpecies = PrireDorDatabaseHelper.getInstance(this).getSpeciesThatMatchAny(categoryFeatures);
                else {
                    // Removing the matches first and then adding them all back keeps any species
                    // equal to one already present from appearing twice, as judged by equals.
                    possibleSpecies.removeAll(PrireDorDatabaseHelper.getInstance(this).getSpeciesThatMatchAny(categoryFeatures));
                    possibleSpecies.addAll(PrireDorDatabaseHelper.getInstance(this).getSpeciesThatMatchAny(categoryFeatures));
                }
            }
        } else {
            // In this branch, the current screen's selections and the earlier ones together decide
            // the possible species.
            allSelectedCharacters = mAdapter.getSelectedCharacters();
            allSelectedCharacters.addAll(mSelectedCharacters);
            possibleSpecies = PrireDorDatabaseHelper.getInstance(this).getPossibleSpecies(allSelectedCharacters);
        }

        // A next feature is only looked up while features remain. Otherwise mNextFeature keeps
        // whatever it held before, which is null on a fresh screen.
        if(mFeaturesToShow.size() > 0)
            mNextFeature = PrireDorDatabaseHelper.getInstance(this).getNextFeature(mFeaturesToShow, allSelectedCharacters, mFeatureToShow.getCategoryId(), mUsedCategories);

        // Next needs both a next feature and at least two remaining species. Example: with one
        // possible species there is nothing left to tell apart, so the button shows the
        // no-further-question state.
        if (mNextFeature==null||possibleSpecies.size() <= 1) {
            enableNext(false);
        } else {
            enableNext(true);
        }
        setNumberOfPossibilities(possibleSpecies.size());
    }
}
