/*
 * Shows tree species as a two-column grid of cards, plus a search box and a count of the user's
 * saved trees. The grid holds either the full list or only the species whose identifiers were
 * passed in. Card data comes from the local database helper. The identifier filter survives
 * recreation and is reused in onResume to reload the cards. The saved-tree count comes from
 * Firestore through FirebaseUtil; it is refreshed on create and resume, and again when the
 * listener reports a sign-in. Thumbnails share an in-memory bitmap cache sized in kilobytes.
 */
package com.priredor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.priredor.R;
import com.priredor.adapter.TreeAutoCompleteAdapter;
import com.priredor.adapter.TreeCard;
import com.priredor.adapter.TreeCardAdapter;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.dialog.WTMenuViewListener;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.Species;
import com.priredor.utils.FirebaseUtil;

import java.util.ArrayList;
import java.util.List;

public class AtoZActivity extends PrireDorBaseActivity implements WTMenuViewListener, AdapterView.OnItemClickListener, FirebaseUtil.FirestoreInitialisedListener {

    /**
     * Key used both as the intent extra and as the saved-state entry holding the ArrayList of
     * species identifiers; when present, the grid is limited to those species.
     */
    public final static String EXTRA_TREE_LIST = "extraTreeList";
    private final String TAG = "AToZActivity";
    private TreeCardAdapter mTreeCardAdapter;
    private RecyclerView mRecyclerView;
    private TextView mMySavedTreesTV;
    /**
     * Handed to the card adapter; its limit and each entry's size are both measured in kilobytes,
     * not item counts.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private AutoCompleteTextView mAutoCompleteTV;
    private ObbMountReceiver mReceiver = new ObbMountReceiver();
    /**
     * Null means the full list is shown; it is set from the intent or from restored state.
     */
    private ArrayList<String> mSpeciesToShowIdentifier = null;
    private FirebaseUtil firebaseUtil;
    private View mMySavedTreesV;

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.atoz);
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
    public Boolean showSearchToolbar() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_to_z);
        firebaseUtil = FirebaseUtil.getInstance();

        Log.i("AtoZ", "HockeyAppBuild");

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use half of the available memory for this memory cache.
        final int cacheSize = maxMemory / 2;
        // Example: with a 256 MB heap, maxMemory is 262144 KB and the cache takes 131072 KB. A 500
        // by 500 ARGB_8888 bitmap uses 1,000,000 bytes and counts as 976 KB, so about 134 such
        // images fit before the least recently used are evicted.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        mRecyclerView = findViewById(R.id.recycler_view);

        mMySavedTreesV = findViewById(R.id.mysavedtrees);
        mMySavedTreesTV = findViewById(R.id.tree_count);
        List<TreeCard> treeCardList = null;
        TextView identifiedByPossibilityTV = findViewById(R.id.no_of_possibilities);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Half the screen width, matching one column of the two-column grid; for example, 1080 px
        // gives 540 px images.
        int imageWidth = width / 2;

        Intent intent = getIntent();
        // The presence of this extra selects the filtered mode and the search-results page tag
        // instead of the full list.
        if (intent.hasExtra(EXTRA_TREE_LIST)) {
            GATracking.setPageTag(this, GATracking.SEARCH_RESULTS);
            // this intent came from the identify by feature page
            mSpeciesToShowIdentifier = intent.getStringArrayListExtra(EXTRA_TREE_LIST);
            treeCardList = PrireDorDatabaseHelper.getInstance(this).getDisplayableTreeData(mSpeciesToShowIdentifier);
            mTreeCardAdapter = new TreeCardAdapter(this, treeCardList, mMemoryCache, imageWidth);

            identifiedByPossibilityTV.setVisibility(View.VISIBLE);
            int possibilitiesCount = mSpeciesToShowIdentifier.size();
            // The count serves both as the plural selector and as the format argument, so 1 and 3
            // identifiers pick different plural forms and the number is inserted into the text.
            identifiedByPossibilityTV.setText(getResources().getQuantityString(R.plurals.possibilities, possibilitiesCount, possibilitiesCount));
        } else {
            // this is normal list
            treeCardList = PrireDorDatabaseHelper.getInstance(this).getDisplayableTreeData();
            mTreeCardAdapter = new TreeCardAdapter(this, treeCardList, mMemoryCache, imageWidth);
            identifiedByPossibilityTV.setVisibility(View.GONE);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // 10 is in raw pixels, not dp, so the gap looks narrower on denser screens.
        mRecyclerView.addItemDecoration(new RightMarginDecoration(10));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // Sizing the view cache to the card count keeps every bound card view cached. Scrolling
        // back then reuses those views without rebinding, at the cost of holding all of them in
        // memory.
        mRecyclerView.setItemViewCacheSize(treeCardList.size());
        mRecyclerView.setAdapter(mTreeCardAdapter);


        // Opens MySavedTreesActivity with VIEW_MY_TREES set to true.
        mMySavedTreesV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mySavedTreesIntent = new Intent(com.priredor.activity.AtoZActivity.this, MySavedTreesActivity.class);
                mySavedTreesIntent.putExtra(MySavedTreesActivity.VIEW_MY_TREES, true);
                startActivity(mySavedTreesIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        for (TreeCard tree : treeCardList) {
            tree.getSavedTreesCount();
        }
        // Sets the saved-tree count now if Firestore is already initialised; otherwise the label
        // waits for onSignedIn.
        refreshData();


        // Retrieve a TextView.
        mAutoCompleteTV = findViewById(R.id.autoCompleteTextView);
        // Create a new adapter.
        TreeAutoCompleteAdapter adapter = new TreeAutoCompleteAdapter(this);
        // Set the adapter to the auto complete TextView.
        mAutoCompleteTV.setAdapter(adapter);
        // Set the onItemClickListener.
        mAutoCompleteTV.setOnItemClickListener(this);
        // A threshold of 1 will start filtering the data after 1 char.
        mAutoCompleteTV.setThreshold(1);
        // Makes the suggestion dropdown span the full display width, independent of the text
        // field's own width.
        mAutoCompleteTV.setDropDownWidth(getResources().
                getDisplayMetrics().widthPixels);

        // Tapping the field again reopens the suggestions for its current text. An empty field
        // keeps the dropdown closed, because filtering needs at least one character.
        mAutoCompleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String species = mAutoCompleteTV.getText().toString();
                if (!species.isEmpty())
                    mAutoCompleteTV.showDropDown();
            }
        });
    }

    /**
     * Reads the private tree list only after FirebaseUtil reports it is initialised, and shows a
     * null list as 0. Before initialisation the label keeps its previous text.
     */
    private void refreshData() {
        if (FirebaseUtil.getInstance().mInitialised) {
            List<DocumentSnapshot> trees = FirebaseUtil.getUserPrivateTrees();
            if (trees != null) {
                mMySavedTreesTV.setText(String.valueOf(trees.size()));
            } else {
                mMySavedTreesTV.setText("0");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the filtered mode is saved, so a recreated full-list screen stays unfiltered.
        if (mSpeciesToShowIdentifier != null)
            savedInstanceState.putStringArrayList(EXTRA_TREE_LIST, mSpeciesToShowIdentifier);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart and before onResume, so the restored filter is already
        // in place when onResume reloads the cards.
        if (savedInstanceState.containsKey(EXTRA_TREE_LIST)) {
            mSpeciesToShowIdentifier = savedInstanceState.getStringArrayList(EXTRA_TREE_LIST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so sign-in callbacks can update the count while the screen is
        // visible; onStop removes it again.
        firebaseUtil.setFirestoreInitialisedListener(this);
        List<TreeCard> treeCardList = null;
        // The cards are reloaded on each resume, so changes made on other screens appear when the
        // user returns.
        if (mSpeciesToShowIdentifier != null) {
            treeCardList = PrireDorDatabaseHelper.getInstance(this).getDisplayableTreeData(mSpeciesToShowIdentifier);
        } else {
            treeCardList = PrireDorDatabaseHelper.getInstance(this).getDisplayableTreeData();
        }
        mTreeCardAdapter.setData(treeCardList);
        for (TreeCard tree : treeCardList) {
            tree.getSavedTreesCount();
        }

        refreshData();
        Log.d("TRACKING_CALLED", "SENDING TRACKING INFORMATION FOR ALL A-Z SPECIES DISPLAYED - 5");
        GATracking.setPageTag(this, GATracking.AZ_SPECIES);
    }

    @Override
    public void onBackPressed() {
        // Empties the pool of recycled card views before the activity finishes.
        mRecyclerView.getRecycledViewPool().clear();
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dropdown items are the Species objects supplied by TreeAutoCompleteAdapter; only the
        // identifier is passed on to the details screen.
        Species s = (Species) adapterView.getItemAtPosition(position);
        Intent intent = new Intent(this, SpeciesDetailsActivity.class);
        String treeId = s.getIdentifier();
        intent.putExtra(SpeciesDetailsActivity.EXTRA_SPECIES_IDENTIFIER, treeId);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onPause() {
        mRecyclerView.getRecycledViewPool().clear();
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStop() {
        firebaseUtil.unsetFirestoreListener(this);
        super.onStop();
    }

    @Override
    public void onInitialised(boolean initialised) {

    }

    /**
     * Performs the same count update as refreshData but skips the initialised check, since a
     * sign-in callback implies Firestore is ready.
     */
    @Override
    public void onSignedIn() {
        List<DocumentSnapshot> trees = FirebaseUtil.getUserPrivateTrees();
        if (trees != null) {
            mMySavedTreesTV.setText(String.valueOf((trees.size())));
        } else {
            mMySavedTreesTV.setText("0");
        }
    }

    /**
     * Adds a fixed right-hand gap, in pixels, to every item; the left, top and bottom offsets stay
     * zero.
     */
    public class RightMarginDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public RightMarginDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
        }
    }

    /**
     * Any broadcast this receiver gets rebinds the whole grid; onPause unregisters it from the
     * local broadcast manager.
     */
    public class ObbMountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTreeCardAdapter.notifyDataSetChanged();
        }
    }

}
