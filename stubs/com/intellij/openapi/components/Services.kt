// IDE stand-in: services: one app-wide instance per class, made on first use.
package com.intellij.openapi.components

import java.util.concurrent.ConcurrentHashMap

annotation class Service(val value: Level) {
  enum class Level { APP }
}

@PublishedApi internal val services = ConcurrentHashMap<Class<*>, Any>()

/**
 * Serves any class, unlike the platform, which needs registration.
 */
inline fun <reified T : Any> service() =
  services.getOrPut(T::class.java) { T::class.java.getDeclaredConstructor().newInstance() } as T

suspend inline fun <reified T : Any> serviceAsync() = service<T>()
