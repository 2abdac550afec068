/*
 * Feeds SongUrlResponseParser a JSON answer that has status, url, file size, bit rate and
 * extension but no time length. It then checks that the parser leaves the result without song url
 * info and sets its error type to 9.
 */
package com.zaltatro.common.filemanager.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The song url server's answer as the download's url task reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SongUrlResponseParserTest {

    @Test
    public void anAnswerWithoutItsTimeLengthIsReportedAsAnError() throws Exception {
        SongUrlResponseParser parser = new SongUrlResponseParser(false);
        parser.setContext(("{\"status\":1,\"url\":\"http://files.example/a.mp3\",\"fileSize\":\"4000\","
                + "\"bitRate\":\"128\",\"extName\":\"mp3\"}").getBytes("UTF-8"));
        SongUrlResult result = new SongUrlResult();

        parser.getResponseData(result);

        assertNull(result.getSongUrlInfo());
        assertEquals(9, result.getErrorType());
    }
}
