package net.fenledor.classic

import androidx.media3.common.Player

// Tells the activity about every change in playing or playback state.
class RadioPlayerListener(private val activity: MainActivity) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.radioChanged()
    }

    /**
     * One start or stop can fire both callbacks, calling radioChanged twice.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        activity.radioChanged()
    }
}
