/*
 * Keeps only digits, at most length of them, and hides the soft keyboard once the field holds
 * exactly length digits. Replacing the text fires afterTextChanged again, and the second pass does
 * the length check. With length 6, pasting "12 34-567" becomes "123456"; the next pass then closes
 * the keyboard.
 */
package app.lib.ui.helper

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Keeps a verification code to its length in digits and closes the keyboard once it is complete.
 */
class CodeInputWatcher(private val length: Int, private val editText: EditText, private val context: Context) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val digits = s.filter { it.isDigit() }.take(length)
        if (digits.length != s.length) {
            // The replace calls back into this method with the cleaned text; returning here stops
            // work on the text from before the replace.
            s.replace(0, s.length, digits)
            return
        }
        // Any shorter code keeps the keyboard open.
        if (s.length == length) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }
}
