package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.sdk.samples.Samples;

import org.junit.jupiter.api.Test;

/**
 * The sample against the stand-in: the first run saves the database login and the connection
 * map; a second run finds both (the map is not made twice) and prints the same.
 */
class CreateConnectionMapTest {

    @Test
    void mapsTheDatabaseLoginForTheUser() throws Exception {
        String printed = "Session Created...\nCreated Connection Map for: Rita Reporter\n";
        assertEquals(printed, Samples.run(CreateConnectionMap::main));
        assertEquals(printed, Samples.run(CreateConnectionMap::main));
    }
}
