// IDE stand-in: logger: info and warnings go to stderr.
package com.intellij.openapi.diagnostic

class Logger(private val name: String) {
  fun debug(message: String) {}
  fun info(message: String) = System.err.println("INFO [$name] $message")
  fun warn(message: String, e: Throwable? = null) = System.err.println("WARN [$name] $message ${e ?: ""}")
}

inline fun <reified T> logger() = Logger(T::class.java.simpleName)
