/*
 * Builds and shows the welcome-screen popup that offers to create an SSH remote environment.
 * createContent takes the Toolbox status and the service's last error once, when it is called, so
 * the text stays fixed while the popup is open. The button closes the popup and then asks the
 * service to connect for the event's project. showPopup makes the content before the popup exists,
 * so the close callback reaches the popup through a late-set variable.
 */
package com.intellij.station.frontend.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.station.core.toolbox.ToolboxStatus
import com.intellij.station.core.toolbox.ToolboxStatusService
import com.intellij.station.frontend.StationFrontendBundle
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

internal object ToolboxWelcomeRemdevPanel {
  fun showPopup(e: AnActionEvent) {
    lateinit var popup: JBPopup
    // The lambda reads popup only when the button fires, by which time the assignment below has
    // run; an earlier call would throw UninitializedPropertyAccessException.
    val content = createContent(e) { popup.cancel() }
    popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, null).createPopup()
    popup.showInFocusCenter()
  }

  fun createContent(e: AnActionEvent, close: () -> Unit): JComponent {
    val service = service<ToolboxWelcomeRemdevService>()
    val toolbox = ToolboxStatusService.getInstance().toolboxStatus.value
    // listOfNotNull drops a missing error and the null branch of the when, so no paragraph is
    // empty: with no error and an up-to-date Toolbox only the description remains.
    val lines = listOfNotNull(
      StationFrontendBundle.message("popup.text.description"),
      service.lastError.value,
      when {
        toolbox is ToolboxStatus.NotInstalled -> StationFrontendBundle.message("popup.text.toolbox.will.be.installed")
        toolbox is ToolboxStatus.Installed && service.needUpdateToolbox(toolbox) -> StationFrontendBundle.message("popup.text.toolbox.will.be.updated")
        else -> null
      },
    )
    val button = JButton(StationFrontendBundle.message("popup.button.create.ssh.environment"))
    button.addActionListener {
      close()
      service.createNewSshConnection(e.project)
    }
    val content = JPanel(BorderLayout(0, 12)).apply {
      isOpaque = false
      border = BorderFactory.createEmptyBorder(16, 16, 16, 16)
      // The fixed 300px body width makes the HTML label wrap instead of widening the popup.
      add(JLabel(lines.joinToString("<br><br>", "<html><body style='width:300px'>", "</body></html>")))
      add(button, BorderLayout.SOUTH)
    }
    return BackgroundWrapper().apply {
      isOpaque = false
      setContent(content)
    }
  }
}
