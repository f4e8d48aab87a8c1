/*
 * Holds one user account read from storage as an immutable value: every field is final and set
 * once by the constructor, and there are no setters. Reflecting a change such as deactivation, a
 * new role or a new locale therefore means building a new User.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;
import java.util.Locale;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * A user account as stored (the password itself never leaves the database, only whether one is
 * defined). Users are equal when their ids are.
 */
public class User implements Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final int id;
  private final boolean active;
  private final String login;
  private final boolean passwordDefined;
  private final HandbookSecRole role;
  private final String firstName;
  private final String lastName;
  private final String email;
  private final Locale locale;

  public User(int id, boolean active, String login, boolean passwordDefined, HandbookSecRole role,
      String firstName, String lastName, String email, Locale locale) {
    this.id = id;
    this.active = active;
    this.login = login;
    this.passwordDefined = passwordDefined;
    this.role = role;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.locale = locale;
  }

  public int getId() {
    return id;
  }

  public boolean isActive() {
    return active;
  }

  public String getLogin() {
    return login;
  }

  public boolean isPasswordDefined() {
    return passwordDefined;
  }

  public HandbookSecRole getRole() {
    return role;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getEmail() {
    return email;
  }

  public Locale getLocale() {
    return locale;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof User))
      return false;
    // The active flag, role, names, email and locale are ignored, so two snapshots of the same
    // account loaded at different times count as one in sets and maps.
    return id == ((User) obj).id;
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public String toString() {
    // For login admin and id 7 this gives "admin (7)".
    return login + " (" + id + ")";
  }

}
