package com.dorvano.client.video;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.webrtc.VideoFrame;

public class VideoCapturerBufferTest {

    @Test
    public void frameReturnsToThePoolOnlyAfterItsI420ViewIsReleased() {
        List<ByteBuffer> freed = new ArrayList<>();
        ByteBuffer frame = ByteBuffer.allocateDirect(4 * 2 * 3 / 2);
        VideoCapturerBuffer buffer = new VideoCapturerBuffer(4, 2, frame, freed::add);
        buffer.retain();

        VideoFrame.I420Buffer i420 = buffer.toI420();
        buffer.release();
        assertEquals(0, freed.size());

        i420.release();
        assertEquals(1, freed.size());
    }
}
