// IDE stand-in: stored properties: kept in memory for the run.
package com.intellij.ide.util

import com.intellij.openapi.components.service

class PropertiesComponent {
  private val values = HashMap<String, Boolean>()
  fun getBoolean(name: String) = values[name] ?: false
  fun setValue(name: String, value: Boolean) { values[name] = value }

  companion object {
    fun getInstance() = service<PropertiesComponent>()
  }
}
