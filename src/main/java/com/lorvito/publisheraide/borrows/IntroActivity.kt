/*
 * Shows a first-run introduction on top of the AppIntro2 library base, with seven slides that each
 * have a title and description string, an image and a background color. The window is put in
 * fullscreen mode before the slides are added. Finishing or skipping both close the activity and
 * call setFirstStart(true) on a Preference created for this context.
 */
package com.lorvito.publisheraide.borrows

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.github.paolorotolo.appintro.AppIntro2
import com.github.paolorotolo.appintro.AppIntroFragment
import com.lorvito.publisheraide.R

class IntroActivity : AppIntro2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val decorView = window.decorView
        // Hides the status bar while the intro is shown.
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        addSlide(AppIntroFragment.newInstance(getString(R.string.welcome), getString(R.string.thank_you_for_using), R.drawable.cs, Color.parseColor("#5c6bc0")))
        addSlide(AppIntroFragment.newInstance(getString(R.string.subtitle_report), getString(R.string.field_service_report_desc), R.drawable.intro_0, Color.parseColor("#4db6ac")))
        addSlide(AppIntroFragment.newInstance(getString(R.string.subtitle_timer), getString(R.string.stopwatch_desc), R.drawable.wlo, Color.parseColor("#ab47bc")))
        addSlide(AppIntroFragment.newInstance(getString(R.string.jw_org), getString(R.string.jw_org_visit), R.drawable.jw_org, Color.parseColor("#9ccc65")))
        addSlide(AppIntroFragment.newInstance(getString(R.string.assignment), getString(R.string.assig), R.drawable.assig, Color.parseColor("#4db6ac")))
        addSlide(AppIntroFragment.newInstance(getString(R.string.student), getString(R.string.stud), R.drawable.stu, Color.parseColor("#ab47bc")))
        addSlide(AppIntroFragment.newInstance(getString(R.string.favourite_scriptures), getString(R.string.scrip), R.drawable.scrip, Color.parseColor("#9ccc65")))
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        // finish only marks the activity for closing, so the preference call below still runs.
        finish()
        Preference(this).setFirstStart(true)
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // Skipping records the same first-start flag as finishing, so both paths end the intro the
        // same way.
        finish()
        Preference(this).setFirstStart(true)
    }


}
