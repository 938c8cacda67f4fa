/*
 * Holds the verified-identity token, uid, nickname and phone in volatile fields, mirrored to the
 * same preferences file that FeedbackStore uses. load fills the fields from storage, and save and
 * clear update memory and storage together.
 */
package com.pelnerel.go.util

import android.content.Context

/** 保存本人验证（手机号实名登记）状态。 */
object IdentityStore {
    private const val PREFS = "shuangxiugou_prefs"
    private const val K_TOKEN = "auth_token"
    private const val K_UID = "auth_uid"
    private const val K_NICK = "auth_nick"
    private const val K_PHONE = "auth_phone"

    @Volatile var token: String? = null; private set
    @Volatile var uid: Int = 0; private set
    @Volatile var nickname: String = ""; private set
    @Volatile var phone: String = ""; private set

    fun load(context: Context) {
        // After a token is loaded or saved, later calls skip storage. While no token exists, every
        // call reads storage again.
        if (token != null) return
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        token = sp.getString(K_TOKEN, null)
        uid = sp.getInt(K_UID, 0)
        nickname = sp.getString(K_NICK, "") ?: ""
        phone = sp.getString(K_PHONE, "") ?: ""
    }

    fun save(context: Context, uid: Int, token: String, nickname: String, phone: String) {
        this.uid = uid; this.token = token; this.nickname = nickname; this.phone = phone
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(K_TOKEN, token).putInt(K_UID, uid).putString(K_NICK, nickname)
            .putString(K_PHONE, phone).apply()
    }

    fun clear(context: Context) {
        token = null; uid = 0; nickname = ""; phone = ""
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(K_TOKEN).remove(K_UID).remove(K_NICK).remove(K_PHONE).apply()
    }

    /**
     * An empty token string counts as not verified, the same as null.
     */
    val isVerified: Boolean get() = !token.isNullOrEmpty()
}
