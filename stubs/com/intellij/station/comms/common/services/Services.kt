// Station stand-in: the protocol-handler endpoint of the Toolbox app and its request.
package com.intellij.station.comms.common.services

object IdeProtocolHandlerService {
  const val endpoint = "ide/protocol-handler"
}

class IdeProtocolHandlerRequest(val url: String)
