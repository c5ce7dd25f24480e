package com.galravex.login.bean

import com.mitenia.annotation.JsonKey

/**
 * One-click (Yidun) login settings of the game.
 */
class InitYiDunBean {
    @JsonKey("business_id")
    var businessId: String? = null

    // 1 开启一键登录
    @JsonKey("switch")
    var switch: Int? = 0

    // 1 优先展示一键登录
    @JsonKey("first_show")
    var firstShow: Int? = 0
}
