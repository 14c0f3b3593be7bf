/*
 * Lists the two sort orders, each paired with the string matched against sortOrder.
 */
package se.synenia.domain.model.startpage

enum class SortOrderType(val value: String) {
    PUBLISH_DATE_DESC("publish_date_desc"),
    PUBLISH_DATE_ASC("publish_date_asc")
}
