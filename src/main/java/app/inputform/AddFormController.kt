/*
 * Switches an add-contents input form between two states. In the compact state the start and top
 * icons show and the input ends at the top icon. In the expanded state the spacer, divider, right,
 * bottom and end views show and the input stretches to the parent's end. bindListeners attaches a
 * text watcher that picks the state as the input goes from empty to non-empty or back, wires the
 * icon clicks to the given callbacks, and tints the views for the stored widget theme. On the
 * first character the watcher also asks getBottomGap how far the form sits below the visible
 * scroll area and scrolls by that amount.
 */
package app.inputform

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.AutoTransition
import app.binding.ContentsFormForAddBinding
import app.calendar3.WidgetColorScheme
import app.calendar3.getWidgetThemeFromPrefs
import app.log.Logger
import my.Frank.R

/**
 * Controls the layout, listeners and theme of the add-contents input form.
 */

class AddFormController(private val context: Context, private val scrollView: ScrollView) {

    /**
     * Keeps the Lazy itself, with viewState delegating to it, so the color scheme is built only on
     * first use, which only the light branch of applyTheme reaches.
     */
    private val lazyViewState = lazy { WidgetColorScheme(context) }
    private val viewState by lazyViewState

    /**
     * Returns how many pixels the form's bottom plus a 43 dp margin lies below the bottom of the
     * scroll view's visible rect, whose bottom is scrollY plus the view's height; a positive value
     * means that much is hidden. Example at density 2: the margin is 86 px, form y 1000 and height
     * 200 give 1286, and a visible bottom of 1200 yields 86; toInt drops any fraction.
     */
    fun getBottomGap(formLayout: View): Int {
        val scrollViewVisibleRect = Rect()
        scrollView.getDrawingRect(scrollViewVisibleRect) // Get rect of ScrollView (including padding or scroll offset)

        val marginDp = 43f
        val marginPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            marginDp,
            context.resources.displayMetrics
        )
        val formBottomBarY = formLayout.run { y + height } + marginPx

        val differenceUtilBarBottomAndScrollViewBottom = formBottomBarY - scrollViewVisibleRect.bottom

        return differenceUtilBarBottomAndScrollViewBottom.toInt()
    }

    /**
     * applyCompactLayout makes the start and top icons visible, and the lines after it hide them
     * again, so each form ends up compact with neither icon showing.
     */
    fun hideForms(vararg contentsFormsForAddBinding: ContentsFormForAddBinding) {
        for (binding in contentsFormsForAddBinding) {
            applyCompactLayout(binding)

            val ipImageButtonDisplayFalseWithViewGone= View.GONE
            binding.imageViewStart.visibility = ipImageButtonDisplayFalseWithViewGone
            binding.imageViewTop.visibility = ipImageButtonDisplayFalseWithViewGone
        }
    }

    private class AddFormTextWatcher(
        private val editText: EditText,
        private val controller: AddFormController,
        private val binding: ContentsFormForAddBinding
    ) : TextWatcher {
        /**
         * Holds the text from before the current edit, starting from the field's content when
         * attached. beforeTextChanged replaces it with a String snapshot before each change, so
         * onTextChanged compares against the old value.
         */
        private var lastText: CharSequence? = editText.text

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            lastText = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val hasText = !lastText.isNullOrEmpty()
            val willHaveText = !s.isNullOrEmpty()

            // Acts only on the empty/non-empty boundary: the first character expands the form,
            // deleting the last one compacts it, and any other edit, such as "a" to "ab", leaves
            // the layout alone.
            if (!hasText && willHaveText) {
                val formView = binding.root
                val scrollLimit = controller.getBottomGap(formView)
                Logger.tag("dghjwoeithewoit").info(
                    "differenceUtilBarBottomAndScrollViewBottom: $scrollLimit" +
                            " hasFocus(): ${editText.hasFocus()}"
                )
                // Scrolls only when this field has focus and part of the form is hidden below the
                // visible area.
                if (editText.hasFocus() && scrollLimit > 0) {
                    controller.scrollView.smoothScrollBy(0, scrollLimit)
                }

                controller.setFormExpanded(binding, true)
            } else if (hasText && !willHaveText) {
                controller.applyCompactLayout(binding)
            }
        }

        override fun afterTextChanged(s: Editable?) { }
    }

    /**
     * The watcher added here is what switches between expanded and compact, so this must run for a
     * form before typing changes its layout; calling it twice adds a second watcher.
     */
    fun bindListeners(
        contentsFormForAddBinding: ContentsFormForAddBinding,
        historyClickCallback: () -> Unit,
        voiceClickCallback: () -> Unit
    ) {
        contentsFormForAddBinding.editTextInput.apply {
            addTextChangedListener(AddFormTextWatcher(this, this@AddFormController, contentsFormForAddBinding))
        }

        // Clearing non-empty text passes through the watcher, so the form drops back to the
        // compact layout.
        contentsFormForAddBinding.imageViewRight.setOnClickListener { contentsFormForAddBinding.editTextInput.setText("") }

        // The top and bottom icons share one listener, and so do start and end below, so either
        // icon of a pair runs the same callback.
        val onClickListenerCalendarPurged = View.OnClickListener  { historyClickCallback.invoke() }
        contentsFormForAddBinding.imageViewTop.setOnClickListener(onClickListenerCalendarPurged)
        contentsFormForAddBinding.imageViewBottom.setOnClickListener(onClickListenerCalendarPurged)

// Combined onClickListener for voice
        val onClickListenerVoicePurged = View.OnClickListener {
            Logger.tag("Dgiowhetoiehto").info("onClickListenerVoice")
            voiceClickCallback.invoke()
        }
        contentsFormForAddBinding.imageViewStart.setOnClickListener(onClickListenerVoicePurged)
        contentsFormForAddBinding.imageViewEnd.setOnClickListener(onClickListenerVoicePurged)

        applyTheme(contentsFormForAddBinding)
    }

    /**
     * A theme value of 0 tints the five icons and sets the dark text color. A value of 1 tints
     * them, sets the box background and multiplies the left image by the scheme's icon color, but
     * leaves the text color alone. Any other value changes nothing.
     */
    fun applyTheme(contentsFormForAddBinding: ContentsFormForAddBinding) {
        val resources = context.resources

        when (getWidgetThemeFromPrefs(context)) {
            // dark theme
            0 -> {
                val darkIcon = resources.getColor(R.color.widget_icon_dark, null)
                contentsFormForAddBinding.imageViewTop.setColorFilter(darkIcon)
                contentsFormForAddBinding.imageViewStart.setColorFilter(darkIcon)
                contentsFormForAddBinding.imageViewBottom.setColorFilter(darkIcon)
                contentsFormForAddBinding.imageViewEnd.setColorFilter(darkIcon)
                contentsFormForAddBinding.imageViewRight.setColorFilter(darkIcon)

                val textColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
                contentsFormForAddBinding.editTextInput.setTextColor(textColor)
            }
            // light theme
            1 -> {
                val lightIcon = resources.getColor(R.color.widget_icon, null)
                contentsFormForAddBinding.imageViewTop.setColorFilter(lightIcon)
                contentsFormForAddBinding.imageViewStart.setColorFilter(lightIcon)
                contentsFormForAddBinding.imageViewBottom.setColorFilter(lightIcon)
                contentsFormForAddBinding.imageViewEnd.setColorFilter(lightIcon)
                contentsFormForAddBinding.imageViewRight.setColorFilter(lightIcon)

                contentsFormForAddBinding.constraintLayoutRoot.setBackgroundResource(viewState.boxDrawable)
                contentsFormForAddBinding.imageViewLeft.setColorFilter(viewState.iconColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    /**
     * On expand, the start and top icons are hidden before the clone, so the ConstraintSet records
     * them as gone. The false branch sets the same visibilities without animation and leaves the
     * input's end constraint as it is.
     */
    fun setFormExpanded(contentsFormForAddBinding: ContentsFormForAddBinding, expanded: Boolean) {
        if (expanded) {
            val fastOutSlowIn = android.R.interpolator.fast_out_slow_in
            val transition = AutoTransition().apply {
                val bezierInterpolator = AnimationUtils.loadInterpolator(context, fastOutSlowIn)
                setInterpolator(bezierInterpolator)
            }

            contentsFormForAddBinding.imageViewStart.visibility = View.GONE
            contentsFormForAddBinding.imageViewTop.visibility = View.GONE


            ConstraintSet().apply {
                clone(contentsFormForAddBinding.constraintLayoutRoot)
                val widgetsTurnOnAnimation = View.VISIBLE
                setVisibility(contentsFormForAddBinding.viewSpacer.id, widgetsTurnOnAnimation)
                setVisibility(contentsFormForAddBinding.imageViewRight.id, widgetsTurnOnAnimation)
                setVisibility(contentsFormForAddBinding.viewDivider.id, widgetsTurnOnAnimation)
                setVisibility(contentsFormForAddBinding.imageViewBottom.id, widgetsTurnOnAnimation)
                setVisibility(contentsFormForAddBinding.imageViewEnd.id, widgetsTurnOnAnimation)

                // The end constraint is cleared before the connect so that the parent's end
                // becomes the input's only end anchor, letting the input take the width the hidden
                // icons gave up.
                clear(contentsFormForAddBinding.editTextInput.id, ConstraintSet.END)
                connect(
                    contentsFormForAddBinding.editTextInput.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END
                )

                // Must come before applyTo so the transition captures the old layout and animates
                // to the new one.
                TransitionManager.beginDelayedTransition(contentsFormForAddBinding.constraintLayoutRoot, transition)
                applyTo(contentsFormForAddBinding.constraintLayoutRoot)
            }
        } else {
            contentsFormForAddBinding.imageViewStart.visibility = View.GONE
            contentsFormForAddBinding.imageViewTop.visibility = View.GONE
            contentsFormForAddBinding.viewSpacer.visibility = View.VISIBLE
            contentsFormForAddBinding.imageViewRight.visibility = View.VISIBLE
            contentsFormForAddBinding.viewDivider.visibility = View.VISIBLE
            contentsFormForAddBinding.imageViewBottom.visibility = View.VISIBLE
            contentsFormForAddBinding.imageViewEnd.visibility = View.VISIBLE

        }
    }

    /**
     * Reverses the expanded layout: the start and top icons return, the five expanded-only views
     * go, and the input's end is tied to the top icon's start, animated with the platform
     * fast-out-slow-in interpolator.
     */
    fun applyCompactLayout(contentsFormForAddBinding: ContentsFormForAddBinding) {
        val fastOutSlowIn =
            android.R.interpolator.fast_out_slow_in
        val transition: Transition = AutoTransition().apply {
            setInterpolator(
                AnimationUtils.loadInterpolator(context, fastOutSlowIn)
            )
        }
        ConstraintSet().apply {
            clone(contentsFormForAddBinding.constraintLayoutRoot)
            setVisibility(contentsFormForAddBinding.imageViewStart.id, View.VISIBLE)
            setVisibility(contentsFormForAddBinding.imageViewTop.id, View.VISIBLE)

            val widgetsGone = View.GONE

            setVisibility(contentsFormForAddBinding.viewSpacer.id, widgetsGone)
            setVisibility(contentsFormForAddBinding.imageViewRight.id, widgetsGone)
            setVisibility(contentsFormForAddBinding.viewDivider.id, widgetsGone)
            setVisibility(contentsFormForAddBinding.imageViewBottom.id, widgetsGone)
            setVisibility(contentsFormForAddBinding.imageViewEnd.id, widgetsGone)

            clear(contentsFormForAddBinding.editTextInput.id, ConstraintSet.END)
            connect(
                contentsFormForAddBinding.editTextInput.id, ConstraintSet.END,
                contentsFormForAddBinding.imageViewTop.id, ConstraintSet.START
            )

            TransitionManager.beginDelayedTransition(contentsFormForAddBinding.constraintLayoutRoot, transition)
            applyTo(contentsFormForAddBinding.constraintLayoutRoot)
        }
    }
}
