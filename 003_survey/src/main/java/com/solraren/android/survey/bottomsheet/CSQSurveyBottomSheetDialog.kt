/*
 * Hosts the survey content as a full-width bottom sheet that slides in and out. setContentView
 * only stores the caller's view; onCreate then installs it through the base Dialog, anchors a
 * transparent window to the bottom and plays the slide-in. dismiss plays the slide-out first and
 * closes the dialog when that animation ends. onLayoutChange closes the sheet once the reported
 * height drops to zero.
 */
package com.solraren.android.survey.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.survey.R
import com.solraren.android.survey.bridge.SurveyLayoutListener

/**
 * CSQ Survey Bottom Sheet
 */
internal class CSQSurveyBottomSheetDialog(context: Context) : SurveyLayoutListener,
    Dialog(context) {
    private lateinit var rootView: ViewGroup
    private val logger = Logger("CustomBottomSheetDialog")
    private lateinit var draggableContainer: FrameLayout

    private fun setupBottomSheet() {
        // This extra child has zero height, so it takes no vertical space when the sheet is
        // created.
        draggableContainer =
            FrameLayout(context).apply {
                layoutParams =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                    )
            }

        rootView.addView(draggableContainer)

        // Start the animation when the bottom sheet is created
        val animation = AnimationUtils.loadAnimation(context, R.anim.solraren_slide_in_bottom)
        rootView.startAnimation(animation)
    }

    @SuppressLint("UseKtx")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // rootView must already be set through setContentView before the dialog is first created,
        // or this lateinit read throws.
        super.setContentView(rootView)

        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Width fills the screen and height follows the content, so the sheet is only as tall
            // as what it shows.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setupBottomSheet()
    }

    override fun setContentView(view: View) {
        // The view is only stored here, not installed. A view that is not a ViewGroup throws
        // ClassCastException.
        rootView = view as ViewGroup
    }

    override fun dismiss() {
        logger.d("Dismissing survey")
        // Start the slide-out animation for the rootView
        if (::rootView.isInitialized) { // Check if rootView is initialized
            val animation = AnimationUtils.loadAnimation(context, R.anim.solraren_slide_out_bottom)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // This calls Dialog.dismiss directly, skipping this override, so closing does
                    // not start another slide-out animation.
                    super@CSQSurveyBottomSheetDialog.dismiss()
                }
            })

            // Apply the slide-out animation to the rootView
            rootView.startAnimation(animation)
        } else {
            // Without a root view there is nothing to animate, so the dialog closes at once.
            super.dismiss()
        }
    }

    override fun onLayoutChange(
        width: Float,
        height: Float,
    ) {
        // Only an exact zero height dismisses the sheet. Any other size, however small, leaves it
        // open.
        if (height == 0f) {
            logger.d("Survey layout change: height is zero, dismissing survey")
            // The page posts from the JavaScript bridge's thread; views change on the UI thread.
            Handler(Looper.getMainLooper()).post { dismiss() }
        }
    }
}
