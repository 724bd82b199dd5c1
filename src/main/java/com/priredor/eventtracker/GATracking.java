/*
 * Holds the screen names and event action strings that screens report to Google Analytics, plus
 * two static helpers that send hits through the tracker returned by
 * PrireDorApplication.getDefaultTracker. setPageTag records a screen view under the given name,
 * and setEventTag records an event with a category and an action. Both helpers read the tracker
 * from the calling Activity's Application on each call and keep no state in this class. No
 * instance field or Application method is used by this code, only the static members.
 */
package com.priredor.eventtracker;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.priredor.PrireDorApplication;

/**
 * google analytics set up
 */
public class GATracking extends Application {

    /**
     * Screen names passed as the tag to setPageTag; they are the values that appear as screen
     * names in the analytics reports.
     */
    public static final String IDENTIFY_SCREEN = "IdentifyScreen";
    public static final String SPECIES_DETAILS = "SpeciesInfoScreen";
    public static final String SEARCH_RESULTS = "SearchResults";
    public static final String AZ_SPECIES = "AtoZSpecies";
    public static final String DONATE_SCREEN = "DonateScreen";

    /**
     * CHARACTER_CARDS ends with an underscore, unlike the other screen names here.
     */
    public static final String ONBOARDING_SCREEN_1 = "OnboardingScreenStep1";
    public static final String ONBOARDING_SCREEN_2 = "OnboardingScreenStep2";
    public static final String ONBOARDING_SCREEN_3 = "OnboardingScreenStep3";
    public static final String SPOTTED_TREES = "SpottedTreesMap";
    public static final String SPOTTED_TREES_ADD = "SpottedTreeAdd";
    public static final String ADD_LOCATION = "AddLocationScreen";
    public static final String SPOTTED_TREE_FILTER = "SpottedTreesFilter";
    public static final String MAIN_MENU = "HamburgerMenu";
    public static final String CHARACTER_CARDS = "CharacterCards_";
    public static final String MAIN = "Main";

    /**
     * Strings below are meant for the action or category arguments of setEventTag.
     */
    public static final String ACTION = "action";
    public static final String EVENT_ONBOARDING_SKIP = "onboardingskip";

    /**
     * Event actions for the identification flow and for creating, editing, cancelling and deleting
     * spotted trees.
     */
    public static final String EVENT_START_IDENTIFICATION = "startidentification";
    public static final String EVENT_VIEW_POSSIBILITIES = "viewpossibilities";
    public static final String EVENT_SAVE_SPOTTED_TREE = "spottedtreesave";
    public static final String EVENT_EDIT_SPOTTED_TREE = "editspottedtree";
    public static final String EVENT_VIEW_CHOOSE_PHOTO = "choosephotobutton";
    public static final String EVENT_VIEW_CHOOSE_LOCATION = "chooselocationbutton";
    public static final String EVENT_VIEW_EDIT_NOTES = "editnotesbutton";
    public static final String EVENT_VIEW_DELETE_TREE = "deletespottedtree";
    public static final String EVENT_SPOTTED_TREE_CANCEL = "spottedtreecancelnewtree";
    public static final String EVENT_VIEW_SAVED_TREES_INFO = "speciesinfoscreen_viewsavedtreesbutton";
    public static final String EVENT_ADDED_SPOTTED_TREE = "speciesinfoscreen_addspottedtreebutton";
    public static final String EVENT_EDIT_SAVED_TREE = "spottedtreesaveexistingtree";
    public static final String EVENT_GALLERY_SWIPE = "speciesgalleryswipe";

    /**
     * Event actions for the menu items and the donate entry points.
     */
    public static final String EVENT_MENU_CLICK_ABOUT = "hamburgeraboutbutton";
    public static final String EVENT_MENU_CLICK_FEEDBACK = "hamburgerfeedbackbutton";
    public static final String EVENT_MENU_CLICK_ATI = "hamburgerAncientTreeInventoryButton";
    public static final String EVENT_MENU_CLICK_AZ = "hamburgeratozbutton";
    public static final String EVENT_MENU_CLICK_IDENTIFY = "hamburgeridentifybutton";
    public static final String EVENT_MENU_CLICK_HOME = "hamburgerhomebutton";
    public static final String EVENT_MENU_CLICK_SAVED_TREES = "hamburgersavedtreesbutton";
    public static final String EVENT_MENU_CLICK_DONATE = "hamburgerDonateButton";
    public static final String EVENT_MAIN_CLICK_DONATE = "mainDonateButton";
    public static final String EVENT_WEBSITE_DONATE = "donateWebAction";


    /**
     * Set the tag to appear in google analytics
     */
    public static void setPageTag(Activity activity, String tag) {
        // The activity's Application must be a PrireDorApplication, or the cast throws
        // ClassCastException. The screen name stays set on the shared tracker for later hits, and
        // the hit is sent on every call.
        Tracker tracker = ((PrireDorApplication) activity.getApplication()).getDefaultTracker();
        // The screen name must be set before send, because the screen view built on the next line
        // carries no name of its own and takes it from the tracker.
        tracker.setScreenName(tag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Tracks events on our google analytics account
     */
    public static void setEventTag(Activity activity, String action, String category) {
        // As in setPageTag, a ClassCastException follows if the Application is not a
        // PrireDorApplication.
        Tracker tracker = ((PrireDorApplication) activity.getApplication()).getDefaultTracker();
        // Callers pass the action before the category, the reverse of the builder order here;
        // swapping the arguments swaps the two fields in the recorded event.
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
