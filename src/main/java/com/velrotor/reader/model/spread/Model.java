package com.velrotor.reader.model.spread;

import android.content.Intent;
import android.os.Bundle;

/**
 * One part of the reader's state (pages, search hits, hit zones, ads) that follows the reader's life and page flips.
 */
public interface Model {

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    /**
     * A new intent may open another issue; ZoneHandler drops its cached zones here.
     */
    void onIntent(Intent intent, Bundle savedInstanceState);

    /**
     * @return true when the flip was taken (the part may refuse it, e.g. a flip too soon after the last one)
     */
    boolean onPageFlip(Direction direction);
}
