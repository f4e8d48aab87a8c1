/*
 * Immutable outcome of a login attempt. The four static factories pick a Type, and the private
 * constructor enforces that SUCCESS carries a non-null user and no reason, while every failure
 * type carries a reason and no user. equals, hashCode and toString all follow that split, and
 * toString shows the user for success and the reason otherwise.
 */
package org.brametro.handbook.domain;

import org.springframework.util.ObjectUtils;

/**
 * The result of the user authentication.
 */
public class AuthenticationResult {

  /**
   * The type of authentication result.
   */
  public enum Type {
    /**
     * Failure. fail reason is set.
     */
    FAIL,

    /**
     * Account related failure (account locked, expired, ...)
     */
    FAIL_DISABLED_ACCOUNT,

    /**
     * User with empty password trying to login is no customary !
     */
    FAIL_PASSWORD_UNDEFINED,

    /**
     * Success. The user is set.
     */
    SUCCESS;
  }

  private final Type type;
  private final User user;
  private final String failReason;

  private AuthenticationResult(Type type, User user, String failReason) {
    super();

    // Because of these checks, success(null) and any fail factory given a null reason throw
    // IllegalArgumentException instead of building a half-filled result.
    if (type == Type.SUCCESS) {
      if (user == null) throw new IllegalArgumentException("user is null for Type.SUCCESS");
      if (failReason != null) throw new IllegalArgumentException("failReason is not null for Type.SUCCESS");
    } else {
      if (user != null)
        throw new IllegalArgumentException("user is not null for Type." + type);
      if (failReason == null) throw new IllegalArgumentException("failReason is null for Type.SUCCESS");
    }

    this.type = type;
    this.user = user;
    this.failReason = failReason;
  }

  public static AuthenticationResult success(User user) {
    return new AuthenticationResult(Type.SUCCESS, user, null);
  }

  public static AuthenticationResult fail(String failReason) {
    return new AuthenticationResult(Type.FAIL, null, failReason);
  }

  public static AuthenticationResult failDisabledAccount(String failReason) {
    return new AuthenticationResult(Type.FAIL_DISABLED_ACCOUNT, null, failReason);
  }

  public static AuthenticationResult failPasswordUndefined(String failReason) {
    return new AuthenticationResult(Type.FAIL_PASSWORD_UNDEFINED, null, failReason);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof AuthenticationResult)) return false;
    AuthenticationResult other = (AuthenticationResult) obj;
    // The type is compared with equals, so it must be set. The user and the reason go through
    // null-safe checks because one of the two is always null.
    return type.equals(other.type)
        && ObjectUtils.nullSafeEquals(user, other.user)
        && ObjectUtils.nullSafeEquals(failReason, other.failReason);
  }

  @Override
  public int hashCode() {
    // Weights 13 and 17 keep the three parts from adding symmetrically. Exactly one of the user
    // and the reason is null, and Spring's nullSafeHashCode maps that one to 0.
    return type.hashCode() * 13 + ObjectUtils.nullSafeHashCode(user) * 17
        + ObjectUtils.nullSafeHashCode(failReason);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AuthenticationResult[");
    sb.append(type);
    if (type == Type.SUCCESS) {
      sb.append(',').append(user);
    } else {
      sb.append(',').append(failReason);
    }
    sb.append(']');
    return sb.toString();
  }

  public Type getType() {
    return type;
  }

  /**
   * The user, only defined for {@link Type#SUCCESS}.
   */
  public User getUser() {
    return user;
  }

  /**
   * The fail reason, only defined for not {@link Type#SUCCESS}.
   */
  public String getFailReason() {
    return failReason;
  }

}
