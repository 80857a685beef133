/*
 * Loads the plugin's icons once, from classpath resources next to this class, into fields that
 * Java can read directly.
 */
package com.intellij.station.frontend.icons

import com.intellij.openapi.util.IconLoader

object StationFrontendIcons {
  @JvmField val Toolbox = load("/icons/toolbox.png")
  @JvmField val ToolboxWelcome = load("/icons/toolboxWelcome.png")
  @JvmField val PopupBackgroundGrad = load("/icons/popupBackgroundGrad.png")

  private fun load(path: String) = IconLoader.getIcon(path, StationFrontendIcons::class.java)
}
