package se.synenia.media.reader.utils

import se.synenia.domain.model.Repository

/** Hands out the one content repository of the app, once the app has set it. */
object RepositoryFactory {

    private var repository: Repository? = null

    fun setRepo(repository: Repository?) {
        this.repository = repository
    }

    /**
     * Throws until setRepo has received a repository; setRepo(null) brings that state back.
     */
    fun obtainRepo(): Repository =
        repository ?: throw IllegalStateException("No content repository has been set")
}
