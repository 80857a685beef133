// IDE stand-in: popups: the content in an undecorated window.
package com.intellij.openapi.ui.popup

import javax.swing.JComponent
import javax.swing.JWindow

object JBPopupFactory {
  fun getInstance() = this
  /**
   * Ignores focus; the platform's builder makes that component take focus first.
   */
  fun createComponentPopupBuilder(content: JComponent, focus: JComponent?) = ComponentPopupBuilder(content)
}

class ComponentPopupBuilder(private val content: JComponent) {
  fun createPopup() = JBPopup(content)
}

class JBPopup(private val content: JComponent) {
  private val window by lazy { JWindow().apply { add(content); pack() } }
  fun showInFocusCenter() = window.run { setLocationRelativeTo(null); isVisible = true }
  fun cancel() = window.dispose()
}
