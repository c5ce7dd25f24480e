/*
 * Maps a login response's JSON keys onto mutable properties through one @JsonKey per field, and is
 * Serializable so a whole instance can be stored or passed where Java serialization is used. Most
 * fields are nullable with defaults, so absent keys leave null, 0, 1 or false.
 */
package com.galravex.login.bean

import com.mitenia.annotation.JsonKey

import java.io.Serializable

class LoginBean : Serializable {

    @JsonKey("uid")
    var uid: String? = null

    @JsonKey("username")
    var userName: String? = null

    @JsonKey("chat_service")
    var chat_service: String? = null

    @JsonKey("mobile")
    var mobile: String? = null

    @JsonKey("token")
    var token: String? = null

    @JsonKey("open_chat_service")
    var open_chat_service: Int = 0

    @JsonKey("type")
    var type: Int = 1

    //0 未实名 1 已经实名
    @JsonKey("age_status")
    var ageStatus: Int? = 0

    @JsonKey("is_first_login")
    var is_first_login: Boolean? = false

    @JsonKey("user_auth")
    var userAuth: String? = null

    @JsonKey("bind_phone")
    var bind_phone: Int? = 0

    var isReigster: Int = 0
    //user_cancel 0 初始值 不是注销状态    1注销
    @JsonKey("user_cancel")
    var user_cancel: Int? = 0

}
