package com.ixtafen.order.poly360;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Each test is one start of the app's process, as on a phone. Robolectric (4.18) creates the
 * manifest's Application but not its content providers, and it creates the Application again for
 * every test while static state stays in the sandbox (the ad state, IxtafenSdk's init-once flag,
 * the injected com.ixtafen.sdkx components). So this runner gives every test a sandbox of its own
 * and turns on Robolectric's own provider install: the manifest's providers (InitContentProvider:
 * SdkX injection and init) are created first, then MyApplication.onCreate runs, once.
 */
public class AppStartRunner extends RobolectricTestRunner {

    public AppStartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The package joins the class and method names, so no two tests share a sandbox and the app
     * starts once in each.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Sandboxes are shared by equal configurations: a package named for the test (none such
        // exists) makes this one the test's own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("appstart." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // The environment lives in the sandbox's class loader: reached by reflection.
        TestEnvironment environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The call goes through reflection on the instance. Naming the method through this
        // loader's class would not match the sandbox's class.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                .invoke(environment, true);
        // The flag is set before super.beforeTest creates the Application, so the providers come
        // before onCreate.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
