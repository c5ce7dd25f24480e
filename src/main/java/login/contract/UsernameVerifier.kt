/*
 * Declares a single call taking a username and returning nothing.
 */
package login.contract

interface UsernameVerifier {
    fun verifyUsername(username: String)
}
