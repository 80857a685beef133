/*
 * Looks up localized UI strings by key in the frontend message resource bundle.
 */
package com.intellij.station.frontend

import com.intellij.DynamicBundle

private const val BUNDLE = "messages.StationFrontendBundle"

object StationFrontendBundle : DynamicBundle(BUNDLE) {
  fun message(key: String): String = getMessage(key)
}
