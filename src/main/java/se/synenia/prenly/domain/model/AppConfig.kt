/*
 * Holds the app configuration: branding colors, tabs, products, auth, statistics, settings and
 * related options, all mutable except fetchedOnline. Equality covers only a chosen subset of
 * fields, so two configs that differ elsewhere still compare equal. hashCode hashes only appName
 * and homeTabChecksum, which equals also compares, so the two stay consistent. Nested enums turn
 * rating strings into a RatingSystem and name the collective work mode.
 */
package se.synenia.prenly.domain.model

import java.util.Date

import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.model.*
import se.synenia.domain.model.AppConfig.CollectiveWorkMode
import se.synenia.domain.model.startpage.TabPage
import se.synenia.domain.reporting.model.Statistics

class AppConfig(
    var appBaseUrl: String? = null,
    var appName: String? = null,
    @JvmField var archiveDatepickerEarliestDate: Date? = null,
    var auth: Auth? = null,
    var cmp: Cmp? = null,
    @JvmField var favorites: AppConfigFavorites? = null,
    var isArchiveSearchEnabled: Boolean = false,
    @JvmField var homeTabChecksum: String? = null,
    var isSharingEnabled: Boolean = false,
    /**
     * Color of the top bar.
     */
    var topBarBackgroundColor: String? = null,
    /**
     * Text color of the top bar.
     */
    var topBarTextColor: String? = null,
    /**
     * Selected tab text color of the tab bar.
     */
    var tabBarSelectedTextColor: String? = null,
    /**
     * Background color of the tab bar.
     */
    var tabBarBackgroundColor: String? = null,
    @JvmField var tabPages: MutableList<TabPage?> = ArrayList<TabPage?>(),
    var inAppProducts: MutableList<InAppProduct?> = ArrayList<InAppProduct?>(),
    @JvmField var titlesWithAds: MutableList<Int?> = ArrayList<Int?>(),
    @JvmField var startPage: StartPageData? = null,
    @JvmField var statistics: Statistics,
    @JvmField var mediaHost: String? = null,
    @JvmField var settings: AppConfigSettings,
    @JvmField var archiveTitleSingleSelect: Boolean = false,
    var appRating: String? = null,
    @JvmField var titlePage: TitlePage? = null,
    var contextToken: ContextToken? = null,
    @JvmField var collectiveWorkMode: CollectiveWorkMode? = null,
    /**
     * Whether the app config was fetched online.
     */
    @JvmField val fetchedOnline: Boolean,
) {
    /**
     * True only when auth is a Spid instance; a null auth or any other Auth gives false.
     */
    fun isLoginModuleExternal(): Boolean {
        return auth is Spid
    }

    /**
     * Ignores tabBarBackgroundColor, settings, statistics, startPage, titlePage, favorites,
     * fetchedOnline and the other unlisted fields, so configs that differ only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is AppConfig) {
            return false
        }
        val appConfig = other
        if (appName != appConfig.appName) {
            return false
        }
        if (auth != appConfig.auth) {
            return false
        }

        if (homeTabChecksum != appConfig.homeTabChecksum) {
            return false
        }

        if (isSharingEnabled != appConfig.isSharingEnabled) {
            return false
        }
        if (topBarBackgroundColor != appConfig.topBarBackgroundColor) {
            return false
        }
        if (topBarTextColor != appConfig.topBarTextColor) {
            return false
        }
        if (tabBarSelectedTextColor != appConfig.tabBarSelectedTextColor) {
            return false
        }
        // List equality compares elements in order, so the same tabs in a different order make the
        // configs unequal.
        if (tabPages != appConfig.tabPages) {
            return false
        }
        if (inAppProducts != appConfig.inAppProducts) {
            return false
        }
        if (appRating != appConfig.appRating) {
            return false
        }
        if (mediaHost != appConfig.mediaHost) return false
        if (contextToken != appConfig.contextToken) return false
        if (isArchiveSearchEnabled != appConfig.isArchiveSearchEnabled) return false
        if (archiveTitleSingleSelect != appConfig.archiveTitleSingleSelect) return false
        return true
    }

    /**
     * Both hashed fields are vars, so changing them after the object is put in a hash-based
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = appName?.hashCode() ?: 0
        result = result * 31 + (homeTabChecksum?.hashCode() ?: 0)
        return result
    }

    /**
     * Null entries count too: a list that holds a single null still returns true.
     */
    fun hasProducts(): Boolean {
        return !inAppProducts.isEmpty()
    }

    /**
     * isAllowingRating defaults to true, so only NEVER disallows rating.
     */
    enum class RatingSystem(val isAllowingRating: Boolean = true) {
        NEVER(false),

        FREQUENT_PUBLICATIONS;

        companion object {
            fun fromRatingType(ratingType: String?): RatingSystem {
                // The match ignores case, so "Frequent_Publications" gives FREQUENT_PUBLICATIONS,
                // while null, empty or any other text gives NEVER.
                return if ("frequent_publications".equals(ratingType, ignoreCase = true)) {
                    FREQUENT_PUBLICATIONS
                } else {
                    NEVER
                }
            }
        }
    }

    enum class CollectiveWorkMode(val jsonValue: String) {
        Continuous("continuous"),
    }
}
