package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.model.ProvisionalKt;

/**
 * A kiosk page that shows the content (cards) of one issue.
 */
public interface IKioskContentFragment {

    /** @return the issue whose content the page shows, or null */
    ProvisionalKt.ProvisionalItem getProvisional();

    /** Refresh the read state of the article teaser cards. */
    void updateArticleTeasers();

    /** Refresh the read state of the RSS cards. */
    void updateRssTeasers();
}
