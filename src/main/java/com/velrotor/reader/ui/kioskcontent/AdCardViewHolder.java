package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

/**
 * The Ad Manager (DFP) card of the kiosk (layout kiosk_dfp_card); DfpKioskHelper fills it.
 */
public class AdCardViewHolder extends ViewHolder {

    /**
     * It keeps no view references of its own; the card's views are reached through mView.
     */
    public AdCardViewHolder(View view) {
        super(view);
    }
}
