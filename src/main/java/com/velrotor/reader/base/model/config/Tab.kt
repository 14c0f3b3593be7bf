package com.velrotor.reader.base.model.config

/** An additional kiosk tab of the app configuration ("tabs"): its place, title, titles and options. */
class Tab(var index: Int, val title: String, val titles: Array<String>) {
    /**
     * The options start as false or empty and are set after construction.
     */
    var count: Int = 0
    var isArchive: Boolean = false
    var isSectionsUnderCoverCard: Boolean = false
    var isTitlePicker: Boolean = false
    var isShowRss: Boolean = false
    var isShowVideo: Boolean = false
    var isShowRelatedPublications: Boolean = false
    var relatedTags: String = ""
    var relatedMatchTags: String = ""
    var relatedTagsMode: String = ""
}
