package com.dorvano.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.utilities.URIs;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Image;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPCustomerFrontEndControllerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static <T> Object await(java.util.function.Consumer<Blocks.Completion<T>> call) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept(new Blocks.Completion<T>(result -> {
            outcome.set(result);
            done.countDown();
        }, error -> {
            outcome.set(error);
            done.countDown();
        }));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return outcome.get();
    }

    @Test
    public void requestWithoutValidTokenFails() throws Exception {
        HTTPCustomerFrontEndController controller = new HTTPCustomerFrontEndController(URIs.getServerURI());
        HTTPController.AuthInfo auth = new HTTPController.AuthInfo("nobody", "wrong-token");

        Object outcome = HTTPCustomerFrontEndControllerTest.<Image>await(c -> controller.downloadChatRoomImage(auth, "DEMO", "m1", c));

        assertEquals(ErrorCode.REQUEST_FAILED.getCode(), ((Error) outcome).getCode());
    }

    @Test
    public void serverHostIsValidatedAgainstRegisteredHosts() throws Exception {
        Object valid = HTTPCustomerFrontEndControllerTest.<Date>await(c -> HTTPFrontEndController.validateServerHost(Uri.parse(URIs.getServerURI().toString()).getHost(), c));
        assertTrue(valid instanceof Date);

        Object invalid = HTTPCustomerFrontEndControllerTest.<Date>await(c -> HTTPFrontEndController.validateServerHost("unknown.invalid", c));
        assertEquals(ErrorCode.INVALID_SERVER_HOST.getCode(), ((Error) invalid).getCode());
    }
}
