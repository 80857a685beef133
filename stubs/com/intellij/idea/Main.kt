// IDE stand-in: start: a welcome-screen window with one button for the action that plugin.xml registers.
package com.intellij.idea

import com.intellij.ide.ActivityTracker
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

fun main() = SwingUtilities.invokeLater {
  val xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(AnAction::class.java.getResourceAsStream("/META-INF/plugin.xml"))
  // Only the first action element is read; the IDE registers every action that a plugin.xml
  // declares.
  val element = xml.getElementsByTagName("action").item(0) as Element
  val action = Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance() as AnAction
  val button = JButton(element.getAttribute("text"))
  fun event() = AnActionEvent("WelcomeScreen", Presentation(), null).also { action.update(it) }
  button.addActionListener { action.actionPerformed(event()) }
  var seen = -1
  Timer(200) {
    if (ActivityTracker.count != seen) {
      seen = ActivityTracker.count
      event().presentation.let { button.icon = it.icon; button.isVisible = it.isEnabledAndVisible }
    }
  }.start()
  JFrame("Welcome").run {
    layout = FlowLayout()
    add(button)
    setSize(480, 320)
    defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    isVisible = true
  }
}
