/*
 * Checks how ApiManager routes a call name to a module method. A manager is built over EchoModule
 * and CloudStorageModule and invoked directly with a callback that records each answer in order.
 * The tests check routing by full name and by the part after '_', and that two calls leave a
 * single module instance with one onCreate. They also check failure for unknown names or missing
 * methods, and a failure answer carrying the exception when a module throws.
 */
package com.vallavan.lib.leto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallavan.lib.leto.api.open.CloudStorageModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dispatcher's routing rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /** Answers by name: "echo" under its own method, "EchoButton_show" under the part after '_'. */
    @LetoApi(names = {"echo", "EchoButton_show", "EchoButton_missing"})
    public static class EchoModule extends AbsModule {
        // Static counters for instances made and onCreate calls; the routing test resets them
        // first because they persist across tests.
        static int created;
        static int onCreates;

        public EchoModule(Context context, AppConfig appConfig) {
            super(context);
            created++;
        }

        @Override
        public void onCreate() {
            onCreates++;
        }

        // Echoes the params back inside the ok answer, so {"n":1} comes back with n equal to 1.
        public void echo(String event, String params, IApiCallback callback) throws Exception {
            callback.onResult(packageResultData(event, 0, new JSONObject(params)));
        }

        public void show(String event, String params, IApiCallback callback) {
            callback.onResult(packageResultData(event, 0, null));
        }
    }

    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * Appends answers in call order, so answers.get(0) belongs to the first invoke.
     */
    private final IApiCallback record = answers::add;
    private final ApiManager manager = new ApiManager(RuntimeEnvironment.getApplication(), new AppConfig(null),
            EchoModule.class, CloudStorageModule.class);

    @Test
    public void routesFullNamesAndThePartAfterUnderscoreToOneModule() throws Exception {
        // The chained assignment sets both counters to zero.
        EchoModule.created = EchoModule.onCreates = 0;
        manager.invoke("echo", "{\"n\":1}", record);
        manager.invoke("EchoButton_show", "", record);
        assertEquals("echo:ok", answers.get(0).getString("errMsg"));
        assertEquals(1, answers.get(0).getInt("n"));
        assertEquals("EchoButton_show:ok", answers.get(1).getString("errMsg"));
        // Two calls routed to EchoModule leave one instance and one onCreate, so the manager
        // reuses the module it made.
        assertEquals(1, EchoModule.created);
        assertEquals(1, EchoModule.onCreates);
    }

    @Test
    public void unknownNamesAndNamesWithoutMethodFail() throws Exception {
        manager.invoke("noSuchApi", "{}", record);
        // EchoButton_missing is listed in the annotation, but EchoModule has no method named
        // missing, so the call fails too.
        manager.invoke("EchoButton_missing", "{}", record);
        assertEquals("noSuchApi:fail", answers.get(0).getString("errMsg"));
        assertEquals("EchoButton_missing:fail", answers.get(1).getString("errMsg"));
    }

    @Test
    public void aModuleThatThrowsAnswersFailureWithTheError() throws Exception {
        // getUserCloudStorage without keyList throws a NullPointerException that the module doesn't catch
        manager.invoke("getUserCloudStorage", "{}", record);
        assertTrue(answers.get(0).getString("errMsg").startsWith("getUserCloudStorage:fail java.lang.NullPointerException"));
    }
}
