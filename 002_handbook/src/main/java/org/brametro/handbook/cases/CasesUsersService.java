package org.brametro.handbook.cases;

import org.brametro.handbook.service.impl.db.HandbookUsersServiceImpl;

/**
 * The users of the cases handbook.
 */
public class CasesUsersService extends HandbookUsersServiceImpl
{
	public CasesUsersService()
	{
		super("hb_users", "hb_users_seq", CasesSecRole::fromDbValue);
	}
}
