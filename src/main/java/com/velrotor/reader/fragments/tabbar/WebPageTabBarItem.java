/*
 * Reads two page URLs and an access flag from XML attributes when inflated, then picks one URL by
 * screen size when its view is built. onInflate must run before onCreateView, because onCreateView
 * reads the fields it fills. If the host screen already shows the chosen URL, the tab is marked as
 * the current one. Otherwise a click starts WebPageActivity with that URL, after an asynchronous
 * user validation when access checking is on.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.activityhelper.ValidateUser;
import com.velrotor.reader.activityhelper.ValidationResponse;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;

public class WebPageTabBarItem extends VelrotorTabBarItem {
    private static final String TAG = WebPageTabBarItem.class.toString();
    private String hdpiURL;
    private String ldpiURL;
    private boolean checkAccess;

    @Override
    public void onInflate(Activity activity,
                          AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray arguments = activity.obtainStyledAttributes(attrs, R.styleable.WebItemFragmentArguments);

        hdpiURL = (String) arguments.getText(R.styleable.WebItemFragmentArguments_hdpi_url);
        ldpiURL = (String) arguments.getText(R.styleable.WebItemFragmentArguments_ldpi_url);
        // When the attribute is absent, checkAccess is false, so clicks open the page with no
        // validation.
        checkAccess = arguments.getBoolean(R.styleable.WebItemFragmentArguments_check_access_to_web_item, false);
        // The TypedArray is recycled only after all three values are read, since it must not be
        // used after recycling.
        arguments.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The hdpi URL is used on big screens, or whenever ldpiURL is empty. For example, a small
        // screen with an empty ldpiURL still gets hdpiURL.
        final String url = Screen.isBigScreen() || !StringHelper.isStringNonEmpty(ldpiURL) ? hdpiURL : ldpiURL;

        // Disabling the view and leaving out the listener keeps a tap from reopening the page
        // already shown.
        if (getActivity() instanceof WebPageActivity && ((WebPageActivity) getActivity()).getURL().equals(url)) {

            view.setEnabled(false);
            view.setSelected(true);
        } else {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleClick(url);

                }
            });
        }

        return view;
    }

    protected void handleClick(final String url) {
        // A failed validation shows a short error toast instead of opening the page.
        if (checkAccess) {
            new ValidateUser(new ValidateUser.ValidateUserResponse() {

                @Override
                public void onResponse(ValidationResponse result) {
                    if (!isAdded()) {
                        // The user has left the screen meanwhile
                        return;
                    }
                    if(result.isValidationSucceded()) {
                        WebPageActivity.startWebPageActivity(getActivity(), url);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_parsing_xml_data), Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } else {
            WebPageActivity.startWebPageActivity(getActivity(), url);
        }
    }
}
