/*
 * Pairs a URL string with a bitmap; equality compares both.
 */
package yads

import android.graphics.Bitmap

data class ImageData(val url: String, val bitmap: Bitmap)
