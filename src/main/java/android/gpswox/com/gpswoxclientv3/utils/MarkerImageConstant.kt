/*
 * Decodes the moving and stopped marker bitmaps once, on first use, keyed by the history status
 * codes.
 */
package android.gpswox.com.gpswoxclientv3.utils

import android.gpswox.com.gpswoxclientv3.App
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.smartgpsclient.maxtracker.R

/**
 * The marker of each history status that the server sends.
 */
object MarkerImageConstant {
    const val STATUS_MOVING = 1
    const val STATUS_STOPPED = 2

    /**
     * Lazy because App.instance is set only once the Application starts. A status other than 1 or
     * 2 finds no bitmap.
     */
    val mapMarkerImages: HashMap<Int, Bitmap> by lazy {
        hashMapOf(
            STATUS_MOVING to BitmapFactory.decodeResource(App.instance.resources, R.drawable.marker_moving),
            STATUS_STOPPED to BitmapFactory.decodeResource(App.instance.resources, R.drawable.marker_stopped)
        )
    }
}
