package se.synenia.domain.deeplinks

/** Default URI matcher that matches nothing. */
public object DefaultDeepLinkParserUriMatcherClosure : (DefaultDeepLinkParser.Matcher) -> Nothing? {
    /**
     * Every matcher yields null, so no URI is ever matched.
     */
    override fun invoke(it: DefaultDeepLinkParser.Matcher): Nothing? {
        return null
    }
}
