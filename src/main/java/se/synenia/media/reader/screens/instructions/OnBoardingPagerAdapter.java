/*
 * Feeds the instruction pager a fixed sequence of six pages, each built on demand by a factory.
 * The factory list is built once when the adapter is constructed; getCount returns its size, and
 * getItem asks the factory at that position for a new fragment. Five factories pass fixed title,
 * image and description resources to OnBoardingPageFragment. The last one picks its resources from
 * the app config each time it builds its fragment.
 */
package se.synenia.media.reader.screens.instructions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import se.synenia.media.reader.base.R;
import se.synenia.media.reader.fragment.OnBoardingPageFragment;
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory;
import se.synenia.prenly.domain.model.AppConfig;

import androidx.fragment.app.FragmentPagerAdapter;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Built during construction and never changed afterwards, so the page count stays fixed and
     * each list index is a pager position.
     */
    private final List<FragmentFactory> introSlideFactories = createIntroFactories();

    public OnBoardingPagerAdapter(FragmentManager fragmentManager) {
        // With this behavior only the visible page reaches the RESUMED state; the other pages held
        // by the pager stop at STARTED.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    private List<FragmentFactory> createIntroFactories() {
        List<FragmentFactory> introSlideFactories = new ArrayList<>();
        introSlideFactories.add(
                new SimpleIntroFragmentFactory(R.string.help_title_replica_navigation, se.synenia.media.reader.R.drawable.help_navigate_paper_view, R.string.help_description_replica_navigation));
        introSlideFactories.add(
                new SimpleIntroFragmentFactory(R.string.help_title_replica_overview, se.synenia.media.reader.R.drawable.help_overview_paper_view, R.string.help_description_replica_overview));
        introSlideFactories.add(
                new SimpleIntroFragmentFactory(R.string.help_title_adapted_reading, se.synenia.media.reader.R.drawable.help_adapted_reading, R.string.help_description_adapted_reading));
        introSlideFactories.add(
                new SimpleIntroFragmentFactory(R.string.help_title_text_settings, se.synenia.media.reader.R.drawable.help_text_settings, R.string.help_description_text_settings));
        introSlideFactories.add(
                new SimpleIntroFragmentFactory(R.string.help_title_article_list, se.synenia.media.reader.R.drawable.help_article_list, R.string.help_description_article_list));
        introSlideFactories.add(
                new SearchIntroFragmentFactory());
        return introSlideFactories;
    }

    @Override
    public int getCount() {
        return introSlideFactories.size();
    }

    @Override
    public Fragment getItem(final int position) {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position; a position outside 0 to 5 makes the list throw IndexOutOfBoundsException.
        return introSlideFactories.get(position).createFragment();
    }

    /**
     * Each call builds a new page fragment.
     */
    public interface FragmentFactory {

        Fragment createFragment();
    }

    /**
     * Holds three resource ids and passes them unchanged to OnBoardingPageFragment.createInstance.
     */
    public static class SimpleIntroFragmentFactory implements FragmentFactory {

        private final int titleRes;
        private final int drawableRes;
        private final int descriptionRes;

        public SimpleIntroFragmentFactory(final int titleRes, final int drawableRes, final int descriptionRes) {
            this.titleRes = titleRes;
            this.drawableRes = drawableRes;
            this.descriptionRes = descriptionRes;
        }

        @Override
        public Fragment createFragment() {
            return OnBoardingPageFragment.createInstance(titleRes, drawableRes, descriptionRes);
        }
    }

    public static class SearchIntroFragmentFactory implements FragmentFactory {
        /**
         * Only the enclosing adapter can call this constructor.
         */
        private SearchIntroFragmentFactory() {}

        @Override
        public Fragment createFragment() {
            // The config is read each time the fragment is built, so the page matches the config
            // at that moment.
            AppConfig appConfig = ConfigurationRepositoryFactory.INSTANCE.getRepo().getAppConfig();
            int titleRes;
            int drawableRes;
            int descriptionRes;

            // A null config takes the else branch, the same as a config with archive search
            // disabled.
            if(appConfig != null && appConfig.isArchiveSearchEnabled()) {
                titleRes = R.string.help_title_search;
                drawableRes = se.synenia.media.reader.R.drawable.help_search;
                descriptionRes = R.string.help_description_search;
            }else {
                titleRes = R.string.help_title_available_offline;
                drawableRes = se.synenia.media.reader.R.drawable.help_saved_offline;
                descriptionRes = R.string.help_description_available_offline;
            }
            return OnBoardingPageFragment.createInstance(titleRes, drawableRes, descriptionRes);
        }
    }
}
