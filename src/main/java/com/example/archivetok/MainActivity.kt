/*
 * Hosts the Compose feed screen and gets its VideoFeedViewModel from the application's factory.
 */
package com.example.archivetok

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.archivetok.ui.VideoFeedScreen
import com.example.archivetok.ui.VideoFeedViewModel
import com.example.archivetok.ui.theme.ArchiveTokTheme

class MainActivity : ComponentActivity() {

    /**
     * The initializer runs only when the activity's ViewModelStore has no VideoFeedViewModel yet,
     * so a rotation keeps the existing one. The cast throws unless the manifest names
     * ArchiveTokApp as the application class.
     */
    private val viewModel: VideoFeedViewModel by viewModels {
        viewModelFactory { initializer { (application as ArchiveTokApp).videoFeedViewModelFactory.get() } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ArchiveTokTheme {
                VideoFeedScreen(viewModel)
            }
        }
    }
}
