// IDE stand-in: plugin manager: the loaded plugins are the ids in `idea.loaded.plugins`.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

object PluginManagerCore {
  fun isLoaded(id: PluginId) = id.idString in System.getProperty("idea.loaded.plugins", "").split(",")
}
