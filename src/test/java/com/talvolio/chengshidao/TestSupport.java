package com.talvolio.chengshidao;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

/** What the tests share: the started player activity, the server, the logs. */
final class TestSupport {
    private TestSupport() {}

    static UnityPlayerActivity startUnity() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The SDK server stand-in, on the port of the SDK's setting. */
    static SdkServer startServer() throws IOException {
        return new SdkServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.valnonor_server)).getPort());
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The messages Unity got for that object and method. */
    static List<String> toUnity(String objectAndMethod) {
        return logs(UnityPlayer.TAG).stream().filter(m -> m.startsWith(objectAndMethod + ": "))
                .map(m -> m.substring(objectAndMethod.length() + 2)).collect(Collectors.toList());
    }

    /** Runs the main looper until done holds, while the SDK's calls to the server answer. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
