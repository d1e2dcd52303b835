/*
 * Splash screen that plays a Lottie animation once, then opens HomeActivity and closes itself. The
 * listener's end callback hides the initializing text and calls endActivity.
 */
package com.evvivan.webview.ui.activities

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.evvivan.webview.R

class EmptyActivity : AppCompatActivity() {
    private var animView: LottieAnimationView? = null
    private var txtInit: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)
        animView = findViewById(R.id.animation_view)
        txtInit = findViewById(R.id.txt_initializing)
        // A repeat count of 0 plays the animation once, so onAnimationEnd fires; with endless
        // repeats the screen would never move on.
        animView?.setRepeatCount(0)
        animView?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                txtInit?.setVisibility(View.INVISIBLE)
                endActivity()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animView?.playAnimation()
    }

    private fun endActivity() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from HomeActivity does not
        // return here.
        finish()
    }
}
