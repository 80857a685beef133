// IDE stand-in: edition check: community editions are named by `idea.platform.prefix`.
package com.intellij.util

object PlatformUtils {
  fun isCommercialEdition() = System.getProperty("idea.platform.prefix") !in setOf("Idea", "PyCharmCore")
}
