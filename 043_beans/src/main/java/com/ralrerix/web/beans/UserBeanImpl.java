package com.ralrerix.web.beans;

/**
 * Bean for one user: a user entity that is never a group.
 */
class UserBeanImpl extends UserEntityBeanImpl implements UserBean
{
    public UserBeanImpl()
    {
        super(true);
    }

    public int getType()
    {
        return 65536;
    }

    public boolean isGroup()
    {
        return false;
    }
}
