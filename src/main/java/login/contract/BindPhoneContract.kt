/*
 * Declares a single call that takes a phone number and a code.
 */
package login.contract

interface BindPhoneContract {
    fun bindPhone(phone: String, code: String)
}
