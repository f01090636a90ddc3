package si.ralvelix.hhone.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import si.ralvelix.hhone.MainActivity
import si.ralvelix.hhone.R
import si.ralvelix.hhone.utils.appendTag
import si.ralvelix.hhone.utils.buildLog
import kotlin.math.ceil

private const val DEFAULT_ZOOM = 40
private const val TAG = "FocusableImageView"
val logger: Logger = LoggerFactory.getLogger(MainActivity::class.java)

/**
 * A custom view that is simple ImageView, but has the option to specify focus zoom. When
 * focused, the view will be increased in size by that percentage, and when it is removed from
 * focus, it will return to its original size.
 *
 */
class FocusableImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {

    /**
     * The amount to zoom the image (e.g. 50 = 50%).
     *
     */
    private var mZoom = DEFAULT_ZOOM
    private var deltaW = 0
    private var deltaH = 0

    init {
        val log = appendTag(TAG, "init")
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.FocusableImageView, 0, 0)
        try {
            // Index 0 is the first attribute in the FocusableImageView styleable; an absent
            // attribute yields the default of 40.
            mZoom = array.getInt(0, DEFAULT_ZOOM)
            if (mZoom < 0 || 100 < mZoom) {
                logger.warn(buildLog(log, "0 <= onFocusZoom <= 100, but got $mZoom; setting it to $DEFAULT_ZOOM"))
                mZoom = DEFAULT_ZOOM
            }
        } finally {
            // The typed array must be recycled even if reading fails, hence the finally block.
            array.recycle()
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        applyZoom(gainFocus)
    }

    private fun applyZoom(zoomIn: Boolean) {
        val params = layoutParams
        if (zoomIn) {
            // Deltas are stored so losing focus subtracts exactly what was added. Sizes round up,
            // so a height of 101 at 40% grows by 41 (40.4 rounded up), never by zero for a
            // positive size.
            deltaH = ceil(params.height * 1.0f * mZoom / 100).toInt()
            deltaW = ceil(params.width * 1.0f * mZoom / 100).toInt()
            params.height += deltaH
            params.width += deltaW
        } else {
            params.height -= deltaH
            params.width -= deltaW
        }
        // Reassigning the params is what makes the view request a new layout with the changed
        // size.
        layoutParams = params
    }
}
