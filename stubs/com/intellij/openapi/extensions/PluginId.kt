// IDE stand-in: plugin id.
package com.intellij.openapi.extensions

data class PluginId(val idString: String)
