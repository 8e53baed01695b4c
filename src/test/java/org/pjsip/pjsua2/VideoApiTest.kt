package org.pjsip.pjsua2

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The binding's video wrappers in src/main/java, over the stand-in's pjsua2JNI. */
class VideoApiTest {
    @Test
    fun opParamCopiesWhatIsSetAndLendsViewsIntoItself() {
        val op = VideoMediaOpParam()
        val connect = VideoMediaConnectInfo().apply { mediaId = 3; targetMediaId = 7 }
        op.connectInfo = connect
        connect.mediaId = 9
        val view = op.connectInfo
        assertEquals(3L, view.mediaId)
        assertEquals(7L, view.targetMediaId)
        view.mediaId = 5
        assertEquals(5L, op.connectInfo.mediaId)
        assertThrows(RuntimeException::class.java) { VideoMediaConnectInfo.swigRelease(view) }
        val other = op.updateInfo
        view.delete()
        assertEquals(5L, op.connectInfo.mediaId)
        assertTrue(VideoMediaConnectInfo.swigRelease(connect) != 0L)
        assertEquals(0L, VideoMediaConnectInfo.getCPtr(connect))
        op.delete()
        assertThrows(NullPointerException::class.java) { other.mediaId }
    }

    @Test
    fun playerAndRecorderNeedTheirFiles() {
        val dir = Files.createTempDirectory("video").toFile()
        assertThrows(Exception::class.java) { VideoPlayer().createVideoPlayer(File(dir, "none.avi").path) }
        val player = VideoPlayer()
        assertThrows(Exception::class.java) { player.videoDevId }
        player.createVideoPlayer(File(dir, "in.avi").apply { writeText("") }.path)
        assertTrue(player.mediaEnumPorts().isEmpty())
        val out = File(dir, "out.avi")
        VideoRecorder().createVideoRecorder(out.path)
        assertTrue(out.exists())
        assertThrows(Exception::class.java) { VideoRecorder().createVideoRecorder(File(dir, "no/out.avi").path) }
    }
}
