/*
 * Describes one navigation tab by icon, optional name and type, with extra web-view settings that
 * only matter for custom tabs. All properties are vars, so the derived id is recomputed on every
 * read and follows later changes to type or properties.
 */
package se.synenia.domain.model.startpage

data class TabPage(
    var icon: TabPageIcon,
    var name: String?,
    var type: TabPageType,
    var customTabProperties: CustomTabProperties? = null,
) {

    // Custom tabs are identified by their URL, all other tabs by their type name.
    val id: String
        get() {
            when (type) {
                TabPageType.CUSTOM -> {
                    // When a CUSTOM tab has no properties, control falls through and its id is
                    // "CUSTOM", which every such tab shares.
                    customTabProperties?.let {
                        return it.url
                    }
                }

                else -> null
            }
            return type.name
        }

    enum class TabPageIcon {
        CALENDAR,
        CART,
        CHESS_HORSE,
        CLOCK,
        CONTACT,
        DOWNLOAD,
        GALLERY,
        GEAR,
        GRID,
        HEADPHONES,
        HEART,
        HEART_OUTLINE,
        HOUSE,
        LINK,
        LIST,
        MAGNIFIER,
        MICROPHONE,
        NEWS,
        NEWSPAPER,
        SEARCH,
        SUDOKU,
        TOOLS,
        USER,
        USER_WITH_PAPER,
        VIDEO,
        WEB,
        UNKNOWN,
    }

    enum class TabPageType {
        START,
        ARCHIVE,
        MY_CONTENT,
        TITLE_PAGE,
        PODCASTS,
        SETTINGS,
        CUSTOM,
        UNKNOWN,
    }

    /**
     * The header list is mutable, so its contents can change while the reference stays fixed.
     */
    data class CustomTabProperties(
        val extraHttpHeaders: MutableList<String>,
        val url: String,
        val showBrowserNavigator: Boolean,
        val enableJsBridge: Boolean,
    )
}
