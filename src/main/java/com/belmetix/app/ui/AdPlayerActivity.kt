/*
 * Plays the video at the URL in the intent extra full screen and closes itself when playback ends;
 * a missing or blank URL finishes the activity before any UI is shown.
 */
package com.belmetix.app.ui

import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

class AdPlayerActivity : ComponentActivity() {

    companion object {
        const val EXTRA_URL = "ad_video_url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val url = intent?.getStringExtra(EXTRA_URL)
        // A missing intent or extra makes url null, which this check also catches.
        if (url.isNullOrBlank()) {
            finish()
            return
        }

        setContent {
            AndroidView(
                factory = { ctx ->
                    VideoView(ctx).apply {
                        setVideoURI(Uri.parse(url))
                        // Playback starts only once the media is prepared; the info listener
                        // returns false, so info events are not consumed here.
                        setOnPreparedListener { mp ->
                            mp.setOnInfoListener { _, _, _ -> false }
                            start()
                        }
                        setOnCompletionListener {
                            // Finishing disposes the composition, which runs onDispose below.
                            finish() // Close Activity on complete
                        }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    if (!view.isPlaying) {
                        // On each update of the AndroidView, a paused or not yet started view is
                        // told to play.
                        view.start()
                    }
                }
            )

            // Clean up when leaving composition
            DisposableEffect(Unit) {
                // Leaving the composition for any reason also finishes the activity, so it never
                // stays open without its player.
                onDispose {
                    finish()
                }
            }
        }
    }
}
