/*
 * Static setters, one per IVideoPlayer listener type, each taking a player and the listener to
 * attach. As written every body is empty, so calling any of them leaves the player unchanged and
 * the listener unregistered.
 */
package video;

import com.zmaticoo.sdk.base.common.video.player.IVideoPlayer;

public final class VideoPlayerListeners {

    public static void setProgressListener(IVideoPlayer videoPlayer, IVideoPlayer.OnProgressListener onProgressListener) {
    }

    public static void setBufferingListener(IVideoPlayer videoPlayer, IVideoPlayer.OnBufferingListener onBufferingListener) {
    }

    public static void setVideoSizeListener(IVideoPlayer videoPlayer, IVideoPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
    }

    public static void setErrorListener(IVideoPlayer videoPlayer, IVideoPlayer.OnErrorListener onErrorListener) {
    }

    public static void setPlayerStateListener(IVideoPlayer videoPlayer, IVideoPlayer.OnPlayerStateChangeListener onPlayerStateChangeListener) {
    }

    public static void setFirstFrameListener(IVideoPlayer videoPlayer, IVideoPlayer.OnFirstFrameListener onFirstFrameListener) {
    }
}
