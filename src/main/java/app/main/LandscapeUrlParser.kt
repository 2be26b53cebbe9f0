/*
 * Turns landscape links into ids. A numeric last path segment keeps the URL form, and any other
 * segment becomes a fixed prefix plus that segment.
 */
package app.main

import android.net.Uri

object LandscapeUrlParser {
    fun parseLandscapeUrl(urlString: String): LandscapeUrlInfo {
        val url = Uri.parse(urlString)
        
        val info = LandscapeUrlInfo()

        // The fragment must exist and has its commento- text removed. A fragment commento-42 gives
        // comment id 42, and a link with no fragment throws.
        info.commentId = checkNotNull(url.fragment?.replace("commento-", ""))

        val landscapeUrl = Uri.Builder()
            .scheme(url.scheme)
            .authority(url.authority)
            .path(url.path).build()

        info.landscapeUri = landscapeUrl.toString()

        val landscapeId = checkNotNull(landscapeUrl.lastPathSegment)
        try {
            landscapeId.toInt()
        } catch (e: NumberFormatException) {
            info.landscapeUri = "com.yowindow.${landscapeId}"
        }

        return info
    }

    fun getLandscapeId(urlString: String): String {
        val url = Uri.parse(urlString)
        val landscapeId = checkNotNull(url.lastPathSegment)
        return try {
            landscapeId.toInt()
            urlString
        } catch (e: NumberFormatException) {
            "com.yowindow.${landscapeId}"
        }
    }
}
