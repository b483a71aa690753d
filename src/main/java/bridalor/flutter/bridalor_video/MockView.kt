/*
 * Supplies a placeholder view that fills its parent and endlessly cycles its background through
 * rainbow colors, one full pass every 28 seconds. The animation starts on construction, pauses
 * whenever the view is detached from a window and resumes on reattach.
 */
package bridalor.flutter.bridalor_video

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

class MockView(context: Context) : View(context) {
    private val rainbowColors = listOf(
        Color.RED,
        Color.MAGENTA,
        Color.BLUE,
        Color.CYAN,
        Color.GREEN,
        Color.YELLOW,
        Color.RED
    )

    init {
        startColorShiftAnimation()
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    private fun startColorShiftAnimation() {
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 28000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                // Interpolate between rainbow colors
                val fraction = animation.animatedFraction
                // Seven colors give six segments; e.g. fraction 0.5 gives 3.0, index 3 (CYAN) with
                // blend 0, and fraction 0.9 gives 5.4, blending YELLOW toward RED by 0.4.
                val colorIndex = (fraction * (rainbowColors.size - 1)).toInt()
                val startColor = rainbowColors[colorIndex]
                // The modulo keeps the index in range when fraction hits 1.0 (index 6 wraps to 0),
                // and the repeated RED makes the loop seamless.
                val endColor = rainbowColors[(colorIndex + 1) % rainbowColors.size]

                val blendedColor = ArgbEvaluator().evaluate(
                    (fraction * (rainbowColors.size - 1)) % 1,
                    startColor,
                    endColor
                ) as Int

                setBackgroundColor(blendedColor)
            }
        }
        animator.start()
        // Paused while the view is off screen, such as after the platform view is disposed.
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = animator.resume()
            override fun onViewDetachedFromWindow(view: View) = animator.pause()
        })
    }
}
