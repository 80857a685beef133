// IDE stand-in: wrapper panel.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper : JPanel(BorderLayout()) {
  fun setContent(content: JComponent) { removeAll(); add(content) }
}
