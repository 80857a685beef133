// IDE stand-in: icon set: blank icons.
package com.intellij.icons

import javax.swing.ImageIcon

object AllIcons {
  object Nodes {
    val Plugin = ImageIcon()
  }
}
