/*
 * Shows one article taken from the launching intent's "bundle" extra: its title, HTML body,
 * formatted date, one row per attachment, and a link to its story with a notification-subscription
 * button. onCreate fills the fixed views and builds the attachment rows, storing each row in
 * attachViewMap under the attachment id. onResume parses the article's story JSON to wire the
 * story link and the notification icon. Tapping an attachment opens the cached file if there is
 * one; otherwise it shows that row's progress bar and asks LoadDataManager to download it, with
 * this activity as the rx Observer. onNext then opens the cached file, and onError clears every
 * progress bar and shows the error.
 */
package ru.belrolia.dynamics.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.Gson

import org.json.JSONObject

import ru.belrolia.dynamics.MainActivity
import ru.belrolia.dynamics.R
import ru.belrolia.dynamics.dialog.BottomSheetChangePushFeedsDialogFragment
import ru.belrolia.dynamics.fragments.NewsListFragment
import ru.belrolia.dynamics.http.LoadDataManager
import ru.belrolia.dynamics.model.Article
import ru.belrolia.dynamics.model.Attachment
import ru.belrolia.dynamics.model.Attachments
import ru.belrolia.dynamics.model.feed.Feed
import ru.belrolia.dynamics.prefs.UserAppPreference
import ru.belrolia.dynamics.util.LocaleHelper
import ru.belrolia.dynamics.util.RiaDateUtils
import ru.belrolia.dynamics.util.getFileFromCache

import rx.Observer

class ArticleActivity : BaseActivity(), Observer<Attachment> {

    private var storyContent: TextView? = null

    private var titleTextView: TextView? = null
    private var dateTextView: TextView? = null
    /**
     * Holds the rendered article body; its text is read again when the article is shared from the
     * menu.
     */
    private var bodyTestView: TextView? = null
    private var storyContainer: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_article)
        val context: Context = this
        val language = LocaleHelper.getLanguage(context)
        LocaleHelper.setLocale(context, language)

        // The double-bang throws if the theme provides no support action bar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setHomeButtonEnabled(true)

        storyContent = findViewById(R.id.story_content)
        titleTextView = findViewById(R.id.title_text_view)
        dateTextView = findViewById(R.id.date_text_view)
        bodyTestView = findViewById(R.id.body_test_view)
        storyContainer = findViewById(R.id.story_container)

        // getArticle re-reads the intent on every call; this trim drops leading and trailing
        // characters up to and including space, so newlines and tabs go too.
        titleTextView!!.text = this.getArticle()!!.title.trim { it <= ' ' }
        val body = this.getArticle()!!.body
        // A non-null but empty body leaves the view's visibility as it already is and sets empty
        // text; only a null body forces GONE.
        if (body != null) {
            if (body.length > 0) {
                bodyTestView!!.visibility = View.VISIBLE
            }
            bodyTestView!!.text = Html.fromHtml(body.trim { it <= ' ' })
        } else {
            bodyTestView!!.visibility = View.GONE
        }
        if (this.getArticle()!!.pubDate != null) {
            dateTextView!!.visibility = View.VISIBLE
            dateTextView!!.text = RiaDateUtils.formatDateTime(this.getArticle()!!.pubDate)
        } else {
            // INVISIBLE, not GONE, so the date still takes up its space in the layout.
            dateTextView!!.visibility = View.INVISIBLE
        }
        addAttachments()

        // A missing artid is passed on as null rather than as a string.
        LoadDataManager.INSTANCE.onArticleOpenEvent(context, getArticle()!!.artid?.toString())

    }

    private fun addAttachments() {
        val gson = Gson()
        // The attachments field is a JSON array string, wrapped here into an object so Gson can
        // fill Attachments; "[...]" becomes "{attachments:[...]}", and the unquoted key relies on
        // Gson's lenient reading. A null field gives "{attachments:null}", so the loop below is
        // skipped.
        val attachments = gson.fromJson("{attachments:" + this.getArticle()!!.attachments + "}", Attachments::class.java)
        val attachContainer = findViewById<LinearLayout>(R.id.containerLinear)
        if (attachments != null && attachments.attachments != null) {
            for (attachment in attachments.attachments!!) {
                val attachView = View.inflate(this, R.layout.layout_attachment, null)
                // Every row inflates the same layout, so each gets its own generated id.
                attachView.id = View.generateViewId()
                // The row itself is passed so openAttach can find this row's progress bar.
                attachView.setOnClickListener { v -> this.openAttach(attachment, v) }

                val attachmentTitle = attachView.findViewById<AppCompatTextView>(R.id.attachmentTitle)
                attachmentTitle.text = attachment.displayName
                val posterUrl = attachment.poster?.url
                if (posterUrl != null) {
                    val attachmentIcon = attachView.findViewById<AppCompatImageView>(R.id.attachmentIcon)
                    Glide
                            .with(this)
                            .load(posterUrl)
                            .centerCrop()
                            .placeholder(R.drawable.ic_placeholder_pdf)
                            .into(attachmentIcon)
                }
                // A missing id throws here; two attachments with the same id leave only the later
                // row in the map, so only its progress bar is reached by onNext and onError.
                attachViewMap[attachment.id!!] = attachView
                attachContainer.addView(attachView)
            }
        }
    }

    private val attachViewMap = HashMap<String, View>()

    /**
     * The cache is looked up by display name, so attachments sharing a display name share one
     * cached file.
     */
    fun openAttach(attach: Attachment, attachView: View) {
        val uri = getFileFromCache(attach.displayName!!)
        if (uri != null) {
            openDocument(uri, attach.mimeType!!)
        } else {
            val progressBar = attachView.findViewById<LinearProgressIndicator>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            // The result comes back through onNext or onError on this activity.
            LoadDataManager.INSTANCE.doLoadAttach(attach, this)
        }
    }

    /**
     * Runs on every return to the screen, so the notification icon is refreshed from the saved
     * preferences each time.
     */
    override fun onResume() {
        super.onResume()

        val feedTypeIv = findViewById<ImageView>(R.id.notification_img)

        // The story is expected to be JSON with type, title and sid. Any failure, such as a
        // missing key, falls to the catch below and hides the story link.
        try {
            val story = this.getArticle()!!.story
            val jsonObject = JSONObject(story)    // если бросилось исключение, то код ниже не выполняется
            val type = jsonObject.getString("type")
            val title = jsonObject.getString("title")
            val sid = jsonObject.getString("sid")
            val feed = Feed()
            feed.title = title
            feed.sid = sid
            feed.type = type

            // при нажатии на значок уведомлений
            feedTypeIv.setOnClickListener { view ->
                val notificationSet = BottomSheetChangePushFeedsDialogFragment()
                val bundle = Bundle()
                bundle.putParcelable("feed", feed)
                notificationSet.arguments = bundle
                notificationSet.onChangeIconListener = (
                        object : BottomSheetChangePushFeedsDialogFragment.OnChangeIconListener {
                            override fun onIconChanged(subscriptionType: Int) {
                                // Subscription codes map to icons: 1 gives all news, 2 breaking
                                // news, 0 none; any other value leaves the current icon unchanged.
                                val resId = when (subscriptionType) {
                                    1 -> R.drawable.ic_notifications_all_gray
                                    2 -> R.drawable.ic_notifications_flash_gray
                                    0 -> R.drawable.ic_notifications_none_gray
                                    else -> -1
                                }
                                if (resId != -1) {
                                    feedTypeIv.setImageDrawable(ContextCompat.getDrawable(this@ArticleActivity, resId))
                                }
                            }
                        }
                )
                // Assumes the clicked view belongs to an AppCompatActivity; any other context
                // would fail the cast.
                notificationSet.show((view.context as AppCompatActivity).supportFragmentManager, notificationSet.tag)
            }

            // установка иконки на кнопке уведомлений
            val userAppPreference = UserAppPreference.getInstance()
            // The first saved feed whose sid matches sets the icon. With no match, or no saved
            // feeds, the layout's default icon stays.
            val userFeeds = userAppPreference.feeds
            if (userFeeds != null) {
                for (f in userFeeds.feeds) {
                    if (f.sid == sid) {
                        val resId = getNotificationRes(f)
                        feedTypeIv.setImageDrawable(ContextCompat.getDrawable(this, resId))
                        break
                    }
                }
            }

            storyContent!!.text = title
            storyContainer!!.visibility = View.VISIBLE
            storyContainer!!.setOnClickListener { v ->
                val intent = Intent(v.context, MainActivity::class.java)
                // The cast selects the Parcelable overload of putExtra.
                intent.putExtra("catId", feed as android.os.Parcelable)
                intent.putExtra("SHOW_TITLE_AND_SEARCH_IT", title)
                intent.putExtra("IS_SEARCH_WIDGET_HIDDEN", true)
                intent.putExtra("IS_SEARCH_FILTER_BTN_HIDDEN", true)
                intent.putExtra("IS_ADD_NEWS_LINE_BTN_HIDDEN", true)
                v.context.startActivity(intent)
            }
        } catch (e: Exception) {
            storyContainer!!.visibility = View.GONE
        }


    }

    /**
     * If the "bundle" extra is absent, the call on the missing bundle throws.
     */
    fun getArticle(): Article? {
        val bundle = intent.getBundleExtra("bundle")
        return bundle.getParcelable("article")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.article_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_action_toolbarshare_article) {
            // trimIndent drops the blank first and last lines and the shared five-space indent. A
            // body of "Hi" is shared as "\nHi\n", but a multi-line body with unindented lines
            // keeps the padding spaces.
            NewsListFragment.articleShare(this, this.getArticle()!!, ("\n     \n     " + bodyTestView!!.text + "\n     \n     ").trimIndent())
            return true
        } else if (menuItem.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }


    override fun onCompleted() {
    }

    /**
     * The error does not say which attachment failed, so every row's progress bar is hidden.
     */
    override fun onError(e: Throwable?) {
        showMessage(e?.localizedMessage)
        for (attachId in attachViewMap.keys) {
            showProgressFor(attachId, false)
        }
    }

    /**
     * Ids with no row, and rows without a progress bar, are skipped.
     */
    private fun showProgressFor(attachId: String, show: Boolean) {
        val attachView = attachViewMap[attachId]
        if (attachView != null) {
            val progressBar = attachView.findViewById<LinearProgressIndicator>(R.id.progressBar)
            if (progressBar != null) {
                progressBar.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onNext(attach: Attachment) {
        showProgressFor(attach.id!!, false)
        // The downloaded file is found by checking the cache again by display name; if it is still
        // missing, a connection error is shown instead.
        val uriDownloaded = getFileFromCache(attach.displayName!!)
        if (uriDownloaded != null) {
            this.openDocument(uriDownloaded, attach.mimeType!!)
        } else {
            showMessage(getString(R.string.connection_error_info))
        }

    }

    private fun showMessage(info: String?) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show()
    }

    private fun openDocument(uri: Uri, mime: String) {
        val intentOthers = Intent(Intent.ACTION_VIEW)
        intentOthers.setDataAndType(uri, mime)
        // setFlags replaces all flags, so it must come before the addFlags calls.
        intentOthers.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intentOthers.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        // FLAG_GRANT_PREFIX_URI_PERMISSION exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intentOthers.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
        }

        // Lets the viewer app read the cached file's URI.
        intentOthers.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With no app installed that can view this MIME type, startActivity throws, and the
        // exception's message is shown as a toast.
        try {
            startActivity(intentOthers)
        } catch (e: ActivityNotFoundException) {
            showMessage(e.localizedMessage)
        }
    }

    companion object {
        /**
         * Turns a saved feed's notification setting into its icon: "breakingnews" gives the flash
         * icon and "allnews" the all icon. A null feed, a null setting or any other value gives
         * the none icon.
         */
        fun getNotificationRes(f: Feed?): Int {
            if (f != null && f.notification != null) {
                if ("breakingnews" == f.notification) {
                    return R.drawable.ic_notifications_flash_gray
                } else if ("allnews" == f.notification) {
                    return R.drawable.ic_notifications_all_gray
                }
            }
            return R.drawable.ic_notifications_none_gray
        }
    }

}
