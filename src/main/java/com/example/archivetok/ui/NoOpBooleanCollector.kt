/*
 * Accepts boolean emissions and discards them, so collecting a flow with it only runs that flow.
 */
package com.example.archivetok.ui

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpBooleanCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {}
}
