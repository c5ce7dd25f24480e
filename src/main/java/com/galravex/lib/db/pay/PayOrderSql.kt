/*
 * Stores, lists and removes pending pay orders in the pay_order table, one row per order number.
 */
package com.galravex.lib.db.pay

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.galravex.lib.db.GMDBHelper

class PayOrderBean(val order: String, val time: String, val prodId: String, val price: String)

/**
 * Orders whose payment was started, checked again at the next init until paid; time is
 * yyyy-MM-dd HH:mm:ss.
 */
object PayOrderSql {

    fun insert(order: String, time: String, prodId: String, price: String) {
        val values = ContentValues()
        values.put("order_no", order)
        values.put("time", time)
        values.put("prod_id", prodId)
        values.put("price", price)
        // Saving an order number again replaces its row with a new rowid, which moves it to the
        // end of query's order.
        GMDBHelper.db().insertWithOnConflict("pay_order", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Oldest first, in insertion order.
     */
    fun query(): List<PayOrderBean> =
        GMDBHelper.rows("SELECT order_no, time, prod_id, price FROM pay_order ORDER BY rowid") {
            PayOrderBean(it.getString(0), it.getString(1), it.getString(2), it.getString(3))
        }

    fun delete(order: String) {
        // Deleting an order number that isn't stored changes nothing.
        GMDBHelper.db().delete("pay_order", "order_no = ?", arrayOf(order))
    }
}
