/*
 * Copies each emitted exhibit list into the view model's exhibit state, replacing whatever list
 * was there before.
 */
package com.example.archivetok.ui

import com.example.archivetok.data.local.ExhibitEntity
import kotlinx.coroutines.flow.FlowCollector

internal class ExhibitListCollector(
    private val owner: VideoFeedViewModel
) : FlowCollector<List<ExhibitEntity>> {

    override suspend fun emit(value: List<ExhibitEntity>) {
        owner._exhibits.value = value
    }
}
