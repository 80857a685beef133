package com.intellij.station.frontend

/**
 * Base name of the resource bundle holding this plugin's messages.
 */
private const val BUNDLE = "messages.StationFrontendBundle"
