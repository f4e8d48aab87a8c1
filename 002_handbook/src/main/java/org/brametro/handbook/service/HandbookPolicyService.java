package org.brametro.handbook.service;

import org.brametro.handbook.domain.HandbookSecObject;
import org.brametro.handbook.domain.SecPermission;
import org.brametro.handbook.domain.User;
import org.brametro.spring.web.UnauthorizedException;

/**
 * The services to manage the security/access.
 */
public interface HandbookPolicyService
{
	/**
	 * @return true if the given user is granted the given permission over the given element.
	 */
	boolean hasPermission(User user, SecPermission permission, HandbookSecObject affectedElement);

	/**
	 * Check that the given user is permitted to database element performing an action.
	 * 
	 * @throws UnauthorizedException
	 */
	public void checkPermission(User user, SecPermission permission, HandbookSecObject affectedElement) throws UnauthorizedException;
}
