/*
 * Welcome-screen action that offers a remote-development connection. It hides itself unless a
 * registry flag is on, the edition is commercial and the gateway plugin is not loaded. Its icon
 * depends on where it is shown, and a spinner appears beside the text button while the shared
 * service reports work running. A click either opens the promo popup or, once the service says the
 * promo is no longer needed, starts a new SSH connection.
 */
package com.intellij.station.frontend.action

import com.intellij.icons.AllIcons
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.welcomeScreen.FlatWelcomeFrame
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenActionsUtil
import com.intellij.station.frontend.icons.StationFrontendIcons
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ExperimentalUI
import com.intellij.util.PlatformUtils

class ToolboxWelcomeRemdevAction : DumbAwareAction() {

  /**
   * Update runs on a background thread, so it must avoid work that is only allowed on the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    if (!Registry.`is`("station.enable.welcome.screen.promo") ||
        !PlatformUtils.isCommercialEdition() ||
        PluginManagerCore.isLoaded(PluginId("com.jetbrains.gateway"))) {
      presentation.isEnabledAndVisible = false
      return
    }

    // The non-modal welcome screen check comes first, so it wins over the place-based branches.
    if (e.getData(WelcomeScreenActionsUtil.NON_MODAL_WELCOME_SCREEN) == true) {
      presentation.icon = AllIcons.Nodes.Plugin
    }
    else if (e.place == "WelcomeScreen") {
      if (FlatWelcomeFrame.USE_TABBED_WELCOME_SCREEN) {
        presentation.icon = StationFrontendIcons.ToolboxWelcome
      }
      else {
        presentation.icon = StationFrontendIcons.Toolbox
      }
    }
    else if (ExperimentalUI.isNewUI() && "ProjectWidgetPopup" == e.place) {
      presentation.icon = StationFrontendIcons.Toolbox
    }
    else {
      // Any other place shows the action with no icon.
      presentation.icon = null
    }

    val service = service<ToolboxWelcomeRemdevService>()
    val showProgress = service.isRunning.value
    presentation.putClientProperty(WelcomeScreenActionsUtil.TEXT_BUTTON_ICON, StationFrontendIcons.Toolbox)
    // Read on every update, so clearing the icon when idle stops a stale spinner.
    presentation.putClientProperty(WelcomeScreenActionsUtil.TEXT_BUTTON_RIGHT_ICON, if (showProgress) AnimatedIcon.Default.INSTANCE else null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val service = service<ToolboxWelcomeRemdevService>()
    if (service.shouldShowPromoPopup()) {
      ToolboxWelcomeRemdevPanel.showPopup(e)
    }
    else {
      service.createNewSshConnection(e.project)
    }
  }
}
