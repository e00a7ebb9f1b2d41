/*
 * Builds a privacy policy page entirely in code inside the container of an inflated layout.
 * onViewCreated clears the container and appends, in a fixed order, blank spacers and TextViews
 * made by three style helpers. Each helper is handed a (TextView) -> Unit filler that writes the
 * text, and brand checks choose which intro and address fillers are used. The internal helpers
 * appendFormatted, applyMediumTypeface, appendLinkText and setLineSpacingScaled are exposed for
 * those fillers, and appendLinkText turns HTML strings into styled text with custom link handling.
 * The activity is also made to draw edge to edge with an insets listener on root_layout, and a
 * top-level helper checks whether a package is installed.
 */
package com.oplus.audiomonitor.privacypolicy

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.audiomonitor.AudioApplication
import com.oplus.audiomonitor.R
import html.HtmlUtils
import logging.ErrorLogger
import app.popup.ActionClickListener
import app.privacy.AddContentTwo
import app.privacy.AddContentOne
import app.privacy.AddAltContentOne
import app.privacy.AddPartFiveContent
import app.privacy.AddPartFiveTitle
import app.privacy.AddPartFourContent
import app.privacy.AddPartFourTitle
import app.privacy.AddPartOneContent
import app.privacy.AddPartOneTitle
import app.privacy.AddPartSixContent
import app.privacy.AddPartSixTitle
import app.privacy.AddAddress
import app.privacy.CommitmentTitleView
import app.privacy.PolicyAddressOppoRightView
import app.privacy.PolicyAddressOneRightView
import app.privacy.PolicyContentRealmeView
import app.privacy.PolicyContentTitleView
import app.privacy.PolicyDownloadButtonView
import app.privacy.PolicyP111ContentView
import app.privacy.PolicyP111TitleView
import app.privacy.PolicyP11TitleView
import app.privacy.PolicyP12TitleView
import app.privacy.PolicyP13ContentView
import app.privacy.PolicyP21ContentView
import app.privacy.PolicyP21TitleView
import app.privacy.PolicyP22ContentView
import app.privacy.PolicyP22TitleView
import app.privacy.PolicyP2TitleView
import app.privacy.PolicyP31ContentView
import app.privacy.PolicyP3TitleView
import app.privacy.PrivacyInsetsListener
import app.privacy.UrlSpanAction
import span.ClickableSpanHelper
import app.audio.util.AudioLog
import util.EnableAppUtil

class PrivacyPolicyInfoFragment : Fragment() {
    /**
     * One shared instance, because appendLinkText recolors only TypefaceSpans whose typeface equals
     * this one.
     */
    private val mediumTypeface: Typeface by lazy {
        Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    /**
     * 85% opaque black, shared by every text view and by the color spans that appendLinkText adds.
     */
    private val translucentBlack = Color.argb(0.85f, 0f, 0f, 0f)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container; onViewCreated then fills its inner
        // container.
        return inflater.inflate(R.layout.fragment_privacy_policy_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<LinearLayoutCompat?>(R.id.container)?.run {
            // Removes any children from the layout so only the views added below appear, in this
            // order.
            removeAllViews()
            addSpacer(16f)
            addTitleText(CommitmentTitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addLeftText(PolicyDownloadButtonView(this@PrivacyPolicyInfoFragment, this))
            addSpacer(24f)
            addTitleText(PolicyContentTitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            // The manufacturer check wins over the feature flag, and the same order picks the
            // address at the end, so the intro and the address come from the same branch.
            if (isSubBrandDevice) {
                addLeftText(PolicyContentRealmeView(this@PrivacyPolicyInfoFragment))
            } else if (isCompanyNotSupported) {
                addLeftText(AddAltContentOne(this@PrivacyPolicyInfoFragment))
            } else {
                addLeftText(AddContentOne(this@PrivacyPolicyInfoFragment))
            }
            addSpacer(24f)
            addLeftText(AddContentTwo(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addTitleText(AddPartOneTitle(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addLeftText(AddPartOneContent(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addTitleText(PolicyP11TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addTitleText(PolicyP111TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(8f)
            addLeftText(PolicyP111ContentView(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addTitleText(PolicyP12TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addLeftText(PolicyP13ContentView(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addTitleText(PolicyP2TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addTitleText(PolicyP21TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(8f)
            addLeftText(PolicyP21ContentView(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addTitleText(PolicyP22TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(8f)
            addLeftText(PolicyP22ContentView(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addTitleText(PolicyP3TitleView(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addLeftText(PolicyP31ContentView(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addTitleText(AddPartFourTitle(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addLeftText(AddPartFourContent(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addTitleText(AddPartFiveTitle(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addLeftText(AddPartFiveContent(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            addTitleText(AddPartSixTitle(this@PrivacyPolicyInfoFragment))
            addSpacer(16f)
            addLeftText(AddPartSixContent(this@PrivacyPolicyInfoFragment))
            addSpacer(24f)
            if (isSubBrandDevice) {
                addRightText(AddAddress(this@PrivacyPolicyInfoFragment))
            } else if (isCompanyNotSupported) {
                addRightText(PolicyAddressOneRightView(this@PrivacyPolicyInfoFragment))
            } else {
                addRightText(PolicyAddressOppoRightView(this@PrivacyPolicyInfoFragment))
            }
            addSpacer(48f)
        }
        view.findViewById<COUIToolbar?>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.coui_back_arrow)
            setNavigationOnClickListener(ActionClickListener(6, this@PrivacyPolicyInfoFragment))
        }

        activity?.apply {
            // Turning off decor fitting lets content draw under the system bars; the listener on
            // root_layout then applies the insets itself.
            window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
            findViewById<View>(R.id.root_layout)?.run {
                ViewCompat.setOnApplyWindowInsetsListener(this, PrivacyInsetsListener(this, this@apply))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The enable dialog is shared through EnableAppUtil, so it is closed here when the page
        // pauses rather than left showing.
        if (EnableAppUtil.enableDialog?.isShowing == true) {
            EnableAppUtil.enableDialog?.dismiss()
            AudioLog.debug("EnableAppUtil", "dismiss enable dialog")
        }
    }

    /**
     * Adds an empty view that is 1 px wide and dp tall, converted with the system display density
     * and truncated to whole pixels; for example 24 dp at density 2.625 gives 63 px.
     */
    private fun LinearLayoutCompat.addSpacer(dp: Float) {
        val space = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                1,
                (dp * Resources.getSystem().displayMetrics.density).toInt(),
            )
        }
        addView(space)
    }

    /**
     * Left-aligned 14 sp body text with extra line spacing; the filler runs last, so it can
     * override any of these defaults.
     */
    private fun LinearLayoutCompat.addLeftText(transform: (TextView) -> Unit) {
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            gravity = Gravity.START
            textSize = 14f
            setTextColor(translucentBlack)
            includeFontPadding = false
            setLineSpacingScaled(this, 5f)
            transform(this)
        }
        addView(view)
    }

    /**
     * Same as addLeftText except the text is aligned to the end; here it holds the closing
     * address.
     */
    private fun LinearLayoutCompat.addRightText(transform: (TextView) -> Unit) {
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            gravity = Gravity.END
            textSize = 14f
            setTextColor(translucentBlack)
            includeFontPadding = false
            setLineSpacingScaled(this, 5f)
            transform(this)
        }
        addView(view)
    }

    /**
     * Title text is 16 sp with no extra line spacing; as with the body helpers, the filler runs
     * after the defaults.
     */
    private fun LinearLayoutCompat.addTitleText(transform: (TextView) -> Unit) {
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            gravity = Gravity.START
            textSize = 16f
            setTextColor(translucentBlack)
            includeFontPadding = false
            transform(this)
        }
        addView(view)
    }

    /**
     * Adds line spacing that grows with both screen density and the user's font scale, keeping the
     * gaps in step with the text size. For example, baseSp 5 at density 3.0 and font scale 1.15
     * adds 5 × 3.0 × 1.15 = 17.25 px per line, with the multiplier left at 1.0.
     */
    internal fun setLineSpacingScaled(textView: TextView, baseSp: Float = 5f) {
        // 字体大小 scale：Configuration 里的 fontScale
        val fontScale = textView.resources.configuration.fontScale

        // 基础行距按 density 换算为 px，再按 fontScale 放大
        val basePx = baseSp * textView.resources.displayMetrics.density
        val extraPx = basePx * fontScale

        textView.setLineSpacing(extraPx, 1.0f)
    }

    /**
     * Appends rather than replaces, so a filler can call it several times to build one text view
     * from formatted resource strings.
     */
    internal fun appendFormatted(textView: TextView, @StringRes resId: Int, vararg args: String) {
        textView.append(requireContext().getString(resId, *args))
    }

    /**
     * Sets the typeface of the whole view, not of a span inside it.
     */
    internal fun applyMediumTypeface(textView: TextView) {
        textView.typeface = mediumTypeface
    }

    /**
     * Evaluated once per fragment: true when Build.MANUFACTURER matches a fixed name, ignoring
     * case.
     */
    private val isSubBrandDevice: Boolean by lazy {
        Build.MANUFACTURER.equals("realme", ignoreCase = true)
    }

    /**
     * Evaluated once per fragment from a system feature flag on the device.
     */
    private val isCompanyNotSupported: Boolean by lazy {
        AudioApplication.appContext.packageManager.hasSystemFeature("oplus.companyname.not.support")
    }

    internal fun appendLinkText(
        textView: TextView,
        @StringRes resId: Int,
        vararg html: String,
        onClick: ((String) -> Unit)? = null,
    ) {
        // The args are substituted into the string before HTML parsing, so they may carry markup
        // themselves.
        val rawText = requireContext().getString(resId, *html)
        val spanned = HtmlUtils.parse(rawText)

        // Medium text gets the translucent color everywhere except inside clickable ranges, so
        // links keep their own look. For example, a medium span over 0..20 with one clickable span
        // over 5..10 gets color on 0..5 and 10..20.
        spanned.getSpans(0, spanned.length, TypefaceSpan::class.java)
            .filter { it.typeface == mediumTypeface }
            .forEach { span ->
                val start = spanned.getSpanStart(span)
                val end = spanned.getSpanEnd(span)
                val flags = spanned.getSpanFlags(span)

                val colorSpan = ForegroundColorSpan(translucentBlack)
                // URLSpans are still present at this point and, as ClickableSpans, count as links
                // here.
                val existed = spanned.getSpans(start, end, ClickableSpan::class.java)
                if (existed.isEmpty()) {
                    spanned.setSpan(colorSpan, start, end, flags)
                } else {
                    var cursor = start
                    existed.forEach { clickable ->
                        val tagStart = spanned.getSpanStart(clickable)
                        val tagEnd = spanned.getSpanEnd(clickable)
                        // A span object marks one range only, so each gap gets its own.
                        spanned.setSpan(ForegroundColorSpan(translucentBlack), cursor, tagStart, flags)
                        cursor = tagEnd
                    }
                    // Colors the tail after the last clickable span, up to the end of the medium
                    // range.
                    spanned.setSpan(ForegroundColorSpan(translucentBlack), cursor, end, flags)
                }
            }

        // Every URLSpan is swapped for a ClickableSpanHelper over the same range with the same
        // flags. Taps then go to UrlSpanAction with onClick instead of URLSpan's own URL
        // opening.
        spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { urlSpan ->
            val start = spanned.getSpanStart(urlSpan)
            val end = spanned.getSpanEnd(urlSpan)
            val flags = spanned.getSpanFlags(urlSpan)
            spanned.removeSpan(urlSpan)

            // Built on the text view's context, and the original URLSpan is kept inside
            // UrlSpanAction along with onClick.
            val helper = ClickableSpanHelper(textView.context).apply {
                callback = UrlSpanAction(onClick, urlSpan)
            }
            spanned.setSpan(helper, start, end, flags)
        }

        textView.append(spanned)
        // LinkMovementMethod is needed for taps on clickable spans to reach them.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Returns true when the package manager finds application info for the name. getApplicationInfo
 * throws when it does not, and that or any other exception is logged and yields false.
 */
fun isPackageInstalled(activity: FragmentActivity, packageName: String): Boolean {
    return try {
        val packageManager = activity.packageManager
        packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: Exception) {
        ErrorLogger.logException("queryPackageName error ", e, "PrivacyPolicyInfoFragment")
        false
    }
}
