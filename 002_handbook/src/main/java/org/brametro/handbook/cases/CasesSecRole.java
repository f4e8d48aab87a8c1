package org.brametro.handbook.cases;

import org.brametro.handbook.domain.HandbookSecRole;

/**
 * The roles of the users of the cases handbook, as stored in the users table.
 */
public enum CasesSecRole implements HandbookSecRole
{
	READER(1),
	EDITOR(2),
	ADMIN(3);

	private final int dbValue;

	CasesSecRole(int dbValue)
	{
		this.dbValue = dbValue;
	}

	@Override
	public int getDbValue()
	{
		return dbValue;
	}

	public static CasesSecRole fromDbValue(Integer dbValue)
	{
		for (CasesSecRole role : values())
		{
			if (role.dbValue == dbValue)
			{
				return role;
			}
		}
		throw new IllegalArgumentException("Unknown role " + dbValue);
	}
}
