// IDE stand-in: welcome screen settings and data keys.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.util.Key
import javax.swing.Icon

object FlatWelcomeFrame {
  val USE_TABBED_WELCOME_SCREEN get() = System.getProperty("use.tabbed.welcome.screen", "true").toBoolean()
}

object WelcomeScreenActionsUtil {
  /**
   * Unnamed here; platform keys are created with a name.
   */
  val NON_MODAL_WELCOME_SCREEN = DataKey<Boolean>()
  val TEXT_BUTTON_ICON = Key<Icon>()
  val TEXT_BUTTON_RIGHT_ICON = Key<Icon>()
}
