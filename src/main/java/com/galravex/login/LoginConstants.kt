package com.galravex.login

object LoginConstants {
    /**
     * 登录权限: the login module's permission, handed on by the SDK's init from the server. Only 1
     * lets the login screens run.
     */
    @JvmField
    var USE_LOGIN = 0
}
