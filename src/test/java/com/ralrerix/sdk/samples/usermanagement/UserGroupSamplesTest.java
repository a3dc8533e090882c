package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.sdk.samples.Samples;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

import org.junit.jupiter.api.Test;

/**
 * The group samples in the README's order against the stand-in: CreateUser, CreateGroup, then
 * AttachUserToGroup finds both and saves the user into the group, which then lists it.
 */
class UserGroupSamplesTest {

    @Test
    void theAttachedUserIsAMemberOfTheCreatedGroup() throws Exception {
        assertEquals("", Samples.run(CreateUser::main));
        assertEquals("", Samples.run(CreateGroup::main));
        assertEquals("", Samples.run(AttachUserToGroup::main));

        WebSearch search = AttachUserToGroup.sessionInfo.getFactory().getObjectSource().getNewSearchObject();
        search.setNamePattern(CreateGroup.groupName);
        search.setAsync(false);
        search.types().add(8705);
        WebUserGroup group = (WebUserGroup) AttachUserToGroup.performSearch(search);
        group.populate();
        assertEquals(1, group.getMembers().size());
        assertEquals(CreateUser.fullName, group.getMembers().next(group.getMembers().elements()).getName());
    }
}
