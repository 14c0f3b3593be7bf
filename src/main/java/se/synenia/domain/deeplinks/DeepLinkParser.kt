package se.synenia.domain.deeplinks

import android.net.Uri

import io.reactivex.rxjava3.core.Single
import se.synenia.domain.model.Destination

/** Parses deep link URIs. */
public interface DeepLinkParser {

    /** @return The type of link that was parsed  */
    public fun parse(uri: Uri): Single<Destination>
}
