/*
 * Shows one downloaded image with a caption in a fragment. When the view is created, it inflates
 * the layout, starts a background download of the image, fills in the caption and sets up click
 * handlers. imageUrl must already be set through setImageUrl or restored from saved state, because
 * init dereferences it with !!. A tap on the image passes the caption view to the listener, and a
 * double tap on the caption switches its line limit between 8 and 20.
 */
package com.evvirio.bpm.common.widget

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.evvirio.bpm.app.R
import com.evvirio.bpm.common.utils.CLJUtils
import com.evvirio.bpm.im.widget.GifTextView
import com.polites.android.GestureImageView

class ImageViewFragment : Fragment() {
    private var loadBar: ProgressBar? = null
    private var imageGiv: GestureImageView? = null
    private var imageUrl: String? = null
    /**
     * Time of the previous caption tap in milliseconds. It starts at 0, so the first tap is never
     * treated as the second half of a double tap.
     */
    var mCurTime: Long? = 0
    var listener: ImgClickListener? = null
    interface ImgClickListener {
        fun imgClick(tvContent: GifTextView?)
    }

    private var contentText: String? = null
    private var tvContent: GifTextView? = null
    /**
     * True while the caption is expanded to 20 lines.
     */
    var isTurn: Boolean? = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            // A saved value replaces the one set by the setter; if the key is absent, the setter's
            // value is kept.
            imageUrl = savedInstanceState.getString(KEY_IMAGE_URL) ?: imageUrl
            contentText = savedInstanceState.getString(KEY_CONTENT_TEXT) ?: contentText
        }
        val view = inflater!!.inflate(R.layout.clj_images_view_item, container, false)
        init(view!!)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Only the URL and the caption survive recreation; the listener and the expanded state
        // start over.
        outState?.putString(KEY_IMAGE_URL, imageUrl)
        outState?.putString(KEY_CONTENT_TEXT, contentText)
    }

    private companion object {
        const val KEY_IMAGE_URL = "imageUrl"
        const val KEY_CONTENT_TEXT = "contentText"
    }

    fun setImgClickListener(listener: ImgClickListener) {
        this.listener = listener
    }

    private fun init(mView: View) {
        loadBar = mView.findViewById<ProgressBar>(R.id.imageView_loading_pb) as ProgressBar
        imageGiv = mView.findViewById<GestureImageView>(R.id.imageView_item_giv) as GestureImageView
        tvContent = mView.findViewById<GifTextView>(R.id.tvContent) as GifTextView
        // listener is read at click time, so setImgClickListener may be called after the view
        // exists; a click with no listener, as after the fragment is recreated, does nothing.
        imageGiv!!.setOnClickListener { listener?.imgClick(tvContent) }
        loadImage(imageView = imageGiv!!, url = imageUrl!!)
        tvContent!!.setSpanText(Handler(), contentText, false)
        //双击切换文字显示行数
        tvContent!!.setOnClickListener {
            val mLastTime: Long = mCurTime!!
            mCurTime = System.currentTimeMillis()
            // Taps at 1000 and 1300 ms are 300 ms apart, which is under 500, so the limit toggles.
            // Each tap updates mCurTime, so a third tap at 1600 ms toggles it back.
            if (mCurTime!! - mLastTime < 500) {
                if (isTurn!!) {
                    tvContent!!.maxLines = 8
                    isTurn = false
                } else {
                    tvContent!!.maxLines = 20
                    isTurn = true
                }
                tvContent!!.requestLayout()
            }
        }

    }

    /**
     * The bitmap is fetched off the main thread, then set on the main thread. A null result still
     * hides the progress bar and shows an empty image. onPostExecute uses the loadBar and imageGiv
     * fields, so init must have run first.
     */
    fun loadImage(imageView: ImageView, url: String) {

        object : AsyncTask<String, Void, Bitmap>() {

            override fun doInBackground(vararg params: String): Bitmap? {
                val rest_clj = CLJUtils.getNetWorkBitmap(params[0])
                return rest_clj
            }

            override fun onPostExecute(result: Bitmap?) {
                imageView.setImageBitmap(result)
                loadBar!!.visibility = View.GONE
                imageGiv!!.visibility = View.VISIBLE
            }

        }.execute(url);
    }

    fun getImageUrl(): String?
            = imageUrl
    fun setImageUrl(url: String) {
        imageUrl = url
    }

    fun getContentText(): String?
            = contentText
    fun setContentText(text: String) {
        contentText = text
    }


}
