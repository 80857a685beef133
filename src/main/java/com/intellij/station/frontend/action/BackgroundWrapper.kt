/*
 * Wraps a component in a panel whose background is a gradient icon.
 */
package com.intellij.station.frontend.action

import com.intellij.station.frontend.icons.StationFrontendIcons
import com.intellij.ui.components.panels.Wrapper

import java.awt.Graphics

internal class BackgroundWrapper : Wrapper() {
  override fun paintComponent(g: Graphics?) {
    // The icon is painted before the superclass call, so it sits beneath whatever the superclass
    // paints.
    StationFrontendIcons.PopupBackgroundGrad.paintIcon(this, g, 0, 0)
    super.paintComponent(g)
  }
}
