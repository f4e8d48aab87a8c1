/*
 * Declares user account management: authentication by name and password, reading users by id or
 * email, adding, updating, closing and reopening accounts, and password reset by creating a token,
 * finding it, then setting the password.
 */
package org.brametro.handbook.service;

import java.util.List;

import org.brametro.handbook.domain.AuthenticationResult;
import org.brametro.handbook.domain.User;
import org.brametro.handbook.domain.UserPasswordResetToken;

/**
 * The services to manage users.
 */
public interface HandbookUsersService
{

	AuthenticationResult authenticate(String username, String password);

	List<User> getUsers();

	User getUser(int user_id);

	User getUserFromEmail(String email);
	
	User addUser(User user);

	void updateUser(User user);

	void closeUser(int user_id);

	void reopenUser(int user_id);

	String createResetPasswordToken(final int user_id);
	
	UserPasswordResetToken findResetPasswordToken(String token);

	void setPassword(final int user_id, final String password);
}
