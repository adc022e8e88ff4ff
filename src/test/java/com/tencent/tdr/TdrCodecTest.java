/*
 * Round-trips packets through two binary codecs: Composite with ByteReader and ByteWriter, and
 * CompositeRecord with TdrReader and TdrWriter. It also checks that a buffer cut short fails with
 * each codec's own short-buffer error. Each test sets a header command, selects the body variant
 * for that command, encodes into a fixed buffer trimmed to the writer's position, decodes into a
 * fresh object and re-encodes to compare bytes.
 */
package com.tencent.tdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tencent.b.stream.ByteReader;
import com.tencent.b.stream.ByteWriter;
import com.tencent.b.stream.ErrorCode;
import com.tencent.b.stream.TdrException;
import com.tencent.tdr.codec.TdrErrorCode;
import com.tencent.tdr.codec.TdrReader;
import com.tencent.tdr.codec.TdrWriter;
import com.tencent.tdr.codec2.Composite;
import com.tencent.tdr.struct.CompositeRecord;
import java.util.Arrays;
import org.junit.Test;

/** The packet codecs of the controller (codec2) and cloud-play (struct) protocols. */
public class TdrCodecTest {

    /**
     * The copy is trimmed to writer.getPosition, so the result holds exactly the encoded bytes out
     * of the 1024-byte buffer.
     */
    private static byte[] writeComposite(Composite packet) throws TdrException {
        byte[] buffer = new byte[1024];
        ByteWriter writer = new ByteWriter(buffer, buffer.length);
        packet.write(writer, 0);
        return Arrays.copyOf(buffer, writer.getPosition());
    }

    @Test
    public void controllerPacketRoundTripsAndCarriesItsLength() throws Exception {
        Composite auth = new Composite();
        auth.header.cmd = 2074;
        auth.header.deviceId = 7;
        auth.body.createStruct(2074);
        byte[] key = "secret".getBytes("UTF-8");
        // Copies the six key bytes; the assertion below counts a terminating zero as the seventh.
        System.arraycopy(key, 0, auth.body.boundedString128.data, 0, key.length);
        byte[] wire = writeComposite(auth);
        // 14 header bytes, a 4-byte length and "secret\0"
        assertEquals(14 + 4 + 7, wire.length);
        // The packet's leading int is its own total length, here 14 + 4 + 7 = 25.
        assertEquals(wire.length, new ByteReader(wire, wire.length).readInt());

        Composite read = new Composite();
        read.read(new ByteReader(wire, wire.length), 0);
        assertEquals(2074, read.header.cmd);
        assertEquals(7, read.header.deviceId);
        // Re-encoding the decoded packet must reproduce every byte of the original.
        assertArrayEquals(wire, writeComposite(read));
    }

    @Test
    public void truncatedControllerPacketIsRefused() throws Exception {
        Composite auth = new Composite();
        auth.header.cmd = 2074;
        auth.body.createStruct(2074);
        byte[] wire = writeComposite(auth);
        try {
            // The reader is limited to one byte fewer than written, so decoding must throw; fail
            // catches a silent success.
            new Composite().read(new ByteReader(wire, wire.length - 1), 0);
            fail();
        } catch (TdrException e) {
            assertEquals(ErrorCode.TDR_ERR_SHORT_BUF_FOR_READ, e.error);
        }
    }

    @Test
    public void cloudPacketRoundTripsAndTruncationIsRefused() throws Exception {
        CompositeRecord delay = new CompositeRecord();
        delay.header.command = 1151;
        // getCodec(1151) selects the payload variant for the header's command before its
        // int64Record field is set.
        delay.payload.getCodec(1151);
        delay.payload.int64Record.first = 123456789L;
        byte[] buffer = new byte[256];
        TdrWriter writer = new TdrWriter(buffer, buffer.length);
        delay.encode(writer, 0);
        byte[] wire = Arrays.copyOf(buffer, writer.getPosition());

        CompositeRecord read = new CompositeRecord();
        read.decode(new TdrReader(wire, wire.length), 0);
        assertEquals(1151, read.header.command);
        assertEquals(123456789L, read.payload.int64Record.first);
        byte[] again = new byte[256];
        TdrWriter rewriter = new TdrWriter(again, again.length);
        read.encode(rewriter, 0);
        assertArrayEquals(wire, Arrays.copyOf(again, rewriter.getPosition()));

        try {
            // Two bytes are cut here, and this codec throws its own TdrException class with its
            // own error-code constant.
            new CompositeRecord().decode(new TdrReader(wire, wire.length - 2), 0);
            fail();
        } catch (com.tencent.tdr.codec.TdrException e) {
            assertEquals(TdrErrorCode.TDR_ERR_SHORT_BUF_FOR_READ, e.error);
        }
    }
}
