/*
 * App-wide configuration that Jackson builds from JSON, skipping unknown properties and reading
 * archiveDatepickerEarliestDate as a yyyy-MM-dd string. Most fields are optional and mutable,
 * defaulting to null, false or an empty list, while settings and fetchedOnline must be supplied.
 * Helper methods turn raw fields such as auth, appRating and contextToken into yes-or-no answers
 * or a RatingSystem. equals and hashCode look at only some fields, so configs differing only in,
 * say, cmp or fetchedOnline count as equal.
 */
package se.synenia.domain.model

import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonValue

import java.util.ArrayList
import java.util.Date

import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.model.startpage.TabPage
import se.synenia.domain.reporting.model.Statistics

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfig(
    public var appName: String? = null,
    @field:JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
    @JvmField
    public var archiveDatepickerEarliestDate: Date? = null,
    public var auth: Auth? = null,
    public var cmp: Cmp? = null,
    @JvmField
    public var favorites: AppConfigFavorites? = null,
    public var isAppHasIssueSearch: Boolean = false,
    @JvmField
    public var homeTabChecksum: String? = null,
    public var isSharingEnabled: Boolean = false,
    public var topBarBackgroundColor: String? = null,
    public var topBarTextColor: String? = null,
    public var tabBarSelectedTextColor: String? = null,
    public var tabBarBackgroundColor: String? = null,
    @JvmField
    public var tabPages: List<TabPage> = ArrayList(),
    @JvmField
    public var inAppProducts: List<InAppProducts> = ArrayList(),
    @JvmField
    public var titlesWithAds: List<Int> = ArrayList(),
    @JvmField
    public var startPage: StartPageData? = null,
    @JvmField
    public var statistics: Statistics? = null,
    @JvmField
    public var mediaHost: String? = null,
    @JvmField
    public var settings: AppConfigSettings,
    @JvmField
    public var archiveTitleSingleSelect: Boolean = false,
    public var appRating: String? = null,
    @JvmField
    public var titlePage: TitlePage? = null,
    public var contextToken: ContextToken? = null,
    @JvmField
    public var collectiveWorkMode: CollectiveWorkMode? = null,

    /**
     * Whether this config object was last fetched via an online request.
     */
    @JvmField
    public val fetchedOnline: Boolean,
) {
    // True when at least one in-app product is listed; the default empty list gives false.
    public fun hasProducts(): Boolean {
        return !inAppProducts.isEmpty()
    }

    // Only an auth value of type Spid yields true; null or any other auth type yields false.
    public fun isLoginModuleExternal(): Boolean {
        // SPiD auth counts as an external login module
        return auth is Spid
    }

    // Derives the system from appRating, so an unset appRating resolves to NEVER.
    public fun resolveRatingSystem(): RatingSystem {
        return RatingSystem.fromRatingType(appRating)
    }

    // A null contextToken and an enabled flag that is not true both give false.
    public fun useContextToken(): Boolean {
        return contextToken?.enabled == true
    }

    // isAllowingRating defaults to true; NEVER is the only constant that sets it to false.
    public enum class RatingSystem(public val isAllowingRating: Boolean = true) {
        NEVER(false),
        FREQUENT_PUBLICATIONS;

        public companion object {
            /**
             * Matching ignores case, so "Frequent_Publications" gives FREQUENT_PUBLICATIONS, while
             * null or "weekly" gives NEVER.
             */
            public fun fromRatingType(type: String?): RatingSystem {
                // will always default to NEVER if the type does not match
                return if ("frequent_publications".equals(type, ignoreCase = true)) {
                    FREQUENT_PUBLICATIONS
                } else {
                    NEVER
                }
            }
        }
    }

    // The @JsonValue field makes Jackson use the lowercase string, such as "continuous", as this
    // enum's JSON form.
    public enum class CollectiveWorkMode(@field:JsonValue public val jsonValue: String) {
        Continuous("continuous"),
    }

    // Checks fourteen fields one by one and returns false at the first difference; fields such as
    // tabBarBackgroundColor, favorites and settings are not compared.
    override fun equals(other: Any?): Boolean {
        if (other !is AppConfig) return false
        if (appName != other.appName) return false
        if (auth != other.auth) return false
        if (homeTabChecksum != other.homeTabChecksum) return false
        if (isSharingEnabled != other.isSharingEnabled) return false
        if (topBarBackgroundColor != other.topBarBackgroundColor) return false
        if (topBarTextColor != other.topBarTextColor) return false
        if (tabBarSelectedTextColor != other.tabBarSelectedTextColor) return false
        if (tabPages != other.tabPages) return false
        if (inAppProducts != other.inAppProducts) return false
        if (appRating != other.appRating) return false
        if (mediaHost != other.mediaHost) return false
        if (contextToken != other.contextToken) return false
        if (isAppHasIssueSearch != other.isAppHasIssueSearch) return false
        if (archiveTitleSingleSelect != other.archiveTitleSingleSelect) return false
        return true
    }

    // Uses only appName and homeTabChecksum, both checked in equals, so equal configs hash alike;
    // with both null the result is 31 * 0 + 0 = 0.
    override fun hashCode(): Int {
        var result = appName?.hashCode() ?: 0
        result = 31 * result + (homeTabChecksum?.hashCode() ?: 0)
        return result
    }
}
