package com.lorrenia.app.afair

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.bean.LoginRequest
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.utils.SPUtils
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the job tests: the server stand-in, permissions, launching and reading screens. */
object TestKit {
    /** Server up and the app's URL settings on it; the manifest's permissions granted (as `adb install -g`). */
    fun setUp(grant: Boolean = true) {
        // The server is up before any client call below.
        TestFair.setUp()
        // each test is a new process: screens left by earlier tests no longer get the app's events
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // and FileProvider, attached only when first asked for here, reads its roots under this test's dirs
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val app = RuntimeEnvironment.getApplication()
        // With grant false, runtime permissions stay denied.
        if (grant) {
            val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
            // The !! throws when the manifest requests no permissions.
            shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        }
        SPUtils.saveFirstOpen()
    }

    /** Logs in as the login screen does: code from the server, login through the app's client, user saved. */
    fun login(phone: String, type: Int = 0) {
        // The same Retrofit client the app uses, so it reaches the same configured URL.
        val api = RetrofitUtils.createServiceInstance(ApiService::class.java)
        // blockingFirst waits for the reply, so the code exists before lastCode reads it.
        api.sendCode(LoginRequest(phone)).blockingFirst()
        val user = api.phoneLogin(LoginRequest(phone, TestFair.lastCode(phone), type)).blockingFirst().data
        SPUtils.saveUserInfo(user)
    }

    /** Starts [cls] (created, started, resumed, visible) and lets its first requests answer. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null, until: (T) -> Boolean = { true }): T {
        // setup drives the activity through create, start, resume and visible.
        val a = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()
        TestFair.idleUntil { until(a) }
        return a
    }

    /** Visible texts under [v], in layout order. */
    fun texts(v: View): List<String> = when {
        // INVISIBLE and GONE subtrees add nothing.
        v.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped. EditText is a TextView, so typed text counts too.
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        // Depth-first, with children in index order.
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** The next activity the app handed to the system, started as the system would. */
    fun next(from: Activity): Activity {
        // The !! throws when the activity started nothing.
        val intent = shadowOf(from).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * The next activity the app itself starts, waited for. A launched BridgeActivity's own
     * requestPermissions is recorded as a started activity too; it is passed over, whichever came first.
     */
    fun nextStarted(): Intent {
        var next: Intent? = null
        TestFair.idleUntil {
            // Drains every recorded start up to the first one that is not a permission request.
            // Skipped permission intents are consumed.
            next = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            // Idling goes on until such a start appears.
            next != null
        }
        return next!!
    }

    /** The list row (a RecyclerView's child) under [a] that shows [text]. */
    fun row(a: Activity, text: String): View = row(a.window.decorView, text)

    /** The list row under [root] (e.g. a dialog's decorView) that shows [text]. */
    fun row(root: View, text: String): View {
        fun find(v: View): View? = if (v is TextView && v.text?.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! throws when no TextView shows exactly this text.
        var v = find(root)!!
        // Climbs to the direct child of a RecyclerView. A view outside any RecyclerView ends in a
        // failed cast at the root.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Taps the error view ("加载失败，点击重试") that [a]'s state layout shows over its content. */
    fun tapErrorView(a: Activity) {
        val state = a.findViewById<StateLayout>(R.id.mStateLayout)
        // The state view is the last child, because StateLayout adds it after the content. It
        // exists only once an error or empty state was shown.
        state.getChildAt(state.childCount - 1).performClick()
    }

    /** Pulls [v] down as a user does: the spinner shows and its refresh listener runs. */
    fun pull(v: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        // Setting isRefreshing does not call the listener, so the private listener is read and
        // invoked directly.
        v.isRefreshing = true
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(v)
        (listener as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
