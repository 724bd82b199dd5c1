/*
 * Shows the app's main menu as a dialog positioned below the toolbar, listing the home_menu string
 * array through HomeMenuListAdapter. Tapping a row dismisses the menu and usually logs a
 * GATracking event (row 6 logs none). It then starts an activity, shows the about or sign-in
 * dialog, or opens an email chooser. A host implementing WTMenuViewListener gets onMenuOpen in
 * onAttach and onMenuClose in onDestroy. The top offset comes from the BEGIN_Y argument unless the
 * host is a PrireDorBaseActivity.
 */
package com.priredor.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.priredor.R;
import com.priredor.activity.AtoZActivity;
import com.priredor.activity.CategoriesActivity;
import com.priredor.activity.DonateActivity;
import com.priredor.activity.MainActivity;
import com.priredor.activity.MySavedTreesActivity;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.eventtracker.GATracking;

public class WTTopMenuDialogFragment extends DialogFragment {

    private static final String TAG = WTTopMenuDialogFragment.class.getSimpleName();

    /**
     * Fragment-manager tags used to find and dismiss an already-shown about or sign-in dialog
     * before a new one is shown.
     */
    protected static String ABOUT_APP = "about_app";
    protected static String FIREBASE_SIGN_IN = "firebase_sign_in";

    /**
     * Argument key for the top offset. When the host is a PrireDorBaseActivity, the toolbar's
     * screen position overrides this value.
     */
    public static String BEGIN_Y = "begin_y";

    /**
     * Screen y of the dialog window's top in pixels; it also reduces the window height in
     * onCreateView.
     */
    private int mBeginY;

    private Context mContext;

    /**
     * Stays null when the host does not implement the interface, and onDestroy checks for that.
     */
    private WTMenuViewListener mMenuViewListener;

    /**
     * beginY travels in the arguments bundle, so it is restored if the fragment is recreated.
     */
    public static WTTopMenuDialogFragment newInstance(int beginY) {
        WTTopMenuDialogFragment f = new WTTopMenuDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BEGIN_Y, beginY);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
        // mContext is the host activity; the row handlers compare it against target activity
        // classes.
        mContext = activity;
        if(activity instanceof WTMenuViewListener){
            mMenuViewListener = (WTMenuViewListener) activity;
            // onMenuOpen fires at attach time, before the dialog view exists.
            mMenuViewListener.onMenuOpen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WT_Widget_Styled_TopMenu);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, mBeginY stays 0 unless the toolbar override below replaces it.
            mBeginY = args.getInt(WTTopMenuDialogFragment.BEGIN_Y);
        }
        GATracking.setPageTag(getActivity(), GATracking.MAIN_MENU);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.home_menu, container, false);

        ListView menuListView = view.findViewById(R.id.menu_listview);

        String[] listItems = getResources().getStringArray(R.array.home_menu);

        HomeMenuListAdapter homeMenuListAdapter = new HomeMenuListAdapter(getActivity(), listItems);


        menuListView.setAdapter(homeMenuListAdapter);
        menuListView.setDividerHeight(0);

        // Positions follow the order of R.array.home_menu, so reordering that array changes which
        // action each row runs.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The menu is dismissed first for every row, so it closes whatever action follows.
                dismiss();
                switch(position){

                case 0:

                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_HOME);

                    // Skips the launch when the host already is MainActivity.
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by finishing the
                    // activities above it.
                    if(!(mContext instanceof MainActivity)){

                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    break;

                case 1:

                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_IDENTIFY);

                    if(!(mContext instanceof CategoriesActivity)){

                        Intent intent = new Intent(mContext, CategoriesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;

                case 2: {
                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_AZ);

                    // Unlike the other screen rows, this starts AtoZActivity without checking
                    // whether the host already is one.
                    Intent intent = new Intent(mContext, AtoZActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    break;
                }

                case 3:
                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_SAVED_TREES);

                    if(!(mContext instanceof MySavedTreesActivity)){

                        Intent intent = new Intent(mContext, MySavedTreesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;

                case 4:
                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_ABOUT);

                    FragmentTransaction aboutTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                    // Dismisses any about dialog already on screen so only one exists.
                    // addToBackStack lets Back pop the new one.
                    Fragment previousAbout = getActivity().getSupportFragmentManager().findFragmentByTag(WTTopMenuDialogFragment.ABOUT_APP);
                    if (previousAbout != null) {
                        AboutDialogFragment previousAboutFragment = (AboutDialogFragment)previousAbout;
                        previousAboutFragment.dismiss();
                    }

                    aboutTransaction.addToBackStack(null);

                    final AboutDialogFragment aboutFragment = AboutDialogFragment.newInstance();
                    aboutFragment.show(aboutTransaction, ABOUT_APP);

                    break;

                case 5:

                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_FEEDBACK);

                    // The mailto SENDTO intent is set as the selector, so the chooser lists apps
                    // that handle mailto. The ACTION_SEND intent carries the recipient and
                    // subject.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:")); // only email apps cold respond
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@charity.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "WT Android App feedback");
                    emailIntent.setSelector(i);
                    startActivity(Intent.createChooser(emailIntent, "Send email feedback"));
                    break;

                case 6:
                    // Same dismiss-then-show pattern as the about row, using the FIREBASE_SIGN_IN
                    // tag.
                    FragmentTransaction signInTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Fragment previousSignIn = getActivity().getSupportFragmentManager().findFragmentByTag(WTTopMenuDialogFragment.FIREBASE_SIGN_IN);
                    if (previousSignIn != null) {
                        FirebaseSignInFragment previousSignInFragment = (FirebaseSignInFragment) previousSignIn;
                        previousSignInFragment.dismiss();
                    }

                    signInTransaction.addToBackStack(null);

                    final FirebaseSignInFragment signInFragment = FirebaseSignInFragment.newInstance();
                    signInFragment.show(signInTransaction, FIREBASE_SIGN_IN);
                    break;

                case 7:

                	GATracking.setEventTag(getActivity(), GATracking.ACTION, GATracking.EVENT_MENU_CLICK_DONATE);

                	// Skips the launch when the host already is DonateActivity.
                	if(!(mContext instanceof DonateActivity)){

                		Intent donateintent = new Intent(mContext, DonateActivity.class);
                		donateintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(donateintent);
                	}
                	break;

                }
          }
        });

        // The usable size is the maximum window bounds minus navigation bar, cutout and system bar
        // insets, counted whether or not those bars are visible. For example, 1080x2400 bounds
        // with no side insets and 80 top plus 120 bottom give 1080x2200.
        WindowMetrics metrics = getActivity().getWindowManager().getMaximumWindowMetrics();
        Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                | WindowInsets.Type.displayCutout()
                | WindowInsets.Type.systemBars());
        int insetsWidth = insets.right + insets.left;
        int insetsHeight = insets.top + insets.bottom;

        Rect bounds = metrics.getBounds();
        Size screenSize = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);

        int width = screenSize.getWidth();
        int height = screenSize.getHeight();

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        wmlp.x = 0;

        // Puts the menu's top at the toolbar's on-screen bottom (its y plus its height) instead of
        // the argument value.
        if(getContext() instanceof PrireDorBaseActivity) {
            // coords[1] is the toolbar's top on screen. A top of 63 with a height of 147 gives
            // mBeginY 210, replacing any argument value.
            PrireDorBaseActivity activity = (PrireDorBaseActivity) getContext();
            View toolbar = activity.getGenericToolbar();
            int[] coords = new int[2];
            toolbar.getLocationOnScreen(coords);
            int toolbarHeight = toolbar.getHeight();
            mBeginY = coords[1] + toolbarHeight;
        }

        // The height fills the rest of the usable height; with a usable height of 2200 and mBeginY
        // 210, the window is 1990 tall.
        wmlp.y = mBeginY;
        wmlp.height = height - mBeginY;
        wmlp.width = width;

        getDialog().getWindow().setAttributes(wmlp);

        // The close icon is the menu's own dismiss control, separate from the row taps.
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public void onDestroy()
    {
        // onMenuClose is sent on destroy rather than on dismiss, pairing it with the onMenuOpen
        // sent from onAttach.
        super.onDestroy();
        if (mMenuViewListener != null) {
            mMenuViewListener.onMenuClose();
        }
    }

    /**
     * Caches the row's title view in the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView title;
    }

    /**
     * Adapter over the fixed string array; each item id is just its position.
     */
    private class HomeMenuListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        private String[] listItems;

        public HomeMenuListAdapter(Context context, String[] items){
            this.layoutInflater = LayoutInflater.from(context);
            listItems = items;
        }

        @Override
        public int getCount() {
            return listItems.length;
        }

        @Override
        public Object getItem(int position) {
            return listItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            ViewHolder holder;

            if(convertView == null){

                convertView = layoutInflater.inflate(R.layout.home_menu_item, parent, false);
                holder = new ViewHolder();

                holder.title = convertView.findViewById(R.id.listtitle);
                convertView.setTag(holder);
            }

           else{
                // A recycled row reuses the holder stored when it was first inflated.
                holder = (ViewHolder)convertView.getTag();
            }

            // Position 7 is the row whose tap starts DonateActivity. It gets the highlight
            // drawable, 10px side margins and MATCH_PARENT height.
            if(position == 7){
                // getContext() here is the enclosing fragment's context, because
                // HomeMenuListAdapter is an inner class.
                holder.title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.changebtnbackground));

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                layoutParam.setMargins(10, 0, 10, 0);
                holder.title.setLayoutParams(layoutParam);

            } else {
                // A recycled Donate row loses the highlight again.
                holder.title.setBackground(null);
                holder.title.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            }

            // The title comes from the array entry at the same position used by the click switch.
            holder.title.setText((String) getItem(position));

            return convertView;
        }
    }
}
