/*
 * Builds log text by joining a tag to a child tag or message with " - ".
 */
package si.ralvelix.hhone.utils

fun appendTag(parentTag: String, childTag: String): String {
    return "$parentTag - $childTag"
}

fun buildLog(tag: String, message: String): String {
    return "$tag - $message"
}
