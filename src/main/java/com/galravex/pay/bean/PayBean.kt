package com.galravex.pay.bean

import java.io.Serializable

/**
 * The game's order, handed to GMPayManager.getPayGame and on to the pay screens in the intent.
 * price, role_id, role_name, server_id and server_name must not be empty.
 */
class PayBean : Serializable {
    var game_id = ""
    var main_servid = ""
    var main_server_name = ""
    var server_id = ""
    var server_name = ""
    var role_id = ""
    var role_name = ""
    var role_level = ""
    var job_id = ""
    var job_name = ""
    var trade_no = ""
    var price = ""
    var props_name = ""
    var prodid = ""
    var payplatform2cp = ""
    var userId = ""
}
