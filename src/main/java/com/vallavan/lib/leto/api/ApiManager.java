/*
 * Routes game API calls by name to module objects that are created on first use, and relays the
 * host's lifecycle to them. The constructor builds a name-to-class index once. invoke looks up the
 * class, finds a public method by reflection and creates the module only if that method exists,
 * turning every failure into a status-1 result. destroy, resume, pause and onActivityResult walk
 * the created modules in the order they were first used, and onActivityResult then walks the child
 * dispatchers, which are attached and detached by hand.
 */
package com.vallavan.lib.leto.api;

import android.content.Context;
import android.content.Intent;

import com.vallavan.lib.leto.api.ad.RewardedVideoAdModule;
import com.vallavan.lib.leto.api.device.SystemInfoModule;
import com.vallavan.lib.leto.api.feedback.FeedbackModule;
import com.vallavan.lib.leto.api.keyboard.KeyboardModule;
import com.vallavan.lib.leto.api.loadpackage.VersionUpdateModule;
import com.vallavan.lib.leto.api.network.FileTransferModule;
import com.vallavan.lib.leto.api.network.WebSocketModule;
import com.vallavan.lib.leto.api.login.UserModule;
import com.vallavan.lib.leto.api.open.CloudStorageModule;
import com.vallavan.lib.leto.api.open.GameClubModule;
import com.vallavan.lib.leto.api.open.MiniAppModule;
import com.vallavan.lib.leto.api.open.SettingModule;
import com.vallavan.lib.leto.api.open.UserInfoModule;
import com.vallavan.lib.leto.api.mgc.MGCModule;
import com.vallavan.lib.leto.api.reward.RewardModule;
import com.vallavan.lib.leto.api.payment.PaymentModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.IApiManager;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dispatcher of one game container: finds the module whose @LetoApi lists the call's name,
 * creates it on first use with the constructor it has ((Context, AppConfig) or (Context)), calls
 * onCreate once, and calls its method named after the call, or after the part behind the last
 * '_' (SocketTask_send answers through send). Unknown names and failing modules answer status 1.
 */
public class ApiManager implements IApiManager {
    private static final String TAG = "ApiManager";

    /** Every module games can call, one a line. */
    private static final Class<?>[] MODULES = {
            SystemInfoModule.class,
            CloudStorageModule.class,
            MiniAppModule.class,
            KeyboardModule.class,
            FeedbackModule.class,
            GameClubModule.class,
            SettingModule.class,
            UserInfoModule.class,
            VersionUpdateModule.class,
            WebSocketModule.class,
            FileTransferModule.class,
            RewardModule.class,
            MGCModule.class,
            UserModule.class,
            PaymentModule.class,
            RewardedVideoAdModule.class,
    };

    /**
     * Handed to the constructor of every module the dispatcher creates.
     */
    private final Context mContext;
    private final AppConfig mAppConfig;
    /**
     * Filled only by the constructor; if two classes list the same name, the later class in the
     * list wins, because put overwrites.
     */
    private final Map<String, Class<?>> mModuleByName = new HashMap<>();
    /**
     * Modules created so far, keyed by class; the linked order makes lifecycle calls reach modules
     * in the order they were first used, and destroy empties it so the next call builds a fresh
     * module.
     */
    private final Map<Class<?>, AbsModule> mModules = new LinkedHashMap<>();

    public ApiManager(Context context, AppConfig appConfig) {
        this(context, appConfig, MODULES);
    }

    ApiManager(Context context, AppConfig appConfig, Class<?>... modules) {
        mContext = context;
        mAppConfig = appConfig;
        for (Class<?> module : modules) {
            for (String name : module.getAnnotation(LetoApi.class).names()) {
                mModuleByName.put(name, module);
            }
        }
    }

    @Override
    public void invoke(String event, String params, IApiCallback callback) {
        Class<?> moduleClass = mModuleByName.get(event);
        try {
            Method method = moduleClass == null ? null : findMethod(moduleClass, event);
            if (method == null) {
                LetoTrace.w(TAG, "no module answers " + event);
                callback.onResult(AbsModule.packageResultData(event, 1, null));
                return;
            }
            // getModule runs only after a method is found, so a name that matches no method never
            // creates its module; a null params string reaches the module as an empty string.
            method.invoke(getModule(moduleClass), event, params == null ? "" : params, callback);
        } catch (InvocationTargetException e) {
            // Unwraps the exception the module method threw, so errMsg names the module's own
            // error rather than the reflection wrapper.
            fail(event, e.getCause(), callback);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Covers a missing constructor, a failed instantiation, and runtime errors such as a
            // class that is not an AbsModule.
            fail(event, e, callback);
        }
    }

    private static Method findMethod(Class<?> moduleClass, String event) {
        // Tries the full name first, then the part after the last '_', so 'RewardedVideoAd_load'
        // falls back to 'load'; a name with no '_' gives lastIndexOf -1, so both forms are the
        // whole name.
        String[] names = {event, event.substring(event.lastIndexOf('_') + 1)};
        for (String name : names) {
            try {
                // Only public methods, inherited ones included, with exactly (String, String,
                // IApiCallback) parameters can match.
                return moduleClass.getMethod(name, String.class, String.class, IApiCallback.class);
            } catch (NoSuchMethodException e) {
                // try the next form of the name
            }
        }
        return null;
    }

    private AbsModule getModule(Class<?> moduleClass) throws ReflectiveOperationException {
        AbsModule module = mModules.get(moduleClass);
        if (module == null) {
            try {
                module = (AbsModule) moduleClass.getConstructor(Context.class, AppConfig.class).newInstance(mContext, mAppConfig);
            } catch (NoSuchMethodException e) {
                module = (AbsModule) moduleClass.getConstructor(Context.class).newInstance(mContext);
            }
            // The module is stored before onCreate runs, so if onCreate throws, later calls reuse
            // the module without running onCreate again; a failed constructor stores nothing and
            // is retried on the next call.
            mModules.put(moduleClass, module);
            module.onCreate();
        }
        return module;
    }

    private static void fail(String event, Throwable error, IApiCallback callback) {
        LetoTrace.e(TAG, event + " failed: " + error);
        JSONObject data = new JSONObject();
        try {
            // A null cause becomes the text 'null'.
            data.put("errMsg", String.valueOf(error));
        } catch (JSONException e) {
            // a plain string value cannot fail
        }
        callback.onResult(AbsModule.packageResultData(event, 1, data));
    }

    /** Ends every module that was created. */
    public void destroy() {
        for (AbsModule module : mModules.values()) {
            module.onDestroy();
        }
        mModules.clear();
    }

    /** Dispatchers of ApiContainers working over this container's screen: they get its results too. */
    private final List<ApiManager> mChildren = new ArrayList<>();

    /**
     * The list allows duplicates, so a child added twice receives each result twice.
     */
    public void addChild(ApiManager child) {
        mChildren.add(child);
    }

    public void removeChild(ApiManager child) {
        mChildren.remove(child);
    }

    /** Hands a screen's result to the modules that started it with that request code. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbsModule module : mModules.values()) {
            // Only modules whose current getRequestingCode equals the code receive the result;
            // modules not yet created receive nothing.
            if (module.getRequestingCode() == requestCode) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Iterates over a copy, so a child added or removed during forwarding does not break the
        // loop; each child checks its own modules and children the same way.
        for (ApiManager child : new ArrayList<>(mChildren)) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only modules already created are resumed; a module first used later starts with just
     * onCreate.
     */
    public void resume() {
        for (AbsModule module : mModules.values()) {
            module.onResume();
        }
    }

    public void pause() {
        for (AbsModule module : mModules.values()) {
            module.onPause();
        }
    }
}
