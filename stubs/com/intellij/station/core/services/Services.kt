// Station core stand-in: the link to the simulated Toolbox app (see toolbox/Toolbox.kt).
package com.intellij.station.core.services

import com.intellij.openapi.components.service
import com.intellij.station.comms.common.services.IdeProtocolHandlerRequest
import com.intellij.station.comms.common.services.IdeProtocolHandlerService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Connection(val knownEndpoints: Set<String>)

class Discovery(val connectionState: StateFlow<Connection?>)

class IdeStationServerService {
  val discoveryService = MutableStateFlow<Discovery?>(null)
}

class IdeStationServicesClient {
  val requests = mutableListOf<IdeProtocolHandlerRequest>()

  fun request(service: IdeProtocolHandlerService, request: IdeProtocolHandlerRequest) {
    println("Toolbox opens ${request.url}")
    requests += request
  }

  companion object {
    fun getInstance() = service<IdeStationServicesClient>()
  }
}
