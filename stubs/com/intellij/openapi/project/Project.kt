// IDE stand-in: projects and dumb-aware actions.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

interface Project

abstract class DumbAwareAction : AnAction()
