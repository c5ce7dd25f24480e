package sdk.login.core.callback

/**
 * Holds a callback that has no members; nothing here depends on its state.
 */
class BindModel {
    var callback: Callback? = null

    interface Callback
}
