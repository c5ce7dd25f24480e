package sdk.login.core.callback

/**
 * Has no members; nothing here depends on its state.
 */
class ModelStub
