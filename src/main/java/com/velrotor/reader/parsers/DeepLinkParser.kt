/*
 * Turns a deep-link path into a flat string map with keys such as argument, customer, title,
 * catalog, date, page, article and goto. parseDeepLink branches on the path's leading prefix. A
 * titles path is split into customer, title and a sub-route, and publication, date and latest
 * routes hand any trailing part to handlePublicationSuffix to pick out a page or article. A path
 * matching no prefix yields an empty map.
 */
package com.velrotor.reader.parsers

import java.net.URLDecoder

private const val ARTICLES = "articles"

private const val TITLES = "/titles/"
private const val GOTO = "/goto/"
private const val DATES = "/dates/"
private const val SEARCH = "/search"
private const val LATEST = "/latest"
private const val CONTROL = "/control"

private const val PUBLICATIONS = "/publications/"
private const val PAGE = "page"


/**
 * The suffix is split at its first slash only. Example: "page/3" gives page=3, and "articles/a/b"
 * gives article="a/b". A bare "articles" gives an empty article, and any other first token adds
 * nothing.
 */
private fun handlePublicationSuffix(suffix: String, map: HashMap<String, String>) {
    val tokens = suffix.split(Regex("/"), 2)
    if (tokens.size > 1) {
        if (tokens[0] == PAGE) {
            map[PAGE] = tokens[1]
        } else if (tokens[0] == ARTICLES) {
            map["article"] = tokens[1]
        }
    } else if (tokens.isNotEmpty() && tokens[0] == ARTICLES) {
        map["article"] = ""
    }
}

fun parseDeepLink(path: String): Map<String, String> {
    val map = HashMap<String, String>()
    when {
        path.startsWith(LATEST) -> {
            map["argument"] = "open"
        }
        path.startsWith(TITLES) -> {

            // decode properties - ie /<customer>/<title>/publications|dates|latest|search/...
            val titles = path.substringAfter(TITLES)
            val customer = titles.substringBefore("/")

            // Example: "/titles/acme/daily/publications/123/page/4" gives customer "acme" and
            // title "acme/daily". The remaining "/publications/123/page/4" then yields
            // argument=open, catalog=123 and page=4.
            val splitAfterCustomer = titles.substringAfter("$customer/")
            val title = splitAfterCustomer.substringBefore("/")

            map["customer"] = customer
            map["title"] = "$customer/$title"

            // The remainder after customer and title selects the sub-route below.
            val pArgument = titles.substringAfter("$customer/$title")

            when {
                pArgument.startsWith(PUBLICATIONS) -> {
                    val args = pArgument.substringAfter(PUBLICATIONS)
                    // A bare "/publications/" with nothing after it sets no argument, leaving only
                    // customer and title in the map.
                    if (args.isNotEmpty()) {
                        map["argument"] = "open"
                        val tokens = args.split(Regex("/"), 2)
                        if (tokens.isNotEmpty()) {
                            map["catalog"] = tokens[0]
                        }
                        if (tokens.size > 1) {
                            handlePublicationSuffix(tokens[1], map)
                        }
                    }
                }
                // This is the same shape as publications, but the first segment is stored as date
                // instead of catalog.
                pArgument.startsWith(DATES) -> {
                    val args = pArgument.substringAfter(DATES)
                    if (args.isNotEmpty()) {
                        map["argument"] = "open"
                        val tokens = args.split(Regex("/"), 2)
                        if (tokens.isNotEmpty()) {
                            map["date"] = tokens[0]
                        }
                        if (tokens.size > 1) {
                            handlePublicationSuffix(tokens[1], map)
                        }
                    }
                }
                // Example: "/latest/articles/x" leaves "articles/x" after the leading slash is
                // dropped, giving article=x. A bare "/latest" only sets argument=open.
                pArgument.startsWith(LATEST) -> {
                    map["argument"] = "open"
                    var argumentString = pArgument.substringAfter(LATEST)
                    argumentString = argumentString.substringAfter("/")
                    if (argumentString.isNotEmpty()) {
                        handlePublicationSuffix(argumentString, map)
                    }
                }
                pArgument.startsWith(SEARCH) -> {
                    map["argument"] = "search"
                }
                else -> {
                    map["argument"] = "show"
                }
            }
        }
        path.startsWith(CONTROL) -> {
            map["argument"] = "control"
            val pArgument = path.substringAfter(CONTROL)
            when {
                // URLDecoder also turns '+' into a space, so the goto value is the fully decoded
                // form of everything after "/goto/".
                pArgument.startsWith(GOTO) -> {
                    try {
                        val url = URLDecoder.decode(
                            pArgument.substringAfter(
                                GOTO
                            ), "UTF-8"
                        )
                        map["goto"] = url
                    } catch (e: IllegalArgumentException) {
                        // malformed percent-encoding: leave the goto target unset
                    }
                }
            }
        }
        path.startsWith(SEARCH) -> {
            map["argument"] = "search"
        }
    }
    // Keys are present only for the parts the path actually contained; callers must expect missing
    // entries.
    return map
}
