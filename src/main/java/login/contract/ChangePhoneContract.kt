/*
 * Declares one call taking the old phone, the new phone and a code.
 */
package login.contract

interface ChangePhoneContract {
    fun changePhone(old_phone: String, new_phone: String, code: String)
}
