/*
 * Holds one shared codeState for every screen that calls bindSubmit, plus helpers that mask a
 * phone number, block white space in code and password fields, and keep a submit button's colour
 * in step with the code field.
 */
package app.lib.ui.helper

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.galravex.lib.util.ProxyUtils

object InputHelper {
    /**
     * 1 while the code field holds a code, else 0; bindSubmit keeps it and colours the button by it.
     */
    var codeState = 0

    /**
     * 13812345678 shows as 138****5678; other text shows unchanged, null as "".
     */
    fun formatPhone(phone: String?): String {
        // Any string that is not exactly 11 characters, such as "12345", comes back unchanged; the
        // characters are not checked for digits.
        if (phone == null || phone.length != 11) {
            return phone ?: ""
        }
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    /**
     * Codes and passwords take no white space.
     */
    fun bindInputFilter(editText: EditText) {
        // Added after the field's current filters, so any filters already set stay in force.
        editText.filters = editText.filters + InputFilter { source, start, end, _, _, _ ->
            val text = source.subSequence(start, end).toString()
            // Returning null keeps the typed text as it is; otherwise the white space is removed,
            // so pasting "12 34" inserts "1234".
            if (text.any { it.isWhitespace() }) text.filterNot { it.isWhitespace() } else null
        }
    }

    fun bindSubmit(activity: Activity, codeEdit: EditText, submit: Button) {
        val update = {
            submit.setBackgroundColor(activity.resources.getColor(ProxyUtils.getColor(activity,
                if (codeState == 1) "account_btn_on" else "account_btn_off")))
        }
        // Colours the button once from the current codeState, which may still hold a value set by
        // an earlier screen.
        update()
        codeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text counts as a code, whatever its length.
                codeState = if (s.isNullOrEmpty()) 0 else 1
                update()
            }
        })
    }
}
