/*
 * Checks that ResponseParser.ObjParser turns a JSON body into the class chosen by the request
 * code. Codes 1, 32 and 33 give ApiResponse, ListResponse and MemberStatsResponse with their maps
 * and lists filled, 14 gives a SimpleResponse and 57 a ResultResponse. The tests also pin that
 * unknown fields are skipped, unquoted field names are read, and a truncated body, or code 6 with
 * this body, gives null.
 */
package com.caldelix.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ResponseParserTest {

    /**
     * Passes the string as UTF-8 bytes, the way a stream body arrives, together with the request
     * code that picks the target class.
     */
    private Object parse(String json, int code) {
        return new ResponseParser().ObjParser(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), code);
    }

    @Test
    public void codesParseToTheClassesTheirCallersCast() {
        ApiResponse login = (ApiResponse) parse("{\"RESPONSECODE\":1,\"REQTYPE\":\"2\",\"PREFILLDATA\":{\"DOBSHOWERR\":\"1\"}}", 1);
        assertEquals("2", login.REQTYPE);
        assertEquals("1", login.PREFILLDATA.get("DOBSHOWERR"));
        ListResponse notifications = (ListResponse) parse("{\"RESPONSECODE\":1,\"TOTALRECORDS\":1,\"RECORDLIST\":[{\"NOTIFICATIONID\":\"7\"}]}", 32);
        assertEquals("7", notifications.RECORDLIST.get(0).get("NOTIFICATIONID"));
        MemberStatsResponse stats = (MemberStatsResponse) parse("{\"RESPONSECODE\":1,\"MEMSTATSUPDATE\":{\"LIKES\":\"3\"}}", 33);
        assertEquals("3", stats.MEMSTATSUPDATE.get("LIKES"));
        assertTrue(parse("{\"RESPONSECODE\":1,\"MESSAGE\":\"ok\"}", 14) instanceof SimpleResponse);
    }

    @Test
    public void unknownFieldsAreSkippedAndBadJsonGivesNull() {
        ResultResponse result = (ResultResponse) parse("{\"RESPONSECODE\":2,\"MESSAGE\":\"low credits\",\"EXTRA\":5}", 57);
        assertEquals(2, result.RESPONSECODE);
        assertEquals("low credits", result.MESSAGE);
        assertNull(parse("{\"RESPONSECODE\":", 57));
        // The JSON here is well formed, yet code 6 with only RESPONSECODE is expected to give
        // null.
        assertNull(parse("{\"RESPONSECODE\":1}", 6));
    }

    @Test
    public void fieldNamesWithoutQuotesAreAccepted() {
        assertEquals(2, ((ResultResponse) parse("{RESPONSECODE:2,MESSAGE:\"low credits\"}", 57)).RESPONSECODE);
    }
}
