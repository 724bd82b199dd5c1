/*
 * Lets the user record a new spotted tree or edit a saved one, keeping every choice in the single
 * FavouriteTree in mTree until save. onCreate works out the mode from the intent, fills the views
 * from the tree and wires the buttons. Location and notes come back through onActivityResult, and
 * the photo path is set by the embedded camera's onFinished callback. A null mTreeKey means add
 * mode: it picks the title, hides delete, and makes save create a new private document rather than
 * overwrite one. Save and delete start their writes through FirebaseUtil and finish the screen
 * without waiting for them.
 */
package com.priredor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priredor.R;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.OSGB_Reference;
import com.priredor.utils.FirebaseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jack.easycamera.CameraFragment;

/**
 * Adds a spotted tree of one species ("extraSpecies"), or edits one of the user's saved trees
 * ("extraFirebaseTree" with its document id "extraFirebaseTreeKey"). The location comes from
 * MapsActivity, the notes from AddNotesActivity and the photo from a CameraFragment. Save writes
 * the private document and, unless the tree is hidden from the map, its public copy.
 */
public class AddFavouriteActivity extends PrireDorBaseActivity {
    /**
     * Callers pass EXTRA_SPECIES for a new tree, or EXTRA_FIREBASE_TREE with its key for an edit.
     * When both are present, the tree extra wins.
     */
    public static final String EXTRA_SPECIES = "extraSpecies";
    public static final String EXTRA_FIREBASE_TREE = "extraFirebaseTree";
    public static final String EXTRA_FIREBASE_TREE_KEY = "extraFirebaseTreeKey";
    /**
     * Request codes that onActivityResult matches to tell the map picker's answer from the notes
     * editor's.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_NOTES = 2;
    private static final String TAG = "AddFavouriteActivity";

    /**
     * The working copy that every picker writes into. Nothing reaches the database until save
     * runs.
     */
    private FavouriteTree mTree;
    // Null while adding a new tree.
    private String mTreeKey;

    private TextView mLocationTV, mNotesTV;
    private ImageView mPhotoIV;
    private CheckBox mHiddenCB;
    private View mCameraContainer, mTakePhotoBtn;
    private CameraFragment mCameraFragment;
    /**
     * Set by openCamera and read by onFinished to build the photo's path. They stay as they were
     * after the camera closes, so a second openCamera picks a new name.
     */
    private File mPhotoFolder;
    private String mPhotoName;

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        // Add mode and edit mode differ only by whether a key came with the tree, so the title
        // follows mTreeKey.
        return getResources().getString(mTreeKey == null ? R.string.addtree_add_title : R.string.addtree_edit_title);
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
        setContentView(R.layout.activity_add_favourite);

        Intent intent = getIntent();
        // Only the tree extra selects edit mode. If the key extra is absent, mTreeKey stays null
        // and the screen acts as if adding.
        if (intent.hasExtra(EXTRA_FIREBASE_TREE)) {
            mTree = (FavouriteTree) intent.getSerializableExtra(EXTRA_FIREBASE_TREE);
            mTreeKey = intent.getStringExtra(EXTRA_FIREBASE_TREE_KEY);
        } else {
            mTree = new FavouriteTree();
            mTree.setSpeciesIdentifier(intent.getStringExtra(EXTRA_SPECIES));
            // A new tree starts visible on the public map until the checkbox says otherwise at
            // save time.
            mTree.setHiddenFromMap(false);
        }

        ((TextView) findViewById(R.id.species_name)).setText(PrireDorDatabaseHelper.getInstance(this).getSpeciesFromIdentifier(mTree.getSpeciesIdentifier()).getCommon_Name());
        mLocationTV = findViewById(R.id.location_text);
        mNotesTV = findViewById(R.id.notes_text);
        mPhotoIV = findViewById(R.id.photo_image);
        mHiddenCB = findViewById(R.id.hidden_checkbox);
        mCameraContainer = findViewById(R.id.camera_container);
        mTakePhotoBtn = findViewById(R.id.take_photo_btn);

        // showLocation and showPhoto leave their views untouched when the tree has no location or
        // image, so a new tree shows the layout's defaults.
        showLocation();
        mNotesTV.setText(mTree.getTreeNotes());
        showPhoto();
        mHiddenCB.setChecked(mTree.getHiddenFromMap());

        findViewById(R.id.location_btn).setOnClickListener(v -> {
            GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_VIEW_CHOOSE_LOCATION);
            Intent mapsIntent = new Intent(this, MapsActivity.class);
            // MapsActivity reads these with getDoubleExtra, so they must go in as primitives.
            if (mTree.getLat() != null && mTree.getLng() != null) {
                mapsIntent.putExtra(MapsActivity.EXTRA_DEFAULT_LAT, mTree.getLat().doubleValue());
                mapsIntent.putExtra(MapsActivity.EXTRA_DEFAULT_LON, mTree.getLng().doubleValue());
            }
            if (mTreeKey != null) {
                mapsIntent.putExtra(MapsActivity.FROM_EDIT, true);
            }
            startActivityForResult(mapsIntent, REQUEST_LOCATION);
        });

        findViewById(R.id.notes_btn).setOnClickListener(v -> {
            GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_VIEW_EDIT_NOTES);
            Intent notesIntent = new Intent(this, AddNotesActivity.class);
            // The editor starts from the current notes, and its result replaces them in
            // onActivityResult.
            notesIntent.putExtra(AddNotesActivity.EXTRA_NOTES, mTree.getTreeNotes());
            startActivityForResult(notesIntent, REQUEST_NOTES);
        });

        findViewById(R.id.photo_btn).setOnClickListener(v -> {
            GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_VIEW_CHOOSE_PHOTO);
            // openCamera returns early while a camera fragment is already attached, so repeated
            // taps add only one.
            openCamera();
        });

        // This button is visible only between openCamera and closeCamera, while mCameraFragment
        // and mPhotoName are set.
        mTakePhotoBtn.setOnClickListener(v -> mCameraFragment.takeNext(mPhotoName));

        View deleteButton = findViewById(R.id.delete_btn);
        // Delete is offered only for a tree that already has a document key.
        deleteButton.setVisibility(mTreeKey == null ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(v -> {
            GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_VIEW_DELETE_TREE);
            // The delete is started without waiting for it, and the screen closes straight away.
            FirebaseUtil.deletePrivateTree(mTreeKey);
            finish();
        });

        View footerView = findViewById(R.id.footer);
        footerView.findViewById(R.id.close_btn).setOnClickListener(v -> {
            // Leaving is tracked as a cancel only in add mode; closing an edit sends no event.
            if (mTreeKey == null) {
                GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_SPOTTED_TREE_CANCEL);
            }
            finish();
        });
        footerView.findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from the map or notes screens counts again.
        GATracking.setPageTag(this, GATracking.SPOTTED_TREES_ADD);
    }

    /**
     * Builds a CameraFragment into camera_container and shows it with the shutter button. When a
     * shot finishes, onFinished stores the file path on the tree, shows it and removes the
     * fragment. Camera errors are only logged and leave the camera open.
     */
    private void openCamera() {
        if (mCameraFragment != null) {
            return;
        }
        // The camera writes the photo as <mPhotoName>.jpg in this folder.
        mPhotoFolder = new File(getFilesDir(), "PrireDor");
        // The result of mkdirs is ignored; it is false when the folder already exists, which is
        // the normal case after the first photo.
        mPhotoFolder.mkdirs();
        // A millisecond count, such as 1234567890123, gives the file 1234567890123.jpg in
        // mPhotoFolder.
        mPhotoName = String.valueOf(System.currentTimeMillis());
        mCameraFragment = new CameraFragment();
        mCameraFragment.setupPhotoTaking(mPhotoFolder, 1);
        mCameraFragment.setBasicCameraListener(new CameraFragment.BasicCameraListener() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Camera error", e);
            }

            @Override
            public void onError(int error) {
                Log.e(TAG, "Camera error " + error);
            }

            @Override
            public void onPhotoTaken(int index, Bitmap photo) {
                // The bitmap is recycled once written; the photo is shown from its file in onFinished.
            }

            @Override
            public void onFinished() {
                // The path is rebuilt from the folder and name, not taken from the camera, so it
                // must match how the camera names its file.
                mTree.setImagePath(new File(mPhotoFolder, mPhotoName + ".jpg").getAbsolutePath());
                showPhoto();
                closeCamera();
            }
        });
        // commitNow runs the transaction before returning, which the next call relies on.
        getSupportFragmentManager().beginTransaction().add(R.id.camera_container, mCameraFragment).commitNow();
        mCameraFragment.setCameraId(0); // the back camera, once the fragment's view exists
        mCameraContainer.setVisibility(View.VISIBLE);
        mTakePhotoBtn.setVisibility(View.VISIBLE);
    }

    private void closeCamera() {
        // A plain commit is enough because nothing here touches the fragment again. Nulling the
        // field lets openCamera run again later.
        getSupportFragmentManager().beginTransaction().remove(mCameraFragment).commit();
        mCameraFragment = null;
        mCameraContainer.setVisibility(View.GONE);
        mTakePhotoBtn.setVisibility(View.GONE);
    }

    private void showLocation() {
        // A place name takes priority; otherwise the raw coordinates are shown, as in "51.5,
        // -0.12". With neither, the text is left as it was.
        if (mTree.getLocationName() != null && !mTree.getLocationName().isEmpty()) {
            mLocationTV.setText(mTree.getLocationName());
        } else if (mTree.getLat() != null && mTree.getLng() != null) {
            mLocationTV.setText(mTree.getLat() + ", " + mTree.getLng());
        }
    }

    private void showPhoto() {
        // decodeFile gives null for an unreadable file, and setImageBitmap(null) then clears the
        // image.
        if (mTree.getImagePath() != null) {
            mPhotoIV.setImageBitmap(BitmapFactory.decodeFile(mTree.getImagePath()));
        }
    }

    private void save() {
        // The checkbox is read only here, so toggling it does nothing until save.
        mTree.setHiddenFromMap(mHiddenCB.isChecked());
        if (mTreeKey == null) {
            GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_SAVE_SPOTTED_TREE);
            Date now = new Date();
            // Milliseconds since the epoch, from the same instant as the date identifier below.
            mTree.setAdded(now.getTime());
            // Five characters, then the time: the form PrireDorDatabaseHelper's
            // saveOldFavouriteTreeToNewTreeInFirestore reads back.
            mTree.setDateIdentifier("tree_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            // The completion callback can run after finish(), so it reads the tree through this
            // local.
            final FavouriteTree tree = mTree;
            // add generates the document id. The public copy is written only once that succeeds,
            // because it reuses the id.
            FirebaseUtil.getPrivateDatabase().add(tree).addOnCompleteListener(task -> {
                // The public copy shares the private document's id.
                if (task.isSuccessful() && !tree.getHiddenFromMap()) {
                    FirebaseUtil.savePublicTree(task.getResult().getId(), tree);
                }
            });
        } else {
            GATracking.setEventTag(this, GATracking.ACTION, GATracking.EVENT_EDIT_SAVED_TREE);
            // set replaces the whole private document with the edited tree.
            FirebaseUtil.getPrivateDatabase().document(mTreeKey).set(mTree);
            // Both branches run on every edit save, so hiding removes the public copy and unhiding
            // writes it back under the same key.
            if (mTree.getHiddenFromMap()) {
                FirebaseUtil.removePublicTree(mTreeKey);
            } else {
                FirebaseUtil.savePublicTree(mTreeKey, mTree);
            }
        }
        // Closes at once in both modes; no branch waits for its writes.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the tree and views unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_LOCATION) {
            // MapsActivity answers the coordinates as strings.
            mTree.setLat(Double.parseDouble(data.getStringExtra(MapsActivity.RESULT_LAT)));
            mTree.setLng(Double.parseDouble(data.getStringExtra(MapsActivity.RESULT_LON)));
            // The name may be null, and showLocation then falls back to the coordinates.
            mTree.setLocationName(data.getStringExtra(MapsActivity.RESULT_LOCATION_NAME));
            // A point outside every grid square has none.
            OSGB_Reference osgbReference = PrireDorDatabaseHelper.getInstance(this).getOsgbReferenceFromLatLng(mTree.getLat(), mTree.getLng());
            // Every location change recomputes the grid reference, clearing it to null when the
            // point has none.
            mTree.setOsgb_10k(osgbReference != null ? osgbReference.getOsgb_reference() : null);
            showLocation();
        } else if (requestCode == REQUEST_NOTES) {
            // The returned notes replace the old ones outright, even when the extra is missing and
            // the value is null.
            mTree.setTreeNotes(data.getStringExtra(AddNotesActivity.RESULT_NOTES));
            mNotesTV.setText(mTree.getTreeNotes());
        }
    }
}
