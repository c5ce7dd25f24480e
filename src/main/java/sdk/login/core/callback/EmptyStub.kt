package sdk.login.core.callback

/**
 * Holds BindPhonePresenter's empty callback; nothing here depends on its state.
 */
class EmptyStub {
    var callback: Callback? = null

    interface Callback
}
