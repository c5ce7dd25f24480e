package app.state

/**
 * Holds the user id of the last login or registration, shared with the tripartite reports.
 */
object StateHolder {
    /**
     * Java callers see a plain static field, with no getter or setter.
     */
    @JvmField
    var userId: String = ""
}
