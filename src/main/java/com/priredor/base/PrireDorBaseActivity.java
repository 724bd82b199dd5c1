/*
 * Base activity that places every subclass layout inside a shared toolbar layout and then sets up
 * that toolbar from overridable hooks. setContentView inflates the toolbar layout, puts the given
 * layout into its main container and installs the result, so the call in onCreate already yields a
 * toolbar tree. Once the subclass's onCreate has finished, onPostCreate runs
 * createCustomActionBar. That method finds the toolbar views, shows or hides each part by asking
 * the Boolean hooks (all false here), wires the hamburger button to a top menu dialog and sets the
 * toolbar as the support action bar. The getters return the views that this step stored.
 */
package com.priredor.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.priredor.R;
import com.priredor.dialog.WTMenuViewListener;
import com.priredor.dialog.WTTopMenuDialogFragment;
import com.priredor.eventtracker.ForegroundTracker;
import com.priredor.utils.DeviceInfoHelper;

@SuppressWarnings("ConstantConditions") public class PrireDorBaseActivity extends AppCompatActivity implements WTMenuViewListener {

    /**
     * Fragment tag under which the top menu dialog is shown and looked up again, so a later tap
     * can find and dismiss the dialog opened by an earlier one.
     */
    protected static String HOME_MENU = "home_menu";

    private ImageButton mHomeMenuButton;
    private View genericToolbar;
    private View searchToolbar;
    private View filterToolbar;

    public static final int WALLET_ENVIRONMENT = 3;

    /**
     * Each show hook returns a boxed Boolean that createCustomActionBar unboxes inside an if, so
     * an override must never return null or setup throws a NullPointerException; subclasses
     * override only the hooks they want true.
     */
    public Boolean showGenericToolbar() {
        return false;
    }

    public Boolean showSearchToolbar() {
        return false;
    }

    public Boolean showLocationToolbar() {
        return false;
    }

    public Boolean showFilterToolbar() {
        return false;
    }

    /**
     * Text put into the title view, used only when showToolbarTitle returns true.
     */
    public String getPageTitle() {
        return "title";
    }

    public Boolean showToolbarLogo() {
        return false;
    }
    public Boolean showToolbarTitle() {
        return false;
    }
    public Boolean showHamburger() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through the overridden setContentView below, so the activity starts with the
        // toolbar layout around a default content layout; a subclass that calls setContentView
        // again gets a newly wrapped tree.
        setContentView(R.layout.tuto_view);
        getSupportActionBar();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has returned, so the toolbar views looked up belong
        // to whichever layout was set last.
        createCustomActionBar();
    }

    /**
     * Wraps the given layout inside the shared toolbar layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated against the content frame to get fitting layout params, but not attached yet
        // (false); super.setContentView attaches it below.
        View rootView = getLayoutInflater().inflate(R.layout.toolbar, findViewById(android.R.id.content), false);
        FrameLayout mainContainer = rootView.findViewById(R.id.main_content_container);
        View childView = getLayoutInflater().inflate(layoutResID, mainContainer, false);
        // These params replace whatever params the child got from its own XML, so the child always
        // fills the container in both directions.
        mainContainer.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(rootView);
    }

    public void createCustomActionBar() {

        Toolbar toolbar = findViewById(R.id.toolbarMain);
        genericToolbar = findViewById(R.id.toolbarGeneric);
        filterToolbar = findViewById(R.id.filterToolbar);
        View locationToolbar = findViewById(R.id.locationToolbar);
        searchToolbar = findViewById(R.id.searchToolbar);

        TextView toolbarTitleTextView = findViewById(R.id.toolbarTitle);
        ImageView toolbarLogoImageView = findViewById(R.id.toolbarLogo);
        mHomeMenuButton = findViewById(R.id.homemenu_btn);

        // Setup only happens when all seven views exist in the current layout; if any one is
        // missing, visibilities stay as inflated and no support action bar is set.
        if (toolbarTitleTextView != null && toolbarLogoImageView != null && toolbar != null &&
            genericToolbar != null && searchToolbar != null && filterToolbar != null &&
            locationToolbar != null) {
            if (showGenericToolbar()) {
                genericToolbar.setVisibility(ViewGroup.VISIBLE);
            } else {
                genericToolbar.setVisibility(ViewGroup.GONE);
            }
            if (showSearchToolbar()) {
                searchToolbar.setVisibility(ViewGroup.VISIBLE);
            } else {
                searchToolbar.setVisibility(ViewGroup.GONE);
            }
            if (showFilterToolbar()) {
                filterToolbar.setVisibility(ViewGroup.VISIBLE);
            } else {
                filterToolbar.setVisibility(ViewGroup.GONE);
            }
            if (showLocationToolbar()) {
                locationToolbar.setVisibility(ViewGroup.VISIBLE);
            } else {
                locationToolbar.setVisibility(ViewGroup.GONE);
            }

            // Title and logo share one spot: with both hooks true the logo block runs second and
            // hides the title, so the logo wins; with both false, both are hidden.
            if (showToolbarTitle()) {
                toolbarTitleTextView.setText(getPageTitle());
                toolbarTitleTextView.setVisibility(View.VISIBLE);
                toolbarLogoImageView.setVisibility(View.GONE);
            } else {
                toolbarTitleTextView.setVisibility(View.GONE);
            }
            if (showToolbarLogo()) {
                toolbarTitleTextView.setVisibility(View.GONE);
                toolbarLogoImageView.setVisibility(View.VISIBLE);
            } else {
                toolbarLogoImageView.setVisibility(View.GONE);
            }
            if (showHamburger()) {
                mHomeMenuButton.setVisibility(View.VISIBLE);
                mHomeMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap builds one transaction that shows a fresh menu dialog; any
                        // dialog already under HOME_MENU is dismissed first, so at most one stays
                        // open.
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(HOME_MENU);
                        if(prevFragment != null)
                        {
                            // The cast assumes only a WTTopMenuDialogFragment is ever added under
                            // HOME_MENU; anything else under that tag throws ClassCastException.
                            WTTopMenuDialogFragment dialog = (WTTopMenuDialogFragment) prevFragment;
                            dialog.dismiss();
                        }
                        fragmentTransaction.addToBackStack(null);
                        // The generic toolbar's height in pixels goes through
                        // DeviceInfoHelper.heightPxToDp before reaching the dialog; a generic
                        // toolbar set to GONE is not laid out, so this height can be 0.
                        DialogFragment fragment = WTTopMenuDialogFragment.newInstance(DeviceInfoHelper.heightPxToDp(getApplicationContext(), genericToolbar.getHeight()));
                        fragment.show(fragmentTransaction, HOME_MENU) ;
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the rest of the toolbar
                // keeps the same positions whether or not the hamburger is shown.
                mHomeMenuButton.setVisibility(View.INVISIBLE);
            }

           setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Only writes a debug log, and only when ForegroundTracker reports that the app is not in
        // the foreground.
        if(!ForegroundTracker.get().isForeground()) {
            Log.d("TRACKING_CALLED", "SENDING TRACKING INFORMATION FOR APP GETTING FOCUS - 1");
        }
    }
    /**
     * Null until createCustomActionBar has run, which is from onPostCreate onward; the same holds
     * for the other two getters.
     */
    public View getGenericToolbar() {
        return genericToolbar;
    }
    public View getFilterToolbar() {
        return filterToolbar;
    }
    public View getSearchToolbar() { return searchToolbar; }

    /**
     * Empty WTMenuViewListener callbacks; subclasses override them to react to the menu opening or
     * closing.
     */
    @Override
    public void onMenuOpen() {

    }

    @Override
    public void onMenuClose() {

    }

}
