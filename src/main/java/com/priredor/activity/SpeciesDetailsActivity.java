/*
 * Shows the full description of one species, found by the identifier passed in the launch intent.
 * onCreate loads the species from the local database helper, then loadViews binds every view and
 * its click handlers before loadData fills them, because loadData writes to fields that loadViews
 * sets. loadData puts the image names and captions into two lists at matching indices, so a pager
 * position picks both an image and its caption. refreshData counts the user's saved trees of this
 * species, and runs both at the end of loading and on every resume.
 */
package com.priredor.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.viewpagerindicator.CirclePageIndicator;
import com.priredor.R;
import com.priredor.adapter.SpeciesDetailsAdapter;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.CaptionedImage;
import com.priredor.gson.Species;
import com.priredor.gson.SpeciesDetail;
import com.priredor.utils.FirebaseUtil;
import com.priredor.view.WTViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SpeciesDetailsActivity extends PrireDorBaseActivity {


    /**
     * Intent extra key whose string value is the species identifier passed to the database lookup
     * in onCreate.
     */
    public static final String EXTRA_SPECIES_IDENTIFIER = "SpeciesIdentifier";
    private final String TAG = "SpeciesDetail";
    /**
     * Image names with their extension removed, in sorted key order; given to the pager adapter,
     * and index-aligned with mCaptionList.
     */
    private List<String> mImagesList;
    /**
     * Captions at the same indices as mCaptionList's images, so page position n shows caption n.
     */
    private List<String> mCaptionList;
    private WTViewPager mViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private SpeciesDetailsAdapter sViewPagerAdapter = null;
    private Species mSpecies;
    private TextView mCommonNameTitleTV;
    private TextView mScientificNameTitleTV;
    private TextView mCommonNameTV;
    private TextView mScientificNameTV;
    private TextView mFamilyTV;
    private TextView mUKProvenanceTV;
    private TextView mIntroTV;
    private TextView mInterestingFactTV;
    private TextView mLookLikeTV;
    private TextView mConfusedWithTV;
    private TextView mOverviewTV;
    private TextView mLeavesTV;
    private TextView mFlowersTV;
    private TextView mFruitsTV;
    private TextView mLookOutTV;
    private TextView mWinterByTV;
    private TextView mWhereToFindTV;
    private TextView mWhereToFindValueTV;
    private TextView mValueToWildlifeValueTV;
    private TextView mMythologyTV;
    private TextView mHowToUseTV;
    private TextView mHowToUseValueTV;
    private TextView mThreatsTV;
    private TextView mCaptionTV;
    private TextView mTreesCountTV;
    private LinearLayout mAddLL;
    private LinearLayout mNoOfItemsLL;

    /**
     * Both lists are created here and only appended to by loadData, which runs once per onCreate.
     */
    public SpeciesDetailsActivity() {
        mImagesList = new ArrayList<String>();
        mCaptionList = new ArrayList<>();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.species_details);
    }

    @Override
    public Boolean showToolbarTitle() {
        return true;
    }

    @Override
    public Boolean showHamburger() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.speciesdetails);
        Log.i(TAG, "OnCreate() called");

        Intent intent = getIntent();
        String speciesIdentifier = intent.getStringExtra(EXTRA_SPECIES_IDENTIFIER);

        // Every later method reads mSpecies, so this lookup must finish before loadViews and
        // loadData.
        mSpecies = PrireDorDatabaseHelper.getInstance(this).getSpeciesFromIdentifier(speciesIdentifier);

        loadViews();
        loadData();
    }

    private void loadViews() {
        mCaptionTV = findViewById(R.id.caption);
        mCommonNameTitleTV = findViewById(R.id.cntitle);
        mScientificNameTitleTV = findViewById(R.id.sntitle);
        mCommonNameTV = findViewById(R.id.common_name);
        mScientificNameTV = findViewById(R.id.scientific_name);
        mFamilyTV = findViewById(R.id.family);
        mUKProvenanceTV = findViewById(R.id.uk_prov);
        mIntroTV = findViewById(R.id.intro);
        mInterestingFactTV = findViewById(R.id.interesting_fact);
        mLookLikeTV = findViewById(R.id.look_like);
        mConfusedWithTV = findViewById(R.id.confused_with);
        mOverviewTV = findViewById(R.id.overview);
        mLeavesTV = findViewById(R.id.leaves);
        mFlowersTV = findViewById(R.id.flowers);
        mFruitsTV = findViewById(R.id.fruits);
        mLookOutTV = findViewById(R.id.look_out_for);
        mWinterByTV = findViewById(R.id.identified_winter_by);
        mWhereToFindTV = findViewById(R.id.where_to_find);
        mWhereToFindValueTV = findViewById(R.id.where_to_find_value);
        mValueToWildlifeValueTV = findViewById(R.id.value_to_wildlife_value);
        mMythologyTV = findViewById(R.id.mythologyValue);
        mHowToUseTV = findViewById(R.id.how_we_use);
        mHowToUseValueTV = findViewById(R.id.how_we_useValue);
        mThreatsTV = findViewById(R.id.threatsValue);
        mTreesCountTV = findViewById(R.id.treesCount);

        mViewPager = findViewById(R.id.pager);
        mCirclePageIndicator = findViewById(R.id.indicator);

        mAddLL = findViewById(R.id.addlinear);
        // Opens the add screen for this species, passing its identifier under
        // AddFavouriteActivity's extra key.
        mAddLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GATracking.setEventTag(SpeciesDetailsActivity.this, GATracking.ACTION, GATracking.EVENT_ADDED_SPOTTED_TREE);
                Intent i = new Intent(SpeciesDetailsActivity.this, AddFavouriteActivity.class);
                i.putExtra(AddFavouriteActivity.EXTRA_SPECIES, mSpecies.getIdentifier());
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        mNoOfItemsLL = findViewById(R.id.no_of_items);
        // Opens the saved-trees list filtered to this one species; the identifier is wrapped in a
        // one-element list because that screen's extra takes a list.
        mNoOfItemsLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GATracking.setEventTag(SpeciesDetailsActivity.this, GATracking.ACTION, GATracking.EVENT_VIEW_SAVED_TREES_INFO);
                Intent i = new Intent(SpeciesDetailsActivity.this, MySavedTreesActivity.class);
                ArrayList<String> speciesArrayList = new ArrayList<>();
                speciesArrayList.add(mSpecies.getIdentifier());
                i.putExtra(MySavedTreesActivity.EXTRA_SPECIES, speciesArrayList);
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


    }

    /**
     * Most detail fields are rendered through Html.fromHtml, and many are prefixed with a label
     * string plus a space.
     */
    private void loadData() {

        SpeciesDetail speciesDetail = mSpecies.getSpeciesDetails();

        HashMap<String, CaptionedImage> captionedImages = mSpecies.getSpeciesImages();

        // The image map is keyed by name, so the keys are copied and sorted to give the gallery a
        // stable order; map iteration order alone would not.
        List<String> imagesNameList = new ArrayList<String>(captionedImages.keySet());

        Collections.sort(imagesNameList);
        for (String imageName : imagesNameList) {
            CaptionedImage image = captionedImages.get(imageName);
            // Keeps only the text before the first dot, so "a.b.png" becomes "a".
            String name = image.getFilename().split("\\.")[0];
            mImagesList.add(name);
            mCaptionList.add(image.getCaption());
        }

        // The first sorted image's caption is shown before any swipe; this needs at least one
        // image, since get(0) on an empty list throws.
        mCaptionTV.setText(mCaptionList.get(0));
        mCommonNameTitleTV.setText(mSpecies.getCommon_Name());
        mScientificNameTitleTV.setText(Html.fromHtml(speciesDetail.getScientific_name()));

        mIntroTV.setText(Html.fromHtml(speciesDetail.getIntro()));

        mCommonNameTV.setText(Html.fromHtml(getResources().getString(R.string.common_name) + " " + speciesDetail.getCommon_name()));
        mScientificNameTV.setText(Html.fromHtml(getResources().getString(R.string.scientific_name) + " " + speciesDetail.getScientific_name()));
        mFamilyTV.setText(Html.fromHtml(getResources().getString(R.string.family) + " " + speciesDetail.getFamily()));
        mUKProvenanceTV.setText(Html.fromHtml(getResources().getString(R.string.uk_provenance) + " " + speciesDetail.getUk_provenance()));
        mInterestingFactTV.setText(Html.fromHtml(getResources().getString(R.string.interesting_fact) + " " + speciesDetail.getInteresting_fact()));
        // The look-like heading is a format string filled with the species' sentence-form name,
        // not HTML.
        mLookLikeTV.setText(String.format(getResources().getString(R.string.look_like), mSpecies.getCommon_name_sentence()));
        mConfusedWithTV.setText(Html.fromHtml(getResources().getString(R.string.confused_with) + " " + speciesDetail.getCould_be_confused_with()));
        mOverviewTV.setText(Html.fromHtml(getResources().getString(R.string.overview) + " " + speciesDetail.getOverview()));
        mLeavesTV.setText(Html.fromHtml(getResources().getString(R.string.leaves) + " " + speciesDetail.getLeaves()));
        String flowers = speciesDetail.getFlowers();
        // A null or empty flowers value hides that field instead of showing a label with no text.
        if (flowers==null||flowers.equals("")) {
            mFlowersTV.setVisibility(View.GONE);
        } else {
            mFlowersTV.setText(Html.fromHtml(getResources().getString(R.string.flowers) + " " + flowers));
        }
        mFruitsTV.setText(Html.fromHtml(getResources().getString(R.string.fruits) + " " + speciesDetail.getFruits()));
        mLookOutTV.setText(Html.fromHtml(getResources().getString(R.string.look_out_for) + " " + speciesDetail.getLook_out_for()));
        mWinterByTV.setText(Html.fromHtml(getResources().getString(R.string.identified_winter_by) + " " + speciesDetail.getIdentified_in_winter_by()));
        mWhereToFindTV.setText(String.format(getResources().getString(R.string.where_to_find), mSpecies.getCommon_name_sentence()));
        mWhereToFindValueTV.setText(Html.fromHtml(speciesDetail.getWhere_to_find()));
        String value = speciesDetail.getValue_to_wildlife();
        // Upper-cases only the first character, so "food for birds" becomes "Food for birds"; the
        // value is shown as plain text, not HTML.
        value = value.substring(0, 1).toUpperCase() + value.substring(1);
        mValueToWildlifeValueTV.setText(value);

        mMythologyTV.setText(Html.fromHtml(speciesDetail.getMythology_and_symbolism()));
        mHowToUseTV.setText(String.format(getResources().getString(R.string.how_we_use), mSpecies.getCommon_name_sentence()));
        mHowToUseValueTV.setText(Html.fromHtml(speciesDetail.getHow_we_use()));
        mThreatsTV.setText(Html.fromHtml(speciesDetail.getThreats()));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width in pixels, taken from the default display, is passed to the pager
        // adapter.
        int width = size.x;
        sViewPagerAdapter = new SpeciesDetailsAdapter(getApplicationContext(), mImagesList, width);
        mViewPager.setAdapter(sViewPagerAdapter);
        // The listener keeps the caption view in step with the page shown.
        mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        mCirclePageIndicator.setViewPager(mViewPager);
        mCirclePageIndicator.setSnap(true);
        mCirclePageIndicator.setFillColor(this.getResources().getColor(android.R.color.white));
        mCirclePageIndicator.setPageColor(this.getResources().getColor(R.color.transparent));
        mCirclePageIndicator.setStrokeWidth(0.0f);

        // Fills the saved-tree count as soon as the data is loaded.
        refreshData();
    }

    private void refreshData() {

        // Until Firebase is initialised and the user's trees have arrived the count is left as the
        // layout shows it.
        if (FirebaseUtil.getInstance().mInitialised && FirebaseUtil.getUserPrivateTrees() != null) {
            int i = 0;
            // Counts every tree whose speciesIdentifier matches this species, ignoring case; three
            // matching trees set the count to "3".
            for (DocumentSnapshot tree : FirebaseUtil.getUserPrivateTrees()) {
                String speciesIdentifier = tree.getString("speciesIdentifier");
                if (speciesIdentifier.equalsIgnoreCase(mSpecies.getIdentifier()))
                    i++;
            }

            mTreesCountTV.setText(String.valueOf(i));
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on each resume, so the count reflects trees added in the screens opened from
        // this one.
        refreshData();
        Log.d("TRACKING_CALLED", "SENDING TRACKING INFORMATION FOR SPECIES INFO PAGE DISPLAYED - 10");
        GATracking.setPageTag(SpeciesDetailsActivity.this, GATracking.SPECIES_DETAILS);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }


    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly while a page is being dragged, so this event is sent for each
            // callback, not once per swipe.
            GATracking.setEventTag(SpeciesDetailsActivity.this, GATracking.ACTION, GATracking.EVENT_GALLERY_SWIPE);
        }

        @Override
        public void onPageSelected(int position) {

            // The position indexes mCaptionList directly, which works because the adapter was
            // built from the index-aligned mImagesList.
            mCaptionTV.setText(mCaptionList.get(position));

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
