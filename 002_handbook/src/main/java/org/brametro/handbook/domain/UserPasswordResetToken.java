package org.brametro.handbook.domain;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * The account a password reset token was issued for, and when the token expires.
 */
public class UserPasswordResetToken implements Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final User user;
  private final long expirationTimestamp;

  /**
   * @param expirationTimestamp in milliseconds since the epoch
   */
  public UserPasswordResetToken(User user, long expirationTimestamp) {
    this.user = user;
    this.expirationTimestamp = expirationTimestamp;
  }

  public User getUser() {
    return user;
  }

  /**
   * In milliseconds since the epoch.
   */
  public long getExpirationTimestamp() {
    return expirationTimestamp;
  }

}
