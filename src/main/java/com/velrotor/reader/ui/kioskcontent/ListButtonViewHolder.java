/*
 * Holds the single button of a list footer row, looked up by id from the inflated layout.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;

import com.velrotor.reader.R;

public class ListButtonViewHolder extends ViewHolder {
    final Button mButton;
    public ListButtonViewHolder(View itemView) {
        super(itemView);
        mButton = (Button) itemView.findViewById(R.id.button);
    }
}
