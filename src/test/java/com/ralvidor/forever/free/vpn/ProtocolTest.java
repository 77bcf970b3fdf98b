/*
 * Checks the request encoding that every endpoint uses. Tools.encryptParams output decrypts back
 * to the text only under the same key. The response parsers surface the backend's error code
 * through a ParseException.
 */
package com.ralvidor.forever.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.ralvidor.forever.free.vpn.RXModel.RXLine;
import com.ralvidor.forever.free.vpn.RXModel.RXSignList;
import com.ralvidor.forever.free.vpn.base.ADResponseConverter;
import com.ralvidor.forever.free.vpn.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rxhttp.RxHttp;
import rxhttp.wrapper.exception.ParseException;

/** The request protocol that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void encryptedParamsComeBackOnlyWithTheirKey() {
        String json = "{\"LANG\":\"us\",\"text\":\"" + "x".repeat(200) + "\"}";
        String wire = Tools.encryptParams(json, "k1");
        assertNotEquals(json, wire);
        assertEquals(json, Tools.decryptParams(wire, "k1"));
        // With another key the text does not come back; only inequality is asserted, not an
        // exception.
        assertNotEquals(json, Tools.decryptParams(wire, "k2"));
    }

    @Test
    public void parsersRaiseTheBackendsCode() throws Exception {
        TestHost.startBackend();
        String lineUrl = "http://backend.example/api/line";
        try {
            // A "fr" body sent to the line endpoint; the backend has no lines for that language
            // and answers with code 404.
            RxHttp.postBody(lineUrl).setBody(Tools.encryptParams("{\"LANG\":\"fr\"}", "test_key_placeholder"), null)
                    .asResponse(RXLine.class).blockingFirst();
            fail("a language without lines");
        } catch (RuntimeException e) {
            // blockingFirst throws a RuntimeException that wraps the ParseException carrying the
            // code.
            assertEquals("404", ((ParseException) e.getCause()).getErrorCode());
        }
        try {
            RxHttp.postBody("http://backend.example/api/signlist.php").setConverter(new ADResponseConverter())
                    .setBody(Tools.encryptParams("{}", "wrong key"), null).asADResponse(RXSignList.class).blockingFirst();
            fail("a body in the wrong key");
        } catch (RuntimeException e) {
            assertEquals("400", ((ParseException) e.getCause()).getErrorCode());
        }
    }
}
