// IDE stand-in: UI flags and icons: the new UI is registry key `ide.experimental.ui`; the spinner is blank.
package com.intellij.ui

import com.intellij.openapi.util.registry.Registry
import javax.swing.ImageIcon

object ExperimentalUI {
  fun isNewUI() = Registry.`is`("ide.experimental.ui")
}

class AnimatedIcon {
  class Default {
    companion object {
      val INSTANCE = ImageIcon()
    }
  }
}
