/*
 * Runs a host app's flow against a server inside a Robolectric test. It points the SDK at the
 * server through the application's meta-data, starts the SDK, and then makes four calls in turn:
 * products, login, consumer and couponsets. Each call goes through call, which blocks the test
 * thread until the receiver has an answer or about ten seconds pass. Because of that, the calls
 * never overlap and their output appears in order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;


import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.Couponset;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.Product;
import ly.warp.sdk.io.models.ProductList;
import ly.warp.sdk.io.request.WarplyConsumerRequest;
import ly.warp.sdk.io.request.WarplyGetCouponsetsRequest;
import ly.warp.sdk.io.request.WarplyLoginRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A host app's use of the SDK, run against the stand-in server (see the README):
 * mvn -q test -Dtest=WarplyExample -Dwarply.baseUrl=http://127.0.0.1:PORT
 */
@RunWith(RobolectricTestRunner.class)
public class WarplyExample {

    @Test
    public void run() throws Exception {
        // The host's part: its application, its manifest meta-data, and the start.
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow exposes the package's own info, so meta-data can be set here the
        // way a manifest would set it.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // The -Dwarply.baseUrl property picks the server; without it, the address falls back to
        // port 8080 on the local machine.
        info.applicationInfo.metaData.putString("BaseURL", System.getProperty("warply.baseUrl", "http://127.0.0.1:8080"));
        // This comes after the meta-data is set and before any call, since Warply builds each
        // request URL through the context that init stores.
        Warply.init(app);

        // The type witness fixes T, so the receiver handed to the lambda and the printer both use
        // ProductList.
        WarplyExample.<ProductList>call("products", receiver -> WarplyManager.getProducts(null, receiver), products -> {
            for (Product product : products) {
                System.out.println("  " + product.getName() + ", " + product.getPoints() + " points");
            }
        });
        WarplyExample.<JSONObject>call("login", receiver -> WarplyManager.login(new WarplyLoginRequest().setId("user@example.com").setPassword("secret"), receiver),
                result -> System.out.println("  " + result));
        WarplyExample.<Consumer>call("consumer", receiver -> WarplyManager.getConsumer(new WarplyConsumerRequest(), receiver),
                consumer -> System.out.println("  " + consumer.getName() + " " + consumer.getSurname() + " <" + consumer.getEmail() + ">"));
        WarplyExample.<CouponsetsList>call("couponsets", receiver -> WarplyManager.getCouponsets(new WarplyGetCouponsetsRequest().setLanguage("en"), receiver), couponsets -> {
            for (Couponset couponset : couponsets) {
                System.out.println("  " + couponset.getName() + ": " + couponset.getShortDescription());
            }
        });
    }

    /** Makes one call, waits for its answer while the main looper runs, and prints it. */
    private static <T> void call(String name, java.util.function.Consumer<CallbackReceiver<T>> call, java.util.function.Consumer<T> print) throws InterruptedException {
        // A one-slot array is used because the anonymous receiver can only capture effectively
        // final locals. It holds null until an answer comes, then either the result or an Integer
        // error code.
        Object[] answer = new Object[1];
        call.accept(new CallbackReceiver<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(int errorCode) {
                // The code is boxed to Integer, which is how the check after the wait tells a
                // failure from a result.
                answer[0] = errorCode;
            }
        });
        // At most 1000 rounds of about 10 ms each, so the wait ends after roughly ten seconds even
        // with no answer.
        for (int i = 0; i < 1000 && answer[0] == null; i++) {
            // Runs whatever has been posted to the main looper, which under Robolectric would
            // otherwise not run while this thread waits.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (answer[0] instanceof Integer) {
            System.out.println(name + " failed: " + answer[0]);
        } else {
            System.out.println(name + ":");
            // Unchecked cast: any non-Integer answer is the value that onSuccess stored.
            print.accept((T) answer[0]);
        }
    }
}
