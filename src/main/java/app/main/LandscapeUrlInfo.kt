/*
 * Mutable holder for the landscape and comment ids parsed from one link.
 */
package app.main

class LandscapeUrlInfo {
    var landscapeUri: String = ""
    var commentId: String = ""
}
