// IDE stand-in: application: its build is `idea.build`; modality is an empty context.
package com.intellij.openapi.application

import com.intellij.openapi.util.BuildNumber
import kotlin.coroutines.EmptyCoroutineContext

object ApplicationInfo {
  fun getInstance() = this
  val build get() = BuildNumber(System.getProperty("idea.build", "IU-253.1"))
}

object ModalityState {
  fun any() = this
}

fun ModalityState.asContextElement() = EmptyCoroutineContext
