/*
 * Supplies the animation spec for color changes driven by a boolean transition.
 */
package com.example.archivetok.ui

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object VideoItemColorSpec {
    /**
     * The segment is not read, so both directions use the same default spring.
     */
    @Composable
    operator fun invoke(transitionState: Transition.Segment<Boolean>): SpringSpec<Color> =
        spring()
}
