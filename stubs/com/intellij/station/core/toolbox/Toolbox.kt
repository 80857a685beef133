// Station core stand-in for the Toolbox app. It simulates one local Toolbox:
// `toolbox.build` is its build (absent: not installed), `toolbox.upToDate` whether it says it is up to date.
package com.intellij.station.core.toolbox

import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.util.BuildNumber
import com.intellij.station.comms.common.services.IdeProtocolHandlerService
import com.intellij.station.core.services.Connection
import com.intellij.station.core.services.Discovery
import com.intellij.station.core.services.IdeStationServerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

sealed class ToolboxStatus {
  object NotYetComputed : ToolboxStatus()
  object NotInstalled : ToolboxStatus()
  data class Installed(val build: BuildNumber, val isUpToDate: Boolean) : ToolboxStatus()
  object Unsupported : ToolboxStatus()
}

private val build get() = System.getProperty("toolbox.build")?.let(::BuildNumber)

class ToolboxStatusService {
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val toolboxStatus = MutableStateFlow<ToolboxStatus>(ToolboxStatus.NotYetComputed)
  val toolboxInstalling = MutableStateFlow(false)

  init { updateToolboxStatusSafe() }

  fun updateToolboxStatusSafe() {
    toolboxStatus.value = build?.let { ToolboxStatus.Installed(it, System.getProperty("toolbox.upToDate").toBoolean()) }
                          ?: ToolboxStatus.NotInstalled
  }

  companion object {
    fun getInstance() = service<ToolboxStatusService>()
  }
}

object ToolboxDiscovery {
  fun findOrInstallToolboxSafe(update: Boolean) = ToolboxStatusService.getInstance().run {
    toolboxInstalling.value = true
    System.setProperty("toolbox.build", "3.2")
    System.setProperty("toolbox.upToDate", "true")
    updateToolboxStatusSafe()
    toolboxInstalling.value = false
  }

  suspend fun openToolboxSafe() {
    val build = build ?: return
    val endpoints = if (build >= BuildNumber("3.0")) setOf(IdeProtocolHandlerService.endpoint) else emptySet()
    serviceAsync<IdeStationServerService>().discoveryService.value = Discovery(MutableStateFlow(Connection(endpoints)))
  }
}
