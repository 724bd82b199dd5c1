/*
 * The home screen: tree search with autocomplete, entry buttons to identification, the A to Z
 * list, saved trees and donation, plus Firebase setup and a recurring update job. onCreate
 * initialises Firebase when a network is available, requests permissions, shows the tutorial once,
 * schedules the job and binds the views. onResume registers this activity as the Firestore
 * listener, refreshes the saved-tree count, forwards any incoming dynamic link and may show the
 * sign-in dialog. onStop removes the listener registration again. The onInitialised and onSignedIn
 * callbacks repeat the sign-in check and the counter update.
 */
package com.priredor.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.priredor.R;
import com.priredor.adapter.TreeAutoCompleteAdapter;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.dialog.FirebaseSignInFragment;
import com.priredor.dialog.WTMenuViewListener;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.Species;
import com.priredor.service.FirebaseQueryService;
import com.priredor.utils.FirebaseUtil;
import com.priredor.utils.PermissionsUtility;
import com.priredor.utils.TreesDataUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends PrireDorBaseActivity implements WTMenuViewListener, AdapterView.OnItemClickListener, FirebaseUtil.FirestoreInitialisedListener {
    /**
     * This fragment tag lets showFirebaseSignInUi find and dismiss an earlier sign-in dialog
     * before adding a new one.
     */
    protected static String FIREBASE_SIGN_IN = "firebase_sign_in";
    private static final int RC_SIGN_IN = 1988;
    private static List<AuthUI.IdpConfig> providers = Arrays.asList(
            new AuthUI.IdpConfig.GoogleBuilder().build(),
            new AuthUI.IdpConfig.AppleBuilder().build(),
            new AuthUI.IdpConfig.EmailBuilder().build(),
            new AuthUI.IdpConfig.PhoneBuilder().build(),
            new AuthUI.IdpConfig.AnonymousBuilder().build());
    private String TAG = "MainActivity";
    /**
     * Object to Refernce the Identify Tree.
     */
    private Button mIdentifyTreesBtn;
    /**
     * Object to Refernece to AtoZ Button.
     */
    private Button mAToZBtn;
    /**
     * Object to Reference to the AutoCompleteTextView which acts as Search Bar.
     */
    private AutoCompleteTextView mAutoCompleteTV;
    /**
     * Object to Reference the Button which shows number saved trees.
     */
    private Button mNoOfSavedTreesBtn;
    /**
     * Object to Reference MySavedtrees.
     */
    private LinearLayout mMySavedTreesLL;

    private TextView mDonateCallToAction;
    private ProgressDialog progressdialog = null;
    /**
     * Boolean, true when the application is in foreground, false otherwise.
     */
    private boolean foreground = false;

    /**
     * Read in onResume. showFailureDialog clears it first, so each time it is set produces one
     * dialog.
     */
    private boolean needToShowFailureDialog = false;
    /**
     * Null-checked wherever it is used, because the layout lookup may not find this view.
     */
    private View mToolbarGeneric;

    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public Boolean showSearchToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.tree_identification);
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
    protected void onStop() {
        // Undoes the registration made in onResume, before the activity stops.
        FirebaseUtil.getInstance().unsetFirestoreListener(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
        @Override
        public void onCreate (Bundle savedInstanceState){
            /**
             * onCreate for starting the MainActivity
             *
             * @param savedInstanceState
             *            Previously saved instance state
             */
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_main);
            Log.i(TAG, "Refreshing Data");
            // Firebase is initialised only with a network and only once, tracked by the
            // singleton's mInitialised flag. Offline, this step is skipped.
            if (PermissionsUtility.isNetworkAvailable(getApplicationContext())) {
                if (!FirebaseUtil.getInstance().mInitialised) {
                    Log.i(TAG, "Initialising Firebase");
                    FirebaseUtil.getInstance().initialiseFirebase();
                }
            }

            PermissionsUtility.checkAndRequestPermissions(this);
            PrireDorDatabaseHelper db = PrireDorDatabaseHelper.getInstance(this);
            Log.i("MainActivity", "DB Version: "+db.getWritableDatabase().getVersion());
            // The flag is written before the tutorial starts, so it is shown on first launch only.
            if (!TreesDataUtil.readTutoViewed(getApplicationContext())) {
                TreesDataUtil.writeTutoViewed(getApplicationContext());
                Intent tutoIntent = new Intent(this, TutorialActivity.class);
                startActivity(tutoIntent);
            }

            // GA TRACKING FOR VIEW
            GATracking.setPageTag(this, GATracking.MAIN);
            // The job is scheduled on every creation of this activity. The scheduling method
            // explains its timing.
            scheduleCheckForUpdateJob();

            // Casting MainActivity to the layout
            mIdentifyTreesBtn = findViewById(R.id.identify_trees);
            mAToZBtn = findViewById(R.id.atoz_trees);
            mNoOfSavedTreesBtn = findViewById(R.id.no_of_saved_trees);
            mMySavedTreesLL = findViewById(R.id.savedtrees_linear);
            mToolbarGeneric = findViewById(R.id.toolbarGeneric);
            mDonateCallToAction = findViewById(R.id.donateCallToAction);

            mAutoCompleteTV = findViewById(R.id.autoCompleteTextView);
            mAutoCompleteTV.setAdapter(new TreeAutoCompleteAdapter(
                    this));
            mAutoCompleteTV.setOnItemClickListener(this);
            // With a threshold of 1, suggestions appear after the first typed character, and the
            // dropdown spans the full screen width.
            mAutoCompleteTV.setThreshold(1);
            mAutoCompleteTV.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
            mAutoCompleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the field reopens the suggestions only when text is already present,
                    // since an empty query has nothing to show.
                    if (!mAutoCompleteTV.getText().toString().isEmpty())
                        mAutoCompleteTV.showDropDown();
                }
            });
            /*** Will write the onClick event for the "Identify Tree" button inside this ***/
            mIdentifyTreesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracking.setEventTag(MainActivity.this, GATracking.ACTION, GATracking.EVENT_START_IDENTIFICATION);
                    startActivityWithAnimation(CategoriesActivity.class);
                }
            });

            /*** Will write the onClick event for the "A to Z" button inside this ***/
            mAToZBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityWithAnimation(AtoZActivity.class);
                }
            });

            /*** Will write the onClick event for the "Saved Trees" button inside this . This should be used for savedTrees Linear Layout
             * and not the Button itself.***/
            mMySavedTreesLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityWithAnimation(MySavedTreesActivity.class);
                }
            });

            mDonateCallToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracking.setEventTag(MainActivity.this, GATracking.ACTION, GATracking.EVENT_MAIN_CLICK_DONATE);
                    startActivityWithAnimation(DonateActivity.class);
                }
            });
        }

        /**
         * Starts the given activity class with no extras and applies the app's slide-in
         * transition.
         */
        private void startActivityWithAnimation(Class activity) {
            Intent intent = new Intent(this, activity);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

        @Override
        public void onResume () {
            /**
             * onResume to be called during onResume of MainActivity
             */
            super.onResume();
            // Set here and cleared in onPause, so it reflects whether the activity is in the
            // resumed state.
            foreground = true;
            if (mToolbarGeneric != null) {
                mToolbarGeneric.setVisibility(View.VISIBLE);
            }
            FirebaseUtil.getInstance().setFirestoreInitialisedListener(this);

            // The saved-tree count is refreshed on each resume, so it reflects trees saved on
            // other screens.
            refreshData();
            Log.i(TAG, "onResume");
            if(this.needToShowFailureDialog) {
                showFailureDialog();
            }

            // If this activity was opened from a dynamic link, the link is forwarded to
            // MySavedTreesActivity once: the link is taken off the intent when followed. A null
            // result means there was no link.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            if(pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                                getIntent().setData(null);
                                Intent intent = new Intent(MainActivity.this, MySavedTreesActivity.class);
                                intent.setData(pendingDynamicLinkData.getLink());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The link is forwarded through a PendingIntent with request code
                                // 0. FLAG_UPDATE_CURRENT replaces the data of any matching pending
                                // intent, FLAG_IMMUTABLE prevents later changes, and CLEAR_TOP
                                // removes screens above an existing MySavedTreesActivity.
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            // Also called from onInitialised, so the dialog can appear whether Firebase was ready
            // before resuming or becomes ready later.
            showFirebaseSignInUi();
        }

        @Override
        protected void onPause () {
            foreground = false;
            super.onPause();
        }

        @Override
        public void onItemClick (AdapterView < ? > parent, View view, int position,
        long id){
            /**
             * Every time you click an item from the autocomplete list, it will start
             * SpeciesDetailsActivity() for that specific tree
             *
             * @param parent
             *            The AdapterView where the click happened
             * @param view
             *            The view within the AdapterView that was clicked
             * @param position
             *            The position of the view in the adapter
             * @param id
             *            The row id of the item that was clicked
             */

            Species species = (Species) parent.getItemAtPosition(position);
            if (mToolbarGeneric != null) {
                mToolbarGeneric.setVisibility(View.VISIBLE);
            }
            // The tree is passed by its species identifier, and the details screen looks up the
            // rest.
            Intent i = new Intent(this, SpeciesDetailsActivity.class);
            i.putExtra(SpeciesDetailsActivity.EXTRA_SPECIES_IDENTIFIER, species.getIdentifier());
            startActivity(i);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        /**
         * Override onBackPresse to add the custom transition
         */
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
        }


    /**
     * Function to update the UI after refresh trees
     */
    private void refreshData() {
        updateTreeCounter();
    }


    private void showFailureDialog() {
        // The flag is cleared before showing, so a later resume does not stack a second dialog.
        needToShowFailureDialog = false;
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(R.string.obb_fail));
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.obb_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Acknowledging the failure finishes the home screen instead of leaving it usable.
                MainActivity.this.finish();
            }
        });

        alert.show();
    }

    private void scheduleCheckForUpdateJob() {
        // 6 hours is 21600 seconds and 1 hour is 3600, so the job runs somewhere between 21600 and
        // 25200 seconds after each trigger.
        int FIREBASE_CHECK_FOR_UPDATE = (int) TimeUnit.HOURS.toSeconds(6);
        int FIREBASE_TOLERANCE_INTERVAL = (int) TimeUnit.HOURS.toSeconds(1);
        Log.i(TAG, "Recurring time: "+FIREBASE_CHECK_FOR_UPDATE);
        Log.i(TAG, "Tolerance interval: "+FIREBASE_TOLERANCE_INTERVAL);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(FirebaseQueryService.class) // the JobService that will be called
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(FIREBASE_CHECK_FOR_UPDATE, FIREBASE_CHECK_FOR_UPDATE+FIREBASE_TOLERANCE_INTERVAL))
                .setLifetime(Lifetime.FOREVER)
                .setTag("Firebase-Query-Job")
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        // mustSchedule throws if the dispatcher cannot schedule the job, rather than returning a
        // failure code.
        dispatcher.mustSchedule(myJob);
    }

    @Override
    public void onInitialised(boolean initialised) {
        showFirebaseSignInUi();
    }

    @Override
    public void onSignedIn() {
        updateTreeCounter();
    }

    private void updateTreeCounter() {
        // The count is only updated once Firebase is initialised. A null tree list leaves the
        // previous text unchanged.
        if(FirebaseUtil.getInstance().mInitialised) {
            List<DocumentSnapshot> trees = FirebaseUtil.getUserPrivateTrees();
            if(trees != null) {
                mNoOfSavedTreesBtn.setText(String.valueOf(trees.size()));
            }
        }
    }

    private void showFirebaseSignInUi() {
        if(FirebaseUtil.getInstance().checkIfUserNeedsToSignIn()) {
            // The request flag is reset, so one sign-in request shows the dialog only once.
            FirebaseUtil.userNeedsSignIn = false; // reset the userNeedsSignIn
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment previousDialog = getSupportFragmentManager().findFragmentByTag(FIREBASE_SIGN_IN);

            // An earlier dialog with the same tag is dismissed first, so at most one sign-in
            // dialog is showing.
            if (previousDialog != null) {
                ((FirebaseSignInFragment)previousDialog).dismiss();
            }
            // Adding the transaction to the back stack lets the back button dismiss the dialog.
            ft.addToBackStack(null);

            DialogFragment newDialog = FirebaseSignInFragment.newInstance();
            newDialog.show(ft, MainActivity.FIREBASE_SIGN_IN);
        }
    }

    /**
     * Intentionally does not save the persistable state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }
}
