/*
 * Chooses the scale animation for a boolean transition, springier when moving to true than when
 * returning.
 */
package com.example.archivetok.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

internal object VideoItemScaleSpec {
    /**
     * Toward true it uses a spring with damping ratio 0.5, which overshoots, and stiffness 200;
     * toward false it uses a 100 ms tween.
     */
    @Composable
    operator fun invoke(transitionState: Transition.Segment<Boolean>): FiniteAnimationSpec<Float> =
        if (transitionState.targetState) spring(0.5f, 200f) else tween(100)
}
