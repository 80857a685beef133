// IDE stand-in: utilities: keys, build numbers, icon loading.
package com.intellij.openapi.util

import javax.swing.Icon
import javax.swing.ImageIcon

class Key<T>

class BuildNumber(private val text: String) : Comparable<BuildNumber> {
  /**
   * Non-numeric parts like SNAPSHOT throw here; the platform's BuildNumber parses them.
   */
  private val parts = text.substringAfter('-').split('.').map { it.toInt() }

  override fun compareTo(other: BuildNumber): Int {
    for (i in 0 until maxOf(parts.size, other.parts.size)) {
      val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
      if (c != 0) return c
    }
    return 0
  }

  fun asString() = text
  override fun toString() = text
}

object IconLoader {
  fun getIcon(path: String, aClass: Class<*>): Icon = ImageIcon(aClass.getResource(path))
}
