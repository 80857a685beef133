// IDE stand-in: activity tracker: a count that the start watches to update actions.
package com.intellij.ide

object ActivityTracker {
  @Volatile var count = 0
  fun getInstance() = this
  fun inc() { count++ }
}
