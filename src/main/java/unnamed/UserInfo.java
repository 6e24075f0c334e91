package unnamed;

/**
 * The user's profile for ProtocolHelper.sendCodoonUserInfo, which sends fixed values and reads no
 * member of it.
 */
public final class UserInfo {
}
