package login.contract;

import org.jetbrains.annotations.NotNull;

import sdk.login.core.contract.ChangePasswordPresenter;

/**
 * The code step of a forgotten password; VerifitionActivity holds VerificationPresenter as its
 * ChangePasswordPresenter. In Java, so that the presenter's non-null parameters override the
 * contract's nullable ones.
 */
public interface VerificationContract extends ChangePasswordPresenter {
    void changePassword(@NotNull String newPassword, @NotNull String code, @NotNull String uid);
}
