package se.synenia.domain.deeplinks

import android.net.Uri

import unnamed.bx5

/** Parses deep link URIs. */
public interface DeepLinkParser {

    /** @return The type of link that was parsed  */
    public fun parse(uri: Uri): bx5
}
