// IDE stand-in: registry: a key is on when the system property of its name is "true".
package com.intellij.openapi.util.registry

object Registry {
  fun `is`(key: String) = System.getProperty(key) == "true"
}
