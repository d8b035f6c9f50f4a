/*
 * Implements SdkXComponent as a singleton. init must run before any member that reads context. It
 * calls initUtils, sets up the policy SDK with an optional anti-addiction exit hook, and then sets
 * up services, components and the update checker. launchFlow, called from an activity's onCreate,
 * registers a permission launcher, maps each requested LaunchAction to a step function and hands
 * the list to runSequence. runSequence chains the steps through their callbacks; once every step
 * passes, it initializes the ad SDK, enables ads and checks for updates. sdkInitialized,
 * permissionLauncher and pendingPermissionAction are shared between the steps and the end of the
 * sequence, while the other overrides forward dialogs, links and event tracking to the policy,
 * feedback and analytics libraries.
 */
package com.ixtafen.ads

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATSDK
import com.bytedance.hume.readapk.HumeSDK
import com.ixtafen.feedback.Feedback
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.AuthMode
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.ixtafen.service.update.IxtafenUpdate
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import listeners.AuthExitListener
import listeners.HealthTipsListener
import listeners.PolicyExitListener

object SdkX : SdkXComponent {
    /**
     * Set by initSdk before anything else; checkPermissions and the end of runSequence both test
     * it, so the ad SDK is initialized at most once per process through these paths.
     */
    private var sdkInitialized: Boolean = false
    /**
     * Registered in launchFlow and cleared when runSequence finishes; while it is null, the safe
     * call in checkPermissions launches nothing.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Continuation stored by checkPermissions and invoked from onPermissionResult when the system
     * permission dialog returns.
     */
    private var pendingPermissionAction: (() -> Unit)? = null

    /**
     * Assigned in init; channel, isGameTime and the UMENG tracking branch read it, so they throw
     * UninitializedPropertyAccessException if init has not run.
     */
    private lateinit var context: Application

    fun init(application: Application) {
        initUtils(application)
        context = application
        // Anti-addiction is on when isUnset reports the value unset or it equals exactly "1", "on"
        // or "true"; the comparison is case-sensitive, so "TRUE" or "off" turns it off.
        val antiAddiction = getConfigString("sdkX_anti_addiction").let {
            isUnset(it) || arrayOf("1", "on", "true").any { s -> it == s }
        }
        EwPolicySDK.Builder(context).apply {
            if (antiAddiction) {
                // With this listener attached, leaving the health tips dialog kills the process
                // and exits the VM instead of returning to the app.
                withListener(object : HealthTipsListener {
                    override fun onExit() {
                        android.os.Process.killProcess(android.os.Process.myPid())
                        System.exit(0)
                    }
                })
            }
        }.enableDebugMode().initialize()
        initServices(application)
        initComponents(application,
            fullScreen = true)
        // channel reads context, which is why this call comes after context is assigned.
        IxtafenUpdate.init(context, getConfigString("sdkX_ixtafen_app_id"), channel)
    }

    /**
     * Reported with true when the whole sequence passes; launchFlow sets it to the first requested
     * action, so a full pass reports the first action, not the last. An empty action list keeps
     * this default.
     */
    private var currentLaunchAction: LaunchAction = LaunchAction.CHECK_GAME_TIME

    // Runs the launch actions one after another; stops at the first one that reports false.
    private fun runSequence(
        list: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
        i: Int,
        activity: AppCompatActivity,
        result: (LaunchAction, Boolean) -> Unit
    ) {
        // The chain advances only from inside a step's callback, so dialog steps resume it when
        // the user responds. For example, with [SHOW_POLICY, CHECK_REAL_NAME], rejecting the
        // policy reports (SHOW_POLICY, false) and CHECK_REAL_NAME never runs.
        if (i < list.size) {
            list[i].first(activity) {
                if(it) {
                    runSequence(list, i + 1, activity, result)
                } else {
                    result(list[i].second, false)
                }
            }
        } else {
            // Reached once i equals list.size, which includes the very first call for an empty
            // list.
            if (!sdkInitialized) initSdk(activity)
            result(currentLaunchAction, true)
            // Queued on the main executor rather than run inline, so enabling ads happens after
            // the result callback above has been invoked.
            ContextCompat.getMainExecutor(activity).execute {
                enableAds()
            }
            // The launcher and pending action are dropped once the flow ends; a later launchFlow
            // registers a new launcher.
            permissionLauncher = null
            pendingPermissionAction = null
            IxtafenUpdate.checkAndShow(activity)
        }
    }

    private fun enableAds() {
        Ads.showSplashIfAvailable(true)
    }

    private fun showFeedbackDialog(
        activity: AppCompatActivity,
        versionName: String?,
        appId: String,
        appSecret: String
    ) {
        // PackageInfo.versionName may be null, so an empty string is passed in that case.
        Feedback.showWithSecret(activity, versionName.orEmpty(), appId, appSecret)
    }

    private fun showPolicy(activity: AppCompatActivity, result: (Boolean) -> Unit) {
        // The local isAcceptPolicy flag lets an earlier acceptance skip the dialog even when the
        // policy SDK does not report the policy as accepted.
        if (EwPolicySDK.isPolicyAccepted(activity)
            || sharedPrefs(activity).getBoolean("isAcceptPolicy", false)
        ) {
            result(true)
        } else {
            val builder = EwPolicySDK.newPrivatePolicyBuilderForActivity(activity)
                .setPublishArea(1)
                .setListener(object : PolicyExitListener {
                    // result runs before the flag is written, and the KTX edit applies
                    // asynchronously by default, so the next step may start before the preference
                    // is stored.
                    override fun onAccept() {
                        result(true)
                        sharedPrefs(activity).edit {
                            putBoolean("isAcceptPolicy", true)
                        }
                    }

                    override fun onExit() {
                        // The refusal is reported to UMConfigure as not granted before the flow
                        // stops with false.
                        UMConfigure.submitPolicyGrantResult(activity, false)
                        result(false)
                    }

                })
            (if (getConfigString("sdkX_policy_checkbox").toBoolean()) builder.showCheckBox() else builder).show()
        }
    }

    /**
     * The outcome is reported as (authenticated, adult): skip gives (false, true), a successful
     * auth gives (true, not minor) and exit gives (false, false). Unlike showRealNameAgreement,
     * this writes no preference.
     */
    private fun showIxtafenAgreement(activity: Activity, result: (Boolean, Boolean) -> Unit) {
        EwPolicySDK.newRealNameAuthBuilder(activity)
            .setAppId(getConfigString("sdkX_ixtafen_app_id"))
            .setListener(object : AuthExitListener {
                override fun onSkip() {
                    YFDataAgent.trackUserSet(mapOf("age" to "skip"))
                    result(false, true)
                }

                override fun onAuthSucceed(authMode: AuthMode) {
                    val isAdult = !EwPolicySDK.isMinor(activity)
                    YFDataAgent.trackUserSet(mapOf("age" to if (isAdult) "majority" else "underage"))
                    result(true, isAdult)
                }

                override fun onExit() {
                    result(false, false)
                }
            })
            .show()
    }

    private fun showSchoolAgeDialog2(
        activity: Activity,
        isParent: Int,
        onDismiss: () -> Unit
    ) {
        // isParent is passed straight to setAge, and dismissing the dialog reaches onDismiss
        // through dismissSchoolAgeDialog.
        EwPolicySDK.newAgreementBuilder(activity)
            .setAge(isParent)
            .setOnDismissListener { dismissSchoolAgeDialog(onDismiss, it) }
            .show()
    }

    private fun dismissSchoolAgeDialog(
        onDismiss: () -> Unit,
        dialog: DialogInterface?,
    ) {
        onDismiss()
    }

    private fun skipAction(activity: AppCompatActivity, result: (Boolean) -> Unit) {
        // Mapped to LaunchAction.LOGIN in launchFlow; the step passes immediately.
        result(true)
    }

    private fun checkGameTime(
        activity: AppCompatActivity,
        result: (Boolean) -> Unit
    ) {
        // The check, and any dialog it shows, runs on the UI thread.
        activity.runOnUiThread {
            checkGameTimeAction(activity, result)
        }
    }

    private fun showGameTimeExit(context: Context, exitAction: () -> Unit) {
        EwPolicySDK.showPolicyDialog(context, object : HealthTipsListener {
            override fun onExit() {
                exitAction()
            }
        })
    }

    /**
     * When the call returns true, the step resolves only through onExit, and then as false; when
     * it returns false, the step passes at once.
     */
    private fun checkGameTimeAction(activity: AppCompatActivity, result: (Boolean) -> Unit) {
        if (!EwPolicySDK.showPolicyDialogForActivity(
                activity,
                object : HealthTipsListener {
                    override fun onExit() {
                        result(false)
                    }
                })
        ) {
            result(true)
        }
    }

    private fun checkPermissions(
        activity: AppCompatActivity,
        result: (Boolean) -> Unit
    ) {
        val permissions = ArrayList<String>()
        // READ_PHONE_STATE is requested only below API 29, while the storage write permission is
        // checked on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(READ_PHONE_STATE)
            }
        }
        arrayOf(WRITE_EXTERNAL_STORAGE).forEach {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(it)
            }
        }
        // The persisted flag makes the prompt a one-time event: after the first pass the step
        // never asks again, even if permissions are still missing.
        var permissionHasChecked = sharedPrefs(activity).getBoolean("permissionHasChecked", false)
        // Continuation shared by both branches: it reports success, initializes the ad SDK if that
        // has not happened yet, and records that the check ran.
        val action: () -> Unit = {
            result(true)
            if (!sdkInitialized) initSdk(activity)
            if (!permissionHasChecked) {
                permissionHasChecked = true
                sharedPrefs(activity).edit {
                    putBoolean("permissionHasChecked", true)
                }
            }
        }
        // For example, a first launch on API 28 with nothing granted asks for both permissions and
        // resumes through onPermissionResult; with everything granted, action runs at once.
        if (!permissionHasChecked && permissions.isNotEmpty()) {
            pendingPermissionAction = action
            permissionLauncher?.launch(permissions.toTypedArray())

        } else {
            action()
        }
    }

    private fun checkRealName(activity: AppCompatActivity, result: (Boolean) -> Unit) {
        // The dialog is skipped when the policy SDK already reports an auth mode other than
        // UnAuth, or when an earlier success was saved locally.
        if (EwPolicySDK.authMode != AuthMode.UnAuth || sharedPrefs(activity).getBoolean("hasCheckRealName", false)) {
            result.invoke(true)
        } else {
            // Posted to the main executor so the real-name dialog is built on the main thread.
            ContextCompat.getMainExecutor(activity).execute {
                showRealNameAgreement(activity, result)
            }
        }
    }

    private fun showRealNameAgreement(
        activity: AppCompatActivity,
        result: (Boolean) -> Unit
    ) {
        EwPolicySDK.newRealNameAuthBuilderForActivity(activity)
            .setAppId(getConfigString("sdkX_ixtafen_app_id"))
            .setListener(object : AuthExitListener {
                // Skipping still lets the launch continue, but hasCheckRealName stays false, so
                // the dialog is offered again on the next launch.
                override fun onSkip() {
                    YFDataAgent.trackUserSet(mapOf("age" to "skip"))
                    result.invoke(true)
                }

                override fun onAuthSucceed(authMode: AuthMode) {
                    val age = if (!EwPolicySDK.isMinor(activity)) "majority" else "underage"
                    sharedPrefs(activity).edit {
                        putBoolean("hasCheckRealName", true)
                    }
                    YFDataAgent.trackUserSet(mapOf("age" to age))
                    result(true)
                }

                override fun onExit() {
                    result.invoke(false)
                }
            })
            .show()
    }

    /**
     * The flag is set before the ad SDK calls. The ad SDK gets the configured app id and key and
     * then the channel, before Ads.init and the activity binding.
     */
    private fun initSdk(activity: AppCompatActivity) {
        sdkInitialized = true
        if (isDebug()) {
            ATSDK.setNetworkLogDebug(true)
        }
        ATSDK.init(activity, getConfigString("sdkX_appId"), getConfigString("sdkX_appKey"))
        ATSDK.setChannel(channel)
        Ads.init(activity)
        bindActivity(activity)
        initActivity(activity)
    }

    private fun onPermissionResult(result: Map<String, Boolean>) {
        // Continues the launch flow through the action stored by checkPermissions.
        pendingPermissionAction?.invoke()
    }

    override val channel: String
        get() {
            // An empty channel, or the literal string "null", falls back to the fixed default.
            val channel = HumeSDK.getChannel(context)
            return if (TextUtils.isEmpty(channel) || channel == "null") "jrtt" else channel
        }

    override val isGameTime: Boolean
        get() = EwPolicySDK.isInGameTime(context)

    override val uniqueId: String
        get() = getDeviceId()

    override fun getOnlineParam(key: String): String {
        // A null remote config value is returned as an empty string.
        return UMRemoteConfig.getInstance().getConfigValue(key) ?: ""
    }

    override fun checkNetworkAvailable(activity: Activity): Boolean {
        return isNetworkAvailable(activity)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun showFeedback() {
        // The feedback dialog needs an AppCompatActivity; any other current activity only produces
        // a log line.
        val activity = getCurrentActivity() as? AppCompatActivity
        if (activity == null) {
            log("currentActivity is not AppCompatActivity")
            return
        }
        val appId = getConfigString("sdkX_ixtafen_app_id")
        val appSecret = getConfigString("sdkX_ixtafen_app_secret")
        if (hasValue(appId) && hasValue(appSecret)) {
            // Reads the app's own package info; the declared NameNotFoundException comes from this
            // call.
            val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            activity.runOnUiThread {
                showFeedbackDialog(activity, versionName, appId, appSecret)
            }
        } else {
            log("miss ixtafen_app_id or ixtafen_app_secret")
        }
    }

    override fun showTerms(activity: Activity) {
        // The intent is started only when some activity can resolve it; otherwise nothing happens.
        Intent(Intent.ACTION_VIEW, "https://www.app-vendor.example/terms/".toUri())
            .takeIf { it.resolveActivity(activity.packageManager) != null }
            ?.also {
                activity.startActivity(it)
            }
    }

    override fun showPrivatePolicy(activity: Activity) {
        Intent(Intent.ACTION_VIEW, "https://www.app-vendor.example/privacy/".toUri())
            .takeIf { it.resolveActivity(activity.packageManager) != null }
            ?.also {
                activity.startActivity(it)
            }
    }

    override fun checkGameTime(context: Context, onExit: () -> Unit): Boolean {
        // The return value is computed before the dialog is queued. It is true only when
        // HealthTipsDialog is not enabled and the user is outside game time, and the exit dialog
        // is queued in both cases.
        val checkResult = !HealthTipsDialog.isEnabled && !EwPolicySDK.isInGameTime(context)
        ContextCompat.getMainExecutor(context).execute {
            showGameTimeExit(context, onExit)
        }
        return checkResult
    }

    override fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>?,
        result: (LaunchAction, Boolean) -> Unit
    ) {
        // bindActivity runs before the lifecycle check, so it still happens when the call then
        // throws.
        bindActivity(activity)
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED; this check enforces the onCreate-only rule.
        if (activity.lifecycle.currentState != Lifecycle.State.CREATED
            && activity.lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw RuntimeException("can only call at onCreate")
        }
        this.permissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::onPermissionResult)
        // The default flow is policy, then real name, then game time; the permission and login
        // steps run only when requested.
        val actions = actions ?: listOf(LaunchAction.SHOW_POLICY, LaunchAction.CHECK_REAL_NAME, LaunchAction.CHECK_GAME_TIME)
        val actionMap: Map<LaunchAction, (AppCompatActivity, (Boolean) -> Unit) -> Unit> = mapOf(
            LaunchAction.CHECK_PERMISSIONS to ::checkPermissions,
            LaunchAction.SHOW_POLICY to ::showPolicy,
            LaunchAction.LOGIN to ::skipAction,
            LaunchAction.CHECK_REAL_NAME to ::checkRealName,
            LaunchAction.CHECK_GAME_TIME to ::checkGameTime,
        )
        if (actions.isNotEmpty()) {
            currentLaunchAction = actions.first()
        }
        // The !! throws for any LaunchAction missing from actionMap, so every requested action
        // must be one of its five keys.
        runSequence(actions.map { actionMap[it]!! to it }, 0, activity, result)
    }

    override fun showRealNameAuthDialog(activity: Activity, result: (Boolean, Boolean) -> Unit) {
        ContextCompat.getMainExecutor(activity).execute {
            showIxtafenAgreement(activity, result)
        }
    }

    override fun showSchoolAgeDialog(activity: Activity, isParent: Int, onDismiss: () -> Unit) {
        activity.runOnUiThread {
            showSchoolAgeDialog2(activity, isParent, onDismiss)
        }
    }

    override fun trackEvent(endPoint: EventEndPoint, key: String, values: Map<String, Any?>?) {
        // YF events are sent only when isYFEnabled returns true. ADJUST sends only the key,
        // without values, and UMENG uses onEvent for null or empty values and onEventObject
        // otherwise. Any other endpoint does nothing.
        when(endPoint) {
            EventEndPoint.YF -> {
                if(isYFEnabled()) {
                    YFDataAgent.trackEvents(key, values)
                }
            }
            EventEndPoint.ADJUST -> {
                Adjust.trackEvent(AdjustEvent(key))
            }
            EventEndPoint.UMENG -> {
                if(values.isNullOrEmpty()) {
                    MobclickAgent.onEvent(context, key)
                } else {
                    MobclickAgent.onEventObject(context, key, values)
                }
            }
            else -> {}
        }
    }

    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        // Only the YF endpoint takes user properties, and only when it is enabled; every other
        // endpoint is ignored.
        when(endPoint) {
            EventEndPoint.YF -> {
                if(isYFEnabled()) {
                    setYFUserProperty(key, value)
                }
            }
            else -> {}
        }
    }
}
