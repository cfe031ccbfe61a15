package com.lorrenia.app.afair.player

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 视频播放器 (layout id gsyVideoPlayer in activity_video). The (Context, Boolean?) constructor
 * takes a boxed Boolean because GSY builds the full-screen copy by reflection with
 * getConstructor(Context.class, Boolean.class).
 */
class VideoPlayer : StandardGSYVideoPlayer {
    /**
     * Used for code-built instances with no XML attributes.
     */
    constructor(context: Context) : super(context)
    /**
     * The layout inflater calls this constructor for the player declared in XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)
}
