/*
 * Robolectric tests for the ModuleManager singleton registry and its fallbacks. Modules are
 * registered by name and looked up with getModule, whose boolean argument chooses between an
 * EmptyCommunication placeholder and null for unknown names. getDataFromModule returns a value
 * directly, and sendDataToModule reports through a ModuleCallback. The last test checks the
 * passport placeholder and how it returns its pooled beans after each call. Each test registers
 * under its own names.
 */
package org.velreren.video.module.icommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.model.PassportExBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleManagerTest {

    /** A module as MyApp registers them: answers its calls in this process. */
    static class EchoModule extends BaseModule<FingerPrintExBean> {
        @Override
        public <V> V getDataFromModule(FingerPrintExBean bean) {
            // Answers with "answer-" plus the bean's action, so action 101 gives "answer-101".
            return (V) ("answer-" + bean.getAction());
        }

        @Override
        public <V> void sendDataToModule(FingerPrintExBean bean, ModuleCallback<V> callback) {
            // Action 1 succeeds with "done-1", and any other action is refused through onError,
            // e.g. "refused-2".
            if (bean.getAction() == 1) {
                callback.onSuccess((V) ("done-" + bean.getAction()));
            } else {
                callback.onError("refused-" + bean.getAction());
            }
        }

        @Override
        public String getModuleName() {
            return "echo";
        }
    }

    static class Recorder<V> extends ModuleCallback<V> {
        /**
         * Successes and errors are kept apart so a test can see which path each call took.
         */
        final List<Object> successes = new ArrayList<>();
        final List<Object> errors = new ArrayList<>();

        @Override
        public void onSuccess(V result) {
            successes.add(result);
        }

        @Override
        public void onError(Object error) {
            errors.add(error);
        }
    }

    @Test
    public void registeredModuleAnswersEachCallThroughTheRegistry() {
        ModuleManager.getInstance().registerModule("echo", new EchoModule());

        ModuleCommunication<FingerPrintExBean> module = ModuleManager.getInstance().getModule("echo", false);
        String answer = module.getDataFromModule(new FingerPrintExBean(101));
        assertEquals("answer-101", answer);

        Recorder<String> callback = new Recorder<>();
        module.sendDataToModule(new FingerPrintExBean(1), callback);
        module.sendDataToModule(new FingerPrintExBean(2), callback);
        assertEquals("[done-1]", callback.successes.toString());
        assertEquals("[refused-2]", callback.errors.toString());
    }

    @Test
    public void laterRegistrationReplacesAndEmptyNamesOrModulesAreIgnored() {
        EchoModule first = new EchoModule();
        EchoModule second = new EchoModule();
        ModuleManager manager = ModuleManager.getInstance();
        manager.registerModule("replace.me", first);
        manager.registerModule("replace.me", second);
        manager.registerModule("replace.me", null);
        manager.registerModule("", first);
        // The later module replaced the first, while the null module did not displace it.
        assertSame(second, manager.getModule("replace.me", false));
        // The empty name was not stored, so looking it up yields the placeholder.
        assertTrue(manager.getModule("", false) instanceof EmptyCommunication);
    }

    @Test
    public void unknownModuleGivesAFreshEmptyCommunicationOrNull() {
        ModuleManager manager = ModuleManager.getInstance();
        ModuleCommunication<ModuleBean> missing = manager.getModule("no.such.module", false);
        assertTrue(missing instanceof EmptyCommunication);
        // Two lookups of the same unknown name give two distinct placeholders.
        assertNotSame(missing, manager.getModule("no.such.module", false));
        // With true as the second argument, a missing module yields null instead of a placeholder.
        assertNull(manager.getModule("no.such.module", true));

        Recorder<Object> callback = new Recorder<>();
        assertNull(missing.getDataFromModule(new ModuleBean()));
        missing.sendDataToModule(new ModuleBean(), callback);
        // The placeholder returns null and calls neither callback method.
        assertTrue(callback.successes.isEmpty() && callback.errors.isEmpty());
    }

    @Test
    public void passportPlaceholderAnswersPassportBeansOnly() {
        // what getPassportModule() hands out while no passport module is registered
        ModuleCommunication<PassportExBean> passport = PassportCommunication.getInstance();
        // The placeholder answers by action with typed defaults, here a Boolean, a String and an
        // Integer.
        assertEquals(Boolean.FALSE, passport.getDataFromModule(PassportExBean.obtain(100)));
        assertEquals("", passport.getDataFromModule(PassportExBean.obtain(102)));
        assertEquals(Integer.valueOf(-1), passport.getDataFromModule(PassportExBean.obtain(122)));
        // a bean of another module is not answered
        assertNull(passport.getDataFromModule(PassportExBean.obtain(0x2c00000 | 100)));

        // each call releases its bean: the next one comes back cleared from the pool
        PassportExBean used = PassportExBean.obtain(211);
        // Set to a non-default value so the test can see it cleared when the bean comes back from
        // the pool.
        used.forceRefresh = true;
        Recorder<Object> callback = new Recorder<>();
        passport.sendDataToModule(used, callback);
        // The send is answered only through onError, with the value 0.
        assertEquals("[0]", callback.errors.toString());
        assertTrue(callback.successes.isEmpty());
        PassportExBean next = PassportExBean.obtain(101);
        // obtain hands back the very object that the previous call released.
        assertSame(used, next);
        // One comparison checks both fields of the reused bean together: the new action 101 and
        // the expected flag bits.
        assertEquals(0x800000 | 101, next.getFlags() | next.getAction());
        assertFalse(next.forceRefresh);
    }
}
