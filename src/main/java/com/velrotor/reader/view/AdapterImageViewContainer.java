/*
 * Interface that adds AdapterView-style members, such as adapter access, child views, selection,
 * item listeners and visible positions, to ImageContainerView. It also adds a setter for an image
 * view id and one for a title TextView. This lets any widget that implements it be driven as an
 * adapter-backed list of image containers.
 */
package com.velrotor.reader.view;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrotor.reader.fragments.helper.ImageContainerView;

public interface AdapterImageViewContainer extends ImageContainerView {

    Adapter getAdapter();

    View getChildAt(int position);

    void setAdapter(BaseAdapter adapter);

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setSelection(int position);

    int getSelectedItemPosition();

    Object getSelectedItem();

    void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l);

    public int getFirstVisiblePosition();

    public int getLastVisiblePosition();

    /**
     * Unlike the AdapterView-style members above, this takes an id; how it is used is left to each
     * implementation.
     */
    public void setImageViewID(int infoImageViewId);

    public void setTitleView(TextView articleInfoTitleView);
}
