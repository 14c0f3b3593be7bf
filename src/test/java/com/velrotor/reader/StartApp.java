package com.velrotor.reader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.ui.KioskHost;
import com.velrotor.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * README's start command, not a test (surefire leaves it out unless asked for by name): starts the
 * content server stand-in, then the app from its launcher under Robolectric, follows it to the
 * kiosk and prints each of its tabs with what it shows (the issue tabs' cards, the archive's issues).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Binds the port directly and does not wait as ServerPort does, so a port that is still
        // held ends the run at once.
        ContentServer server = ContentServer.start(ContentServer.DEFAULT_PORT, new File(ContentServer.DEFAULT_DATA));
        try {
            Activity screen = KioskHost.startFromLauncher();
            ViewPager pager = screen.findViewById(R.id.kiosk_view_pager);
            // Waits up to 30 s for the pager's adapter. The loop below checks for null again, so
            // if the pager never fills, only the activity line is printed.
            KioskHost.runUntil(() -> pager != null && pager.getAdapter() != null, 30000);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
            for (int i = 0; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                String tab = String.valueOf(pager.getAdapter().getPageTitle(i));
                View page = KioskHost.tapTab(screen, tab);
                // The condition never holds, so this only lets the app run for 3 s while the
                // tapped tab loads its content.
                KioskHost.runUntil(() -> false, 3000);
                System.out.println("-- tab " + tab);
                for (String line : texts(page)) {
                    System.out.println("   " + line);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Collects visible views only, depth first in child order. A hidden group hides its whole
     * subtree, and empty texts are left out.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
