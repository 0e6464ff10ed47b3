/*
 * Handles Firebase Cloud Messaging pushes for a logged-in delegate: each message's "type" data
 * field picks the activity to open, and a system notification is posted that opens it.
 * onMessageReceived builds the preference manager, checks login and notification settings, plays a
 * sound, then builds an intent for the type. showNotifications adds task flags when the app has no
 * foreground process, wraps the intent in a PendingIntent and posts the notification. A "block"
 * message clears the session and opens the login screen at once, as well as notifying. The two
 * mutable fields are overwritten on every message.
 */
package com.brareto.shameldelegate.fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.brareto.shameldelegate.Pereferences.SharedPrefManager
import com.brareto.shameldelegate.R
import com.brareto.shameldelegate.ui.common.activities.NotificationActivity
import com.brareto.shameldelegate.ui.delegate.activities.LoginDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.OrderDetailsDelegateActivity
import com.brareto.shameldelegate.ui.delegate.activities.WalletDelegateActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kotlin.random.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Used only below Android 8; from Android 8 on, the builder's channel is replaced with "10001"
     * before posting.
     */
    private val CHANNEL_ID = "com.brareto.shameldelegate.ANDROID"
    private var notificationType: String? = null
    /**
     * Assigned at the start of each onMessageReceived, so reading it before the first message
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mSharedPrefManger: SharedPrefManager

    override fun onNewToken(token: String) {
        super.onNewToken(token)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        mSharedPrefManger = SharedPrefManager(applicationContext)
        Log.e("<<<notificationData", Gson().toJson(remoteMessage.data))
        Log.e("<<<notification", Gson().toJson(remoteMessage.notification))

        if (mSharedPrefManger.loginStatus) {
            // A missing "type" gives null, which matches no branch below, so such a message only
            // plays the sound.
            notificationType = remoteMessage.data["type"]

            // Throws if the preference returns null; the check only runs for logged-in users, and
            // with notifications off only a "block" still runs below, so a blocked user is logged out.
            if (mSharedPrefManger.notificationStatus!! || notificationType == "block"){
            // The sound plays before routing, so a type that matches no branch still sounds but
            // posts nothing.
            sound()
            when (notificationType) {
                "management", "cancel_order" -> {
                    val notificationIntent = Intent(applicationContext, NotificationActivity::class.java)
                    showNotifications(remoteMessage, notificationIntent)
                }
                "rate_order","new_delegate_order","hand_order","order_prepaired" -> {
                    val notificationIntent = Intent(applicationContext, OrderDetailsDelegateActivity::class.java)
                    // A missing "order_id" puts a null extra.
                    notificationIntent.putExtra("orderId",remoteMessage.data["order_id"])
                    notificationIntent.putExtra("fcm",true)
                    showNotifications(remoteMessage, notificationIntent)
                }
                "block" ->{
                    // The session is cleared before navigating. A service context needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity, and CLEAR_TASK drops any
                    // screens already open. The same intent then backs the notification.
                    mSharedPrefManger.logout()
                    val notificationIntent = Intent(applicationContext, LoginDelegateActivity::class.java)
                    notificationIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(notificationIntent)
                    showNotifications(remoteMessage, notificationIntent)
                }

                "transfer_accepted" -> {
                    val notificationIntent = Intent(applicationContext, WalletDelegateActivity::class.java)
                    showNotifications(remoteMessage, notificationIntent)

                }

            }

        }
        }
    }

        private fun showNotifications(remoteMessage: RemoteMessage, notificationIntent: Intent) {
            Log.e("isAppInBackground",isAppInBackground(applicationContext).toString())
            // In the foreground the intent keeps only the flags set by its caller. In the
            // background, tapping starts a fresh task that replaces the app's existing one.
            if (isAppInBackground(applicationContext)) {
                notificationIntent.putExtra("fcm",true)
                notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // Intents differing only in extras compare equal, so each notification gets a random
            // request code of its own, or an earlier PendingIntent with its old extras would come
            // back; FLAG_ONE_SHOT lets it fire just once, and Android 12 and up ask for a mutability
            // flag.
            val pendingIntent = PendingIntent.getActivity(
                this, Random.nextInt(), notificationIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            // The text comes from the data field "content". No title is set, and
            // remoteMessage.notification is not read here.
            val mNotificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(remoteMessage.data["content"])
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.logo_delegate)
                .setStyle(NotificationCompat.BigTextStyle())

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Creating a channel whose id already exists does not change its importance, lights or
            // vibration. Only the first creation fixes these settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "10001",
                    "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.enableLights(true)
                channel.lightColor = Color.DKGRAY
                channel.setShowBadge(true)
                channel.enableVibration(true)
                channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                mNotificationBuilder.setChannelId("10001")
                notificationManager.createNotificationChannel(channel)
            }
            val random = Random.Default
            // Ids are drawn from 1 to 100, so a post that draws the id of a notification still
            // shown replaces it instead of adding a new one.
            notificationManager.notify((1..100).random(random), mNotificationBuilder.build())
        }

        // The app counts as in the background unless one of its packages runs a foreground process
        fun isAppInBackground(context: Context) : Boolean {
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // One process can host several packages, so each entry is compared with this
                    // app's package name. Any match among foreground processes makes the result
                    // false.
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
            return isInBackground
        }

        /**
         * Runs on the messaging service's thread. Each call creates its own player, so overlapping
         * messages play overlapping sounds.
         */
        private fun sound() {
                // MediaPlayer.create returns null on failure, which makes the next call throw into
                // the catch; a started player releases itself when the sound ends.
                val mediaPlayer = MediaPlayer.create(this, R.raw.shamil_notify)
                try {
                    mediaPlayer.setOnCompletionListener { it.release() }
                    mediaPlayer.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

    }
