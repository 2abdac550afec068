/*
 * Routes push messages for the game module into the game plugin, which is loaded on demand.
 * register and unregister pass this class's name and a method name to the background dispatcher,
 * and the matching static methods attach or detach the single static listener for the game message
 * module. When a single message arrives, the listener asks the plugin loader to combine the game
 * plugin's dex. Only after that succeeds does it reach the handler class by reflection and pass
 * both strings on; on failure it shows a load error instead.
 */
package com.zaltatro.game;

import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.callback.CallbackDispatcher;
import com.zaltatro.common.dex.DexLoader;
import com.zaltatro.common.push.MessageModule;
import com.zaltatro.common.push.PushCallbackStub;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

import net.jaltador.small.PluginApp;
import net.jaltador.small.Small;

public class GamePushReceiver {
    private static final String TAG = "GamePushReceiver";

    /**
     * One listener instance is shared by every registration, so the same object is handed to the
     * service each time register runs. Batch messages and results are ignored.
     */
    private static PushCallbackStub.PushListener listener = new PushCallbackStub.PushListener() {

        @Override
        public void onReceivePushMessages(PushMessage[] pushMessages) throws RemoteException {
            // NOTHING
        }

        @Override
        public void onReceiveMessage(final String messageObject, final String sendNumber) throws RemoteException {
            DebugLog.logDebug(TAG, "messageObject:" + messageObject);
            DebugLog.logDebug(TAG, "sendNumber:" + sendNumber);
            // Dex combining finishes through the callback, so the handler is looked up only once
            // the plugin's classes can be resolved.
            net.jaltador.small.internal.DexLoader.getInstance(KGCommonApplication.getAppContext()).combineDex(PluginApp.MODULEGAME, new Small.LoadListener() {
                @Override
                public void onLoadSuccess() {
                    // The handler lives in the game plugin, so it is reached by reflection once the plugin is loaded
                    try {
                        Class<?> pushHandlerClass = Class.forName("com.zaltatro.game.core.GamePushHandler");
                        // newInstance needs a no-argument constructor, and each message gets a
                        // fresh handler object, so no state survives between messages.
                        Object obj = pushHandlerClass.newInstance();
                        Method method = pushHandlerClass.getDeclaredMethod("onMessage", String.class, String.class);
                        // setAccessible allows onMessage to be called even if it is not public.
                        method.setAccessible(true);
                        method.invoke(obj, messageObject, sendNumber);
                    }catch (Exception e){
                        // Lookup failures and exceptions thrown inside onMessage, which reflection
                        // wraps in InvocationTargetException, all end here and are only printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailure() {
                    DexLoader.getInstance(KGCommonApplication.getAppContext()).showLoadError();
                }
            });
        }

        @Override
        public void onResult(boolean succeed) throws RemoteException {
            // NOTHING
        }
    };

    public static void register() {
        DebugLog.logDebug(TAG, "register");
        // The method is named as a string, so renaming registerInternal or unregisterInternal
        // breaks the link to it without any compile error.
        CallbackDispatcher.dispatchToBackground(GamePushReceiver.class.getCanonicalName(), "registerInternal");
    }

    public static void unregister() {
        DebugLog.logDebug(TAG, "unregister");
        CallbackDispatcher.dispatchToBackground(GamePushReceiver.class.getCanonicalName(), "unregisterInternal");
    }

    public static void registerInternal() {
        DebugLog.logDebug(TAG, "registerInternal");
        CommonServiceUtil.registerPushListener(MessageModule.MESSAGE_MODULE_GAME, listener);
    }

    public static void unregisterInternal() {
        DebugLog.logDebug(TAG, "unregisterInternal");
        // Unregistering is keyed by module id, not by listener.
        CommonServiceUtil.unregisterModuleCallback(MessageModule.MESSAGE_MODULE_GAME);
    }
}
