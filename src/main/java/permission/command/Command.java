/*
 * Names a fixed set of commands, each tied to an integer code exposed through value; the codes are
 * not contiguous.
 */
package permission.command;

public enum Command {
    Cmd_GetEmulatorName(1),
    Cmd_IsRootDevice(2),
    Cmd_DeviceID(3),
    Cmd_GetHTPVersion(7),
    Cmd_GetEncHTPVersion(9),
    Cmd_GetHtpStatus(14),
    Cmd_SetConfigData(16),
    Cmd_SetResponseData(17);

    public int value;

    Command(final int value) {
        this.value = value;
    }
}
