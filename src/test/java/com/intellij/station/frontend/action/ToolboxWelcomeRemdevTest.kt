/*
 * Tests the welcome-screen remote-development action, its popup and its service against the stubs,
 * which model the IDE and the Toolbox app through system properties and in-memory singletons.
 * Before each test every service instance is dropped and the properties are restored, so an
 * installed build, a used promo flag or recorded requests cannot leak into the next test. Helpers
 * set the simulated Toolbox, build events and presentations, and wait for the service's connection
 * job to end before the assertions read the requests that the stub client recorded.
 */
package com.intellij.station.frontend.action

import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.components.service
import com.intellij.openapi.components.services
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenActionsUtil
import com.intellij.station.core.services.IdeStationServicesClient
import com.intellij.station.core.toolbox.ToolboxStatus
import com.intellij.station.core.toolbox.ToolboxStatusService
import com.intellij.station.frontend.StationFrontendBundle
import com.intellij.station.frontend.icons.StationFrontendIcons
import com.intellij.ui.AnimatedIcon
import java.awt.Container
import java.util.Properties
import javax.swing.JButton
import javax.swing.JLabel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ToolboxWelcomeRemdevTest {
  /**
   * These are getters, not vals, so that each access finds the instance made after reset clears
   * the service map.
   */
  private val service get() = service<ToolboxWelcomeRemdevService>()
  private val statusService get() = ToolboxStatusService.getInstance()
  private val requests get() = IdeStationServicesClient.getInstance().requests.map { it.url }
  private val installedBuild get() = (statusService.toolboxStatus.value as? ToolboxStatus.Installed)?.build?.asString()
  private val promoUsed get() = PropertiesComponent.getInstance().getBoolean(PROMO_USED)

  @BeforeEach
  fun reset() {
    services.clear()
    // A fresh copy of the snapshot is installed, so later changes to the live properties leave the
    // snapshot intact.
    System.setProperties(Properties().apply { putAll(initialProperties) })
    // The promo is on by default so that update shows the action; the first test turns it off to
    // see the action hidden.
    System.setProperty("station.enable.welcome.screen.promo", "true")
  }

  private fun toolbox(build: String, upToDate: Boolean = false) {
    System.setProperty("toolbox.build", build)
    System.setProperty("toolbox.upToDate", "$upToDate")
    // The status service reads these properties only when asked, so the status must be recomputed
    // after they are set.
    statusService.updateToolboxStatusSafe()
  }

  private fun event(place: String = "WelcomeScreen", nonModal: Boolean = false) =
    AnActionEvent(place, Presentation(), null, mapOf(WelcomeScreenActionsUtil.NON_MODAL_WELCOME_SCREEN to nonModal))

  private fun update(place: String = "WelcomeScreen", nonModal: Boolean = false) =
    event(place, nonModal).also { ToolboxWelcomeRemdevAction().update(it) }.presentation

  /**
   * Blocks until isRunning yields false, or throws a timeout after 5000 ms.
   */
  private fun await() = runBlocking { withTimeout(5000) { service.isRunning.first { !it } } }

  private fun connect(project: Project? = null) {
    service.createNewSshConnection(project)
    await()
  }

  /**
   * The test relies on the panel being the wrapper's first child, with the label and then the
   * button as its components, in the order they were added.
   */
  private fun popup(close: () -> Unit = {}) =
    ((ToolboxWelcomeRemdevPanel.createContent(event(), close) as Container).getComponent(0) as Container).components

  @Test
  fun `update hides the action for each of its conditions`() {
    // Each case starts from a fresh reset, checks that the action is visible, then sets one
    // property and expects it hidden: the promo off, the community prefix Idea, or the Gateway
    // plugin among the loaded ids.
    for ((key, value) in listOf("station.enable.welcome.screen.promo" to "false", "idea.platform.prefix" to "Idea",
                                "idea.loaded.plugins" to "x,com.jetbrains.gateway")) {
      reset()
      assertTrue(update().isEnabledAndVisible)
      System.setProperty(key, value)
      assertFalse(update().isEnabledAndVisible, key)
    }
  }

  @Test
  fun `update picks the icon by place and a spinner while connecting`() {
    assertSame(AllIcons.Nodes.Plugin, update(nonModal = true).icon)
    assertSame(StationFrontendIcons.ToolboxWelcome, update().icon)
    assertNull(update("ProjectWidgetPopup").icon)
    // With the tabbed screen off and the new UI on, the Toolbox icon is used on the welcome screen
    // and in the project widget popup, but the main menu gets none.
    System.setProperty("use.tabbed.welcome.screen", "false")
    System.setProperty("ide.experimental.ui", "true")
    assertSame(StationFrontendIcons.Toolbox, update().icon)
    assertSame(StationFrontendIcons.Toolbox, update("ProjectWidgetPopup").icon)
    assertNull(update("MainMenu").icon)
    assertSame(StationFrontendIcons.Toolbox, update().getClientProperty(WelcomeScreenActionsUtil.TEXT_BUTTON_ICON))

    // Both calls are made while toolboxInstalling is true. After it clears and the job ends, only
    // one request is expected, so a call made during a running connection must not start another.
    statusService.toolboxInstalling.value = true
    service.createNewSshConnection(null)
    service.createNewSshConnection(null)
    assertSame(AnimatedIcon.Default.INSTANCE, update().getClientProperty(WelcomeScreenActionsUtil.TEXT_BUTTON_RIGHT_ICON))
    statusService.toolboxInstalling.value = false
    await()
    assertNull(update().getClientProperty(WelcomeScreenActionsUtil.TEXT_BUTTON_RIGHT_ICON))
    assertEquals(1, requests.size)
  }

  @Test
  fun `click after the promo was used connects directly`() {
    toolbox("3.1", true)
    PropertiesComponent.getInstance().setValue(PROMO_USED, true)
    // With the promo already used, the click connects without a popup. The build stays 3.1, so no
    // install or update ran, since the stub installer would have written 3.2.
    ToolboxWelcomeRemdevAction().actionPerformed(event())
    await()
    assertEquals(1, requests.size)
    assertEquals("3.1", installedBuild)
  }

  @Test
  fun `popup content and button`() {
    var closed = false
    val (label, button) = popup { closed = true }
    // No toolbox.build is set after reset, so the status is NotInstalled and the install notice is
    // shown.
    assertTrue((label as JLabel).text.contains(message("popup.text.toolbox.will.be.installed")))
    (button as JButton).doClick()
    assertTrue(closed)
    await()
    assertEquals(1, requests.size)
  }

  @Test
  fun `promo decision branches`() {
    toolbox("3.1", true)
    // An up-to-date 3.1 with the promo unused shows the popup; once the promo is used, only the
    // first-time property brings it back.
    assertTrue(service.shouldShowPromoPopup())
    PropertiesComponent.getInstance().setValue(PROMO_USED, true)
    assertFalse(service.shouldShowPromoPopup())
    System.setProperty("station.frontend.welcome.screen.promo.first.time", "true")
    assertTrue(service.shouldShowPromoPopup())
    System.clearProperty("station.frontend.welcome.screen.promo.first.time")
    System.clearProperty("toolbox.build")
    statusService.updateToolboxStatusSafe()
    // A missing Toolbox shows it again even though the promo is used, and so does a 2.5 that needs
    // an update.
    assertTrue(service.shouldShowPromoPopup())
    toolbox("2.5")
    assertTrue(service.shouldShowPromoPopup())
    toolbox("2.5", true)
    assertFalse(service.shouldShowPromoPopup())
    // The stub advertises the protocol-handler endpoint only from build 3.0, so connecting to this
    // up-to-date 2.5 fails, and afterwards the popup is wanted again.
    connect()
    assertTrue(service.shouldShowPromoPopup())
  }

  @Test
  fun `connection installs a missing Toolbox and sends the request`() {
    // The ideHint in the expected URL is taken from idea.build.
    System.setProperty("idea.build", "IU-999.12")
    connect()
    // 3.2 is the build that the stub installer writes.
    assertEquals("3.2", installedBuild)
    assertEquals(listOf("jetbrains://remote-dev/ssh/new-environment#ideHint=IU-999.12"), requests)
    assertTrue(promoUsed)
  }

  @Test
  fun `connection to a Toolbox without the endpoint fails and the popup tells why`() {
    // An up-to-date 2.5 is not updated and has no endpoint, so no request is sent and the promo
    // stays unused.
    toolbox("2.5", true)
    connect()
    val error = message("popup.message.error.toolbox.version.not.supported")
    assertEquals(error, service.lastError.value)
    assertTrue((popup()[0] as JLabel).text.contains(error))
    assertEquals(emptyList<String>(), requests)
    assertFalse(promoUsed)
  }

  @Test
  fun `connection updates a too old Toolbox`() {
    toolbox("2.5")
    // A 2.5 that is not up to date is raised to the stub's 3.2, which has the endpoint, so one
    // request goes out; here a non-null project is passed.
    connect(object : Project {})
    assertEquals("3.2", installedBuild)
    assertEquals(1, requests.size)
  }

  private fun message(key: String) = StationFrontendBundle.message(key)

  private companion object {
    const val PROMO_USED = "toolbox.promo.remotedev.used"
    // Taken when the test class is initialised, before any test sets a property.
    val initialProperties = System.getProperties().clone() as Properties
  }
}
