package com.solraren.android.compose.analytics.exposuremetrics.scroll

import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.solraren.android.core.communication.analytics.exposuremetrics.scroll.ScrollWatcher
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.core.utils.Debouncer
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Base class for Compose scroll watchers, offering common functionality for handling scroll events.
 */
internal abstract class BaseComposeScrollWatcher(
    private val nodeStateProvider: NodeStateProvider,
    debouncer: Debouncer,
    // invoked when the monitoring ends
    @get:VisibleForTesting val onCanceled: () -> Unit = {},
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : ScrollWatcher(debouncer) {

    private var isHorizontal: Boolean = false
    // Weak references keep the watcher from holding the node's registry or scroll state alive.
    // Once either is collected, get() yields null and polling ends.
    private var stateRegistryRef: WeakReference<SaveableStateRegistry?> = WeakReference(null)
    private var scrollableStateRef: WeakReference<ScrollableState?> = WeakReference(null)

    // Job for the monitor
    private var monitorJob: Job? = null

    // The scroll state is re-read only when a different non-null registry appears. A null registry
    // from the provider keeps the previous references.
    private fun updateRegistryAndScrollableState() {
        val currentRegistry = stateRegistryRef.get()
        val newRegistry = nodeStateProvider.getStateRegistry()
        if (newRegistry != null && newRegistry != currentRegistry) {
            stateRegistryRef = WeakReference(newRegistry)
            logger.d(
                "New registry: ${System.identityHashCode(newRegistry)}," +
                    " old ${System.identityHashCode(currentRegistry)} for ${javaClass.simpleName}"
            )

            // Update scrollable state if it has changed
            val currentScrollableState = scrollableStateRef.get()
            // A null scrollable state here leaves the old reference in place rather than clearing
            // it.
            val newScrollableState = nodeStateProvider.getScrollableState()
            if (newScrollableState != null && newScrollableState != currentScrollableState) {
                scrollableStateRef = WeakReference(newScrollableState)
                logger.d(
                    "New scroll state:" +
                        " ${System.identityHashCode(newScrollableState)}," +
                        " old: ${System.identityHashCode(currentScrollableState)} for " +
                        javaClass.simpleName
                )
            }

            // Notify the subclass to handle the saved state corresponding to the new registry.
            handleSavedState(newRegistry)
        }
    }

    /**
     * Method to retrieve the value of the given scrollable state. This method must be implemented
     * by subclasses. Monitoring stops when it returns null.
     * @return The scroll value of the given ScrollableState, or null if not available.
     */
    abstract fun getScrollStateValue(scrollableState: ScrollableState?): Any?

    override fun isHorizontal(): Boolean = isHorizontal

    fun getNodeScrollableState(): ScrollableState? {
        updateRegistryAndScrollableState()
        return scrollableStateRef.get()
    }

    /**
     * Handles the saved state associated with the given registry.
     * This method must be implemented by subclasses.
     * @param stateRegistry The SaveableStateRegistry linked to the node.
     */
    abstract fun handleSavedState(stateRegistry: SaveableStateRegistry)

    /**
     * Starts the scroll monitoring logic.
     * This method uses a coroutine to continuously check the scroll state.
     *
     * It ensures that:
     * - The scroll state is monitored only while the coroutine is active.
     * - The scroll listener is notified only when the scroll state changes.
     * - The monitoring stops gracefully when the coroutine is canceled.
     */
    fun startMonitoring() {
        // Cancel any earlier loop so only one poller runs at a time. The old job's finally block
        // still invokes onCanceled.
        monitorJob?.cancel()

        monitorJob = coroutineScope.launch {
            logger.d("Starting monitoring ${this@BaseComposeScrollWatcher}")
            try {
                // Reads the value every SCROLLING_STATE_POLL_MS and stops as soon as it is null,
                // for example when no state is attached.
                flow {
                    var scrollStateValue = getScrollStateValue(getNodeScrollableState())
                    while (scrollStateValue != null) {
                        emit(scrollStateValue)
                        delay(SCROLLING_STATE_POLL_MS)
                        scrollStateValue = getScrollStateValue(getNodeScrollableState())
                    }
                }.distinctUntilChanged().collect {
                    // distinctUntilChanged passes only changed values. The first read notifies
                    // once, and repeated equal reads do not.
                    notifyScrollListener()
                }
            } finally {
                // Runs both when polling ends on a null value and when the job is canceled by
                // startMonitoring or clear.
                logger.d("End monitoring ${this@BaseComposeScrollWatcher}")
                onCanceled()
            }
        }
    }

    override fun clear() {
        // Cancellation is cooperative, so onCanceled fires later from the loop's finally block,
        // not from this call.
        monitorJob?.cancel()
        monitorJob = null
        super.clear()
    }

    @VisibleForTesting
    val isMonitoring: Boolean
        get() = monitorJob?.isActive == true

    /**
     * Interface to provide state management abstractions for a scrollable composable node.
     *
     * This interface defines the contract for managing state and interactions related to a scrollable
     * composable node. Implementations of this interface are responsible for providing access to the
     * necessary state and components to enable scroll handling and related functionality.
     */
    internal interface NodeStateProvider {
        /**
         * Provides access to the SaveableStateRegistry linked to the node.
         * @return The SaveableStateRegistry associated with the node, or null if not available.
         */
        fun getStateRegistry(): SaveableStateRegistry?

        /**
         * Provides access to the ScrollableState linked to the node.
         * @return The ScrollableState currently attached to the node, or null if not available.
         */
        fun getScrollableState(): ScrollableState?
    }

    internal companion object {
        private val logger = Logger("BaseComposeScrollWatcher")

        /**
         * 60 ms between reads is about 16 reads per second.
         */
        internal const val SCROLLING_STATE_POLL_MS: Long = 60
    }
}
