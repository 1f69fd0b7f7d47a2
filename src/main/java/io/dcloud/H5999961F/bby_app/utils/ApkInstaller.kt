/*
 * installApk streams the APK into a new full-install session and commits it with a broadcast
 * PendingIntent aimed at StatusReceiver. The installer answers later through that intent, and
 * StatusReceiver opens the confirmation screen when the user must approve. The two halves meet
 * only through the system's broadcast, and an I/O failure leaves installApk by exception before
 * commit.
 */
package io.dcloud.H5999961F.bby_app.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import java.io.File

/**
 * Hands an APK file to Android's package installer: the file is written into an install session,
 * the session is committed, and the installer's request for the user's confirmation is shown.
 */
object ApkInstaller {
    fun installApk(context: Context, apkPath: String) {
        val installer = context.packageManager.packageInstaller
        val sessionId = installer.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        )
        installer.openSession(sessionId).use { session ->
            val apk = File(apkPath)
            apk.inputStream().use { input ->
                session.openWrite("base.apk", 0, apk.length()).use { output ->
                    input.copyTo(output)
                    // fsync puts the bytes on disk before the stream closes and the session is
                    // committed.
                    session.fsync(output)
                }
            }
            val status = Intent(context, StatusReceiver::class.java)
            // The installer adds its status extras to this intent, which needs FLAG_MUTABLE. Using
            // sessionId as the request code keeps each session's PendingIntent apart.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            session.commit(PendingIntent.getBroadcast(context, sessionId, status, flags).intentSender)
        }
    }

    /** Receives the session's status and starts the confirmation while the user must act. */
    class StatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION && confirm != null) {
                // A receiver's context is not an activity, so starting one needs NEW_TASK.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
