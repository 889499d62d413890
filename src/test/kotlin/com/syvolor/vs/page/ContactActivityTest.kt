/*
 * Checks ContactActivity in its two modes: a message with subject and body, and a link mode that
 * takes a video link. open() serves the content while it loads the config and builds the activity,
 * with the mode in the "addSongSession" extra. send() taps the button and returns the mail intent
 * inside the chooser, or null when a check failed. Both tests fill the fields, send, and compare
 * the toast or the mail's action, recipients, subject and body.
 */
package com.syvolor.vs.page

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.syvolor.haryanvisongs.R
import com.syvolor.vs.App
import com.syvolor.vs.app.AppPrefs
import com.syvolor.vs.loadConfig
import com.syvolor.vs.serveContent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactActivityTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Clears cached prefs so every test's open() loads the config fresh.
     */
    @Before
    fun reset() = AppPrefs.getInstance(ctx).clearInstance()

    private fun open(linkMode: Boolean): ContactActivity = serveContent().use {
        loadConfig(ctx)
        val intent = Intent(ctx, ContactActivity::class.java).putExtra("addSongSession", linkMode)
        Robolectric.buildActivity(ContactActivity::class.java, intent).setup().get()
    }

    /**
     * Each field is a compound view; its editable text sits in the child with id x_content.
     */
    private fun ContactActivity.field(id: Int): EditText = findViewById<View>(id).findViewById(R.id.x_content)

    /** Taps send; gives the mail intent inside the chooser, or null when nothing was started. */
    private fun ContactActivity.send(): Intent? {
        findViewById<View>(R.id.x_btn).performClick()
        // No started activity means a check failed and a toast was shown instead.
        val chooser = shadowOf(this).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)
    }

    @Test
    fun messageNeedsSubjectAndBodyAndOpensAMail() {
        val activity = open(linkMode = false)
        val subject = activity.field(R.id.x_subject)
        val body = activity.field(R.id.x_body)
        val missing = activity.getString(R.string.s_please_enter_body_and_sub)
        // Blank fields, or fields of only spaces, count as missing: any such pair gives the same
        // toast and no mail.
        for ((s, b) in listOf("" to "", "Hello" to "  ", "  " to "I like the app")) {
            subject.setText(s); body.setText(b)
            assertNull(activity.send())
            assertEquals(missing, ShadowToast.getTextOfLatestToast())
        }

        // The surrounding spaces on the subject are dropped before it is added after the app-name
        // prefix.
        subject.setText(" Hello "); body.setText("I like the app\n")
        val mail = activity.send()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("contact@syvolor.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Haryanvi Songs: Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val footer = (activity.application as App).buildFooter(activity)
        // The body is followed by blank lines and then the footer that App.buildFooter builds for
        // this activity.
        assertEquals("I like the app\n\n\n\n\n$footer", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun linkModeValidatesAndPastesTheLink() {
        val activity = open(linkMode = true)
        // In link mode the subject field is hidden and the paste button is shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.x_subject).visibility)
        val paste = activity.findViewById<View>(R.id.x_paste)
        assertEquals(View.VISIBLE, paste.visibility)
        val body = activity.field(R.id.x_body)
        val invalid = activity.getString(R.string.s_please_enter_valid_youtube_url)

        body.setText("not a link")
        assertNull(activity.send())
        assertEquals(invalid, ShadowToast.getTextOfLatestToast())

        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // Clipboard text that is not a valid link is not pasted: the toast appears and the body
        // keeps its text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"))
        // Resetting the toasts makes the next assertion depend only on this paste.
        ShadowToast.reset()
        paste.performClick()
        assertEquals(invalid, ShadowToast.getTextOfLatestToast())
        assertEquals("not a link", body.text.toString())

        // A valid link is pasted with its surrounding spaces and newline removed and its letter
        // case kept.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "  HTTPS://youtu.be/Pz9aLc4VxbQ \n"))
        paste.performClick()
        assertEquals("HTTPS://youtu.be/Pz9aLc4VxbQ", body.text.toString())
        val mail = activity.send()!!
        // Link mode uses a fixed "Add video" subject after the prefix instead of a typed one.
        assertEquals("Haryanvi Songs: Add video", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body starts with the link followed by five newlines; the rest is the footer.
        assertEquals("HTTPS://youtu.be/Pz9aLc4VxbQ\n\n\n\n\n", mail.getStringExtra(Intent.EXTRA_TEXT)!!.substringBefore("Haryanvi"))
    }
}
