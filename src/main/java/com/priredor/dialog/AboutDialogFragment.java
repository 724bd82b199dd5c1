/*
 * Shows an about screen as a title-less dialog sized to the whole display. It fills the credit
 * texts from HTML string resources, makes three texts open web links when tapped, and makes a
 * close text dismiss the dialog. When the hosting activity implements WTMenuViewListener, onAttach
 * calls its onMenuOpen and onDestroy later calls onMenuClose, so the activity hears of each open
 * and each teardown.
 */
package com.priredor.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.priredor.R;

public class AboutDialogFragment extends DialogFragment {

    private TextView mCloseTV;
    private TextView mNaturePhotographersTV;
    private Context mContext;
    /**
     * Stays null when the activity does not implement the interface, and onDestroy checks for that
     * before calling onMenuClose.
     */
    private WTMenuViewListener mMenuViewListener;
    private TextView mWTMediaLibTV;
    private TextView mWikimediaTV;
    private TextView mGeographTV;
    private TextView mAlamyTV;
    private TextView mForestryCommissionTV;
    private TextView mIllustrationsTV;
    private TextView mBotanicalKeyTV;
    private TextView mAboutUsTV;
    private TextView mAppDevByTV;
    private TextView mSupportTextTV;

    /**
     * Sets no arguments, so the dialog needs no state passed in to build itself.
     */
    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (activity instanceof WTMenuViewListener) {
            mMenuViewListener = (WTMenuViewListener) activity;
            // Runs at attach time, before onCreate and onCreateView, so the activity is told of
            // the open before the dialog content exists.
            mMenuViewListener.onMenuOpen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created. STYLE_NO_TITLE removes
        // the title bar and the theme styles the window.
        setStyle(STYLE_NO_TITLE, R.style.WT_Widget_Styled_TopMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the dialog. Every id looked up below must
        // exist in this layout, or the later setText and listener calls throw
        // NullPointerException.
        View v = inflater.inflate(R.layout.aboutapp, container, false);

        mCloseTV = v.findViewById(R.id.close);
        mNaturePhotographersTV = v.findViewById(R.id.photographers_ltd);
        mWTMediaLibTV = v.findViewById(R.id.wt_media_lib);
        mWikimediaTV = v.findViewById(R.id.wikimedia_commons);
        mGeographTV = v.findViewById(R.id.geograph);
        mAlamyTV = v.findViewById(R.id.alamy);
        mForestryCommissionTV = v.findViewById(R.id.forestrycommission);
        mIllustrationsTV = v.findViewById(R.id.illustrations);
        mBotanicalKeyTV = v.findViewById(R.id.botanical_key_comp_by);
        mAboutUsTV = v.findViewById(R.id.aboutust_txt3);
        mAppDevByTV = v.findViewById(R.id.app_dev_by);
        mSupportTextTV = v.findViewById(R.id.support_text);
        // DialogFragment creates the dialog before onCreateView, so getDialog() has a window here.
        // The size is read in pixels from the default display.
        WindowManager wm = getDialog().getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.x = 0;
        // The window starts at the screen's top, the height takes the full display height and the
        // width the full display width. For example, a 1080x1920 display gives x=0, y=0,
        // height=1920 and width=1080.
        params.y = 0;
        params.height = height;
        params.width = width;

        // setAttributes applies the changed values to the window.
        getDialog().getWindow().setAttributes(params);

        // add spans to the text
        mNaturePhotographersTV.setText(Html.fromHtml(getString(R.string.photographers_ltd)));
        // Html.fromHtml turns the markup in each string resource into styled text for the view.
        mWTMediaLibTV.setText(Html.fromHtml(getString(R.string.wt_media_lib)));
        mWikimediaTV.setText(Html.fromHtml(getString(R.string.wikimedia_commons)));
        mGeographTV.setText(Html.fromHtml(getString(R.string.geograph)));
        mAlamyTV.setText(Html.fromHtml(getString(R.string.alamy)));
        mForestryCommissionTV.setText(Html.fromHtml(getString(R.string.forestrycommission)));
        mIllustrationsTV.setText(Html.fromHtml(getString(R.string.illustrations)));
        mBotanicalKeyTV.setText(Html.fromHtml(getString(R.string.botanical_key_comp_by)));

        // Each link handler reads its URL string when tapped and starts an ACTION_VIEW intent. If
        // no app can handle the intent, startActivity throws ActivityNotFoundException.
        mAppDevByTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_sociallybright)));
                startActivity(i);
            }
        });
        mAboutUsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_priredor)));
                startActivity(i);
            }
        });
        mSupportTextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_priredor_donate)));
                startActivity(i);
            }
        });

        mCloseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing removes the fragment, which leads to onDestroy and its onMenuClose
                // call.
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void dismiss() {
        // Adds nothing beyond DialogFragment's own dismiss.
        super.dismiss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onMenuClose runs on any destruction of the fragment, not only after the close tap, and
        // pairs with the onMenuOpen call made in onAttach.
        if (mMenuViewListener != null) {
            mMenuViewListener.onMenuClose();
        }

    }
}
