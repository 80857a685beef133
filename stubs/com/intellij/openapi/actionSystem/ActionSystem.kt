// IDE stand-in: action system: actions, their events and presentations.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import javax.swing.Icon

/**
 * Only BGT here; the platform enum also has EDT.
 */
enum class ActionUpdateThread { BGT }

class DataKey<T>

abstract class AnAction {
  abstract fun getActionUpdateThread(): ActionUpdateThread
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
}

class AnActionEvent(val place: String, val presentation: Presentation, val project: Project?, private val data: Map<DataKey<*>, Any> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>) = data[key] as T?
}

class Presentation {
  var isEnabledAndVisible = true
  var icon: Icon? = null
  private val properties = HashMap<Key<*>, Any?>()
  fun <T> putClientProperty(key: Key<T>, value: T?) { properties[key] = value }
  fun getClientProperty(key: Key<*>) = properties[key]
}
