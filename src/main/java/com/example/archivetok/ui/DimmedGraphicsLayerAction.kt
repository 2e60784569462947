/*
 * Graphics-layer block that draws its content at 30% opacity, giving it a dimmed look.
 */
package com.example.archivetok.ui

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object DimmedGraphicsLayerAction : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.3f
    }
}
