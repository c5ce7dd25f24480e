/*
 * Mutable holder pairing a pay_way code with two display titles and a folding value.
 */
package com.galravex.pay.bean

class PayListBean {
    var folding = 0
    var pay_way = 0
    var main_title = ""
    var sub_title = ""
}
