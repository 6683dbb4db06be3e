/*
 * Pins the colon-separated wire form type:id:endpoint:data of SocketPacket. Parsing splits off
 * only the first three fields, so colons inside the data are kept. An empty part reads as "", a
 * missing data part reads as null, and toString writes missing parts as empty fields.
 */
package com.caldelix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SocketPacketTest {

    @Test
    public void wireFormKeepsColonsInDataAndWritesMissingPartsEmpty() {
        SocketPacket event = new SocketPacket("5:12+::{\"name\":\"chat\",\"args\":[\"a:b\"]}");
        assertEquals(5, event.getType());
        assertEquals("12+", event.getId());
        assertEquals("", event.getEndpoint());
        assertEquals("{\"name\":\"chat\",\"args\":[\"a:b\"]}", event.getData());
        assertEquals("5:12+::{\"name\":\"chat\",\"args\":[\"a:b\"]}", event.toString());
        assertEquals("2:::", new SocketPacket(2, "", null).toString());
        assertNull(new SocketPacket("1::").getData());
    }
}
