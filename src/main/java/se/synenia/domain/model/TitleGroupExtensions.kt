package se.synenia.domain.model

/**
 * Filter and sort titles according to the title ids of this group.
 * @return List<Title>
 */
fun TitleGroup.getTitles(titles: Collection<Title>): List<Title> {
    return getTitles(titles, TitleGroup.TitleType.all)
}

fun TitleGroup.getTitles(
    titles: Collection<Title>,
    titleType: TitleGroup.TitleType
): List<Title> {
    // Keeps only titles whose id appears in titleIds, in titleIds order. Ids with no matching
    // title are skipped.
    var titles: List<Title> = this.filterAndSortTitles(titles)
    val filteredTitles: MutableList<Title> = mutableListOf()
    // main keeps type "standard" and insert keeps "insert". Any other TitleType returns every
    // grouped title.
    when (titleType) {
        TitleGroup.TitleType.main -> {
            for (title in titles) {
                if ("standard" == title.type) {
                    filteredTitles.add(title)
                }
            }
            titles = filteredTitles
        }

        TitleGroup.TitleType.insert -> {
            for (title in titles) {
                if ("insert" == title.type) {
                    filteredTitles.add(title)
                }
            }
            titles = filteredTitles
        }

        else -> titles
    }
    return titles
}

/**
 * Filter titles to only the tids listed in this TitleGroup, and
 * sort them according to that order.
 * @param rawTitles Unsorted list of titles.
 * @return List<Title>
 */
private fun TitleGroup.filterAndSortTitles(rawTitles: Collection<Title?>): List<Title> {
    val titles: MutableList<Title> = mutableListOf()
    for (i in this.titleIds) {
        for (title in rawTitles) {
            // A null entry in rawTitles throws here. Only the first title with a given id is
            // taken.
            if (title!!.id == i) {
                titles.add(title)
                break
            }
        }
    }
    return titles
}
