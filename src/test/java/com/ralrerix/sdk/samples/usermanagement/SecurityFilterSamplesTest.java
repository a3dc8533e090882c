package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.sdk.samples.Samples;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUser;

import org.junit.jupiter.api.Test;

/**
 * The security-filter samples against the stand-in: CreateSecurityFilterWithWebObjects saves a
 * filter on the first element of the Region attribute, and AttachFilterToUser gives it to the
 * user CreateUser made, for the project.
 */
class SecurityFilterSamplesTest {

    @Test
    void theUserHoldsTheSavedFilterForTheProject() throws Exception {
        assertEquals("", Samples.run(CreateUser::main));
        assertEquals("", Samples.run(CreateSecurityFilterWithWebObjects::main));
        assertEquals("", Samples.run(AttachFilterToUser::main));

        WebObjectSource os = AttachFilterToUser.sessionInfo.getFactory().getObjectSource();
        WebSearch search = os.getNewSearchObject();
        search.setNamePattern(CreateUser.fullName);
        search.setAsync(false);
        search.types().add(8704);
        WebUser user = (WebUser) AttachFilterToUser.performSearch(search);
        WebProject project = (WebProject) os.getObject(AttachFilterToUser.projectID, 32);
        assertEquals(AttachFilterToUser.filterName, user.getSecurityFilters().get(project).getName());
    }
}
