package app.state

/**
 * Holds a shared label value.
 */
object StateHolder {
    /**
     * Java callers see a plain static field, with no getter or setter.
     */
    @JvmField
    var label: String = ""
}
