package com.intellij.station.frontend.action

import com.intellij.ide.ActivityTracker
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.BuildNumber
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.station.comms.common.services.IdeProtocolHandlerRequest
import com.intellij.station.comms.common.services.IdeProtocolHandlerService
import com.intellij.station.core.services.IdeStationServerService
import com.intellij.station.core.services.IdeStationServicesClient
import com.intellij.station.core.toolbox.ToolboxDiscovery
import com.intellij.station.core.toolbox.ToolboxStatus
import com.intellij.station.core.toolbox.ToolboxStatusService
import com.intellij.station.frontend.StationFrontendBundle
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds

private val logger = logger<ToolboxWelcomeRemdevService>()

@Service(Service.Level.APP)
class ToolboxWelcomeRemdevService {

    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError

    /**
     * Returns `true` when the promo popup should be offered: on first use, after a failed attempt,
     * or when Toolbox is missing or too old.
     */
    fun shouldShowPromoPopup(): Boolean {
        // The promo counts as shown only when the stored flag is set and the first-time registry
        // key is off, so turning that key on makes the popup reappear on every call.
        val wasShown = PropertiesComponent.getInstance().getBoolean(TOOLBOX_REMDEV_PROMO_USED) &&
                       !Registry.`is`("station.frontend.welcome.screen.promo.first.time")
        if (!wasShown) {
            return true
        }

        // something went wrong, allow user to try again
        if (lastError.value != null) {
            return true
        }

        val toolbox = ToolboxStatusService.getInstance().toolboxStatus.value
        if (toolbox !is ToolboxStatus.Installed) {
            return true
        }
        if (needUpdateToolbox(toolbox)) {
            return true
        }
        return false
    }

    fun needUpdateToolbox(toolboxStatus: ToolboxStatus.Installed): Boolean {
        return !toolboxStatus.isUpToDate && toolboxStatus.build < REQUIRED_TOOLBOX_VERSION
    }

    /**
     * This method does the several things:
     * 1. Finds out whether Toolbox is installed in the local environment.
     * 2. Installs or updates Toolbox if needed.
     * 3. Launches the Toolbox and waits until it has its server running.
     * 4. Figures out if server supports RemDev environment flow, reports an error otherwise.
     * 5. Adds the new environment using Toolbox API.
     */
    fun createNewSshConnection(project: Project?) {
        if (isRunning.value) {
            logger.debug("The old job is still running")
            return
        }

        // The job is launched before _isRunning is set; the flag is cleared only from
        // invokeOnCompletion, so it stays true until the coroutine finishes, including on
        // cancellation or a non-IOException failure. ModalityState.any() lets the work proceed
        // while a modal dialog is open.
        val job =
            ToolboxStatusService.getInstance().coroutineScope.launch(ModalityState.any().asContextElement()) {
                try {
                    // clear last error
                    _lastError.value = null

                    createNewSshConnectionImpl(project)
                } catch (e: IOException) {
                    // Only IOException is recorded; other exceptions end the job without setting
                    // lastError.
                    _lastError.value = e.message
                    logger.warn("Failed to initiate new SSH connection via Toolbox", e)
                }
            }

        _isRunning.value = true

        job.invokeOnCompletion {
            _isRunning.value = false
            // trigger an update of the actions' state
            ActivityTracker.getInstance().inc()
        }
    }

    private suspend fun CoroutineScope.createNewSshConnectionImpl(project: Project?) {
        val statusService = ToolboxStatusService.getInstance()
        statusService.updateToolboxStatusSafe()
        // wait until the status is computed and no installation is in progress
        combine(statusService.toolboxStatus, statusService.toolboxInstalling) { status, installing ->
            status !is ToolboxStatus.NotYetComputed && !installing
        }
            .first { it }
        val toolbox = statusService.toolboxStatus.value
        when (toolbox) {
            // Scenario A: Toolbox isn't installed, install it
            is ToolboxStatus.NotInstalled -> {
                logger.info("Installing toolbox")
                installToolboxWithProgress(project)
            }

            // Scenario B: Toolbox is installed but too old, update it
            is ToolboxStatus.Installed -> {
                if (needUpdateToolbox(toolbox)) {
                    logger.info("Updating toolbox from ${toolbox.build}")
                    installToolboxWithProgress(project)
                }
            }
            is ToolboxStatus.NotYetComputed ->
                return // toolbox status is not computed yet
            ToolboxStatus.Unsupported -> return // toolbox not supported, abort
        }

        ensureToolboxIsRunning()
        val discoveryService = serviceAsync<IdeStationServerService>().discoveryService
        val connection = discoveryService.value?.connectionState?.value
        if (connection == null) {
            logger.warn("Failed to establish connection to toolbox")
            return
        }

        // The protocol handler endpoint is the only way the SSH flow is requested; its absence is
        // thrown as IOException so the caller stores it in lastError and the popup is offered
        // again.
        if (IdeProtocolHandlerService.endpoint !in connection.knownEndpoints) {
            // ide remdev flow is not supported, notify user
            throw IOException(
                StationFrontendBundle.message(
                    "popup.message.error.toolbox.version.not.supported"
                )
            )
        }
        // Set only after the endpoint check passes, so a failed or unsupported attempt keeps the
        // promo eligible.
        PropertiesComponent.getInstance().setValue(TOOLBOX_REMDEV_PROMO_USED, true)

        logger.debug("Asking toolbox to initiate SSH connections")
        val response =
            IdeStationServicesClient.getInstance()
                .request(
                    IdeProtocolHandlerService,
                    IdeProtocolHandlerRequest(
                        "jetbrains://remote-dev/ssh/new-environment#ideHint=${ApplicationInfo.getInstance().build.asString()}"
                    ),
                )
        logger.debug("Asking toolbox to initiate SSH connections: response is $response")
    }

    private suspend fun CoroutineScope.ensureToolboxIsRunning() {
        val discoveryService = serviceAsync<IdeStationServerService>().discoveryService
        // A non-null connection state means the server is already reachable, so no launch is
        // needed.
        if (discoveryService.value?.connectionState?.value != null) {
            // toolbox is already running
            return
        }
        // Launched as a child so the wait below starts immediately instead of after
        // openToolboxSafe returns.
        launch { ToolboxDiscovery.openToolboxSafe() }
        // Let's wait for toolbox to run up to 10 seconds
        try {
            // flatMapLatest follows whichever discovery instance is current; a null instance maps
            // to null and is filtered out, so only a real connection ends the wait. A timeout is
            // logged and swallowed, leaving the caller to detect the missing connection.
            withTimeout(10.seconds) {
                discoveryService
                    .flatMapLatest { it?.connectionState ?: flowOf(null) }
                    .filterNotNull()
                    .first()
            }
        } catch (e: TimeoutCancellationException) {
            logger.info("Could not await toolbox connection, aborting")
        }
    }

    private suspend fun installToolboxWithProgress(project: Project?) {
        val installTask: suspend () -> Unit = { ToolboxDiscovery.findOrInstallToolboxSafe(true) }
        // Without a project there is nowhere to show a progress indicator, so the install runs
        // silently.
        if (project != null) {
            withBackgroundProgress(
                project,
                StationFrontendBundle.message("progress.title.installing.toolbox"),
            ) {
                installTask()
            }
        } else {
            installTask()
        }
    }

    companion object {
        private const val TOOLBOX_REMDEV_PROMO_USED = "toolbox.promo.remotedev.used"
        internal val REQUIRED_TOOLBOX_VERSION = BuildNumber("3.0")
    }
}
