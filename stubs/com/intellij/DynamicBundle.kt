// IDE stand-in: message bundles read from a ResourceBundle.
package com.intellij

import java.util.ResourceBundle

open class DynamicBundle(private val path: String) {
  /**
   * No message arguments here, unlike DynamicBundle.
   */
  fun getMessage(key: String): String = ResourceBundle.getBundle(path).getString(key)
}
