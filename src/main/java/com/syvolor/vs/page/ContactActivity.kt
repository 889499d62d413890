/*
 * Shows a two-field mail form, with a subject and a body, that either sends a general contact
 * message or, in the add-song mode read from the launching intent, submits a video link. onCreate
 * reads the intent extras and starts the first ad timer from the stored contactSmall1Ad settings.
 * It then binds and styles the fields and buttons, and calls configureForMode last to retitle and
 * prefill them. The send handler checks the trimmed fields, and also the URL in add-song mode,
 * before passing the subject and body with an appended footer to MailComposer. A single banner
 * slot is built in cancelPendingAd and filled in onFirstTimerFinished, while both interstitial
 * factories return null.
 */
package com.syvolor.vs.page

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.app.AdTheme
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.app.NotesViewHolder
import com.facebook.ads.AdSize
import ads.interstitial.AdBannerHolder
import ads.interstitial.TimedInterstitialActivity
import ads.listener.AdListener
import lib.core.ads.factory.AdFactory
import lib.kit.net.validation.UrlValidator
import lib.core.ui.toolbar.ActivityToolbar
import lib.core.ui.animation.AnimationHelper
import lib.core.ui.util.ClipboardReader
import lib.kit.ui.util.MailComposer
import java.util.Locale

class ContactActivity : TimedInterstitialActivity() {

    /**
     * Created in cancelPendingAd. onFirstTimerFinished dereferences it with !!, so the holder must
     * already exist by then, while releaseAds tolerates it still being null.
     */
    private var bannerAd: AdBannerHolder? = null
    private lateinit var appData: AppPrefs
    /**
     * True when the intent carries addSongSession=true. It changes the title, prefills and hides
     * the subject, requires a valid URL on send, and switches the ad placement name from "Contact"
     * to "Send_Video_Link".
     */
    private var addSongSession = false
    private lateinit var actionBar: ActivityToolbar
    private lateinit var subjectField: NotesViewHolder
    private lateinit var bodyField: NotesViewHolder
    private lateinit var sendButton: Button
    private lateinit var pasteButton: Button
    /**
     * Stays empty when the intent has no "URL" extra. An empty value in add-song mode makes the
     * paste button visible.
     */
    private var youtubeUrl = ""

    public override fun applyLocale(context: Context, isLast: Boolean) {}

    /**
     * With no extras both fields keep their defaults, so the screen falls back to plain contact
     * mode.
     */
    private fun readIntentExtras() {
        val bundle = intent?.extras
        if (bundle != null) {
            addSongSession = bundle.getBoolean("addSongSession", false)
            youtubeUrl = bundle.getString("URL", "")
        }
    }

    private fun configureForMode() {
        if (addSongSession) {
            actionBar.setToolbarTitle(R.string.s_send_us_link)
            // The paste button is only needed when no link was passed in. Otherwise its visibility
            // is left as the layout sets it.
            if (youtubeUrl == "") {
                pasteButton.visibility = View.VISIBLE
            }
            // The subject is prefilled as "<app name>: <add video text>" and then hidden. In this
            // mode the empty-subject check on send therefore passes, and the mail uses this
            // subject unchanged.
            subjectField.content.setText(
                this.getString(R.string.s_app_name)
                    .plus(":")
                    .plus(" ")
                    .plus(this.getString(R.string.s_add_video))
            )
            subjectField.root.visibility = View.GONE
            bodyField.content.setText(youtubeUrl)
            bodyField.title.setText(R.string.s_enter_youtube_url)
        } else {
            actionBar.setToolbarTitle(R.string.s_contact)
            bodyField.title.setText(R.string.s_body)
        }
    }

    override fun pauseAds() {
    }

    override fun createFirstAd(): com.facebook.ads.InterstitialAd?{
        return null
    }

    override fun createSecondAd(): com.facebook.ads.InterstitialAd?{
        return null
    }

    override fun cancelPendingAd() {
        // Builds and themes the holder around x_ad_body_1 in compact banner style with its loading
        // indicator hidden. No ad is requested here.
        bannerAd = AdBannerHolder(
            this.findViewById(R.id.x_ad_body_1),
            tracker
        )
        bannerAd?.showCompactBanner(true, false)
        bannerAd?.setLoadingHidden(true)
        AdTheme.applyTheme(bannerAd!!)

    }

    override fun releaseAds() {
        bannerAd?.destroyAd()
    }

    /**
     * The banner area is hidden both when ads are disabled and when loading fails. The
     * placement name follows the current mode.
     */
    override fun onFirstTimerFinished() {
        // The loaded view is stored on the holder and placed into its body. onEvent and onHide
        // both record the current time on contactSmall1Ad, while onShow does nothing.
        if (appData.contactSmall1Ad.canShow()){
            val bannerAdId = appData.contactSmall1Ad.adId
            bannerAd!!.adView =
                AdFactory.load(bannerAdId, this.getString(R.string.s_ad_qa_or_prod), this, AdSize.BANNER_HEIGHT_50, object : AdListener {
                    override fun onEvent(errorCode: String, errorMessage: String) { appData.contactSmall1Ad.saveCurrentTime() }
                    override fun onHide() { appData.contactSmall1Ad.saveCurrentTime() }
                    override fun onFail() { bannerAd?.setRootHidden(true) }
                    override fun onShow() {}
                },
                bannerAd!!.body, if (addSongSession) "Send_Video_Link" else "Contact", "contact_s_1")
        }
        else{
            bannerAd?.setRootHidden(true)
        }
    }

    override fun stopAds() {
    }

    override fun onSecondTimerFinished() {

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.l_mail)
        appData = AppPrefs.getInstance(this)

        readIntentExtras()
        // readIntentExtras has already run at this point, so addSongSession is set before
        // onFirstTimerFinished picks the placement name from it.
        startFirstTimer(appData.contactSmall1Ad.getSavedTimer(), appData.contactSmall1Ad.timerInterval)

        actionBar = ActivityToolbar(this, true)
        sendButton = this.findViewById(R.id.x_btn)
        subjectField = NotesViewHolder(this.findViewById(R.id.x_subject), tracker)
        bodyField = NotesViewHolder(this.findViewById(R.id.x_body), tracker)
        pasteButton = this.findViewById(R.id.x_paste)

        //init subject
        subjectField.title.setText(R.string.s_subject)
        subjectField.content.setHint(R.string.s_type)
        tracker.setMaxLines(subjectField.content, Integer.MAX_VALUE)

        //init body
        bodyField.content.setHint(R.string.s_type)
        tracker.setMaxLines(bodyField.content, Integer.MAX_VALUE)
        // The multi-line flag lets the Enter key insert line breaks in the body instead of ending
        // input.
        bodyField.content.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        tracker.setHeightRes(bodyField.content, R.dimen.dimen_150_dp)
        tracker.setGravity(bodyField.content, Gravity.TOP.or(Gravity.START))
        tracker.setSize(WRAP_CONTENT, MATCH_PARENT, bodyField.content)

        //paste button action
        val animationHelper = AnimationHelper()
        pasteButton.setBackgroundResource(R.drawable.d_button_2)
        animationHelper.applyRipple(pasteButton, 0, ContextCompat.getColor(this, R.color.c_sheet_btn_foreground_1), R.drawable.d_button_2)
        pasteButton.setText(R.string.s_paste_from_clipbard)
        pasteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val clipboardReader = ClipboardReader()
                val stringFromClipboard = clipboardReader.readClipboardText(this@ContactActivity)
                stringFromClipboard?.also {
                    if (stringFromClipboard.toLowerCase(Locale.getDefault()).startsWith("https".toLowerCase(Locale.getDefault()))) {
                        bodyField.content.setText(stringFromClipboard.trim())
                    } else {
                        Toast.makeText(this@ContactActivity, R.string.s_please_enter_valid_youtube_url, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        //send button action
        sendButton.setText(R.string.s_send)
        sendButton.setBackgroundResource(R.drawable.d_button_2)
        animationHelper.applyRipple(sendButton, 0, ContextCompat.getColor(this, R.color.c_sheet_btn_foreground_1), R.drawable.d_button_2)
        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both fields are checked after trimming, so whitespace-only input counts as empty
                // and shows the same toast. The return leaves onClick before anything is sent.
                subjectField.content.text.toString().trim().also {
                    if (it.isEmpty()) {
                        Toast.makeText(this@ContactActivity, R.string.s_please_enter_body_and_sub, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                bodyField.content.text.toString().trim().also {
                    if (it.isEmpty()) {
                        Toast.makeText(this@ContactActivity, R.string.s_please_enter_body_and_sub, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                if (addSongSession) {
                    // Only add-song mode also runs UrlValidator on the body. It can reject a link
                    // the paste button accepted, since paste only tests the "https" prefix.
                    val urlToDownload: String = bodyField.content.text.toString().trim()
                    if (!UrlValidator.isValid(urlToDownload)) {
                        Toast.makeText(this@ContactActivity, R.string.s_please_enter_valid_youtube_url, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // In add-song mode the mail subject is the prefilled text as is, while contact
                // mode prefixes "<app name>: ", so "Bug" becomes "<app name>: Bug". The body is
                // the trimmed text, then five line breaks, then the footer built by the App
                // instance.
                MailComposer().send(this@ContactActivity, getString(R.string.s_mail),
                    if (addSongSession) {
                        subjectField.content.text.toString().trim()
                    } else {
                        this@ContactActivity.getString(R.string.s_app_name)
                            .plus(":")
                            .plus(" ")
                            .plus(subjectField.content.text.toString().trim())
                    },
                    bodyField.content.text.toString().trim()
                            + "\n" + "\n" + "\n" + "\n" + "\n"
                            + (this@ContactActivity.application as App)
                        .buildFooter(this@ContactActivity)
                )
            }
        })
        // Runs last, after all views are bound and the defaults are set, so its mode-specific
        // titles, texts and visibility override them. The body title is only set here.
        configureForMode()
    }

    /**
     * Menu selections are handed to ActivityToolbar, and its result is returned as the handled
     * flag.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { return actionBar.handleMenuItem(item) }

}
