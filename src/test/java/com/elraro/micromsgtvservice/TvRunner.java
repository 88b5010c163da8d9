package com.elraro.micromsgtvservice;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test: the legacy org.apache.http client and the cloud stand-in come from the
 * class path, not from android-all's stale copies or a second sandbox.
 */
public class TvRunner extends RobolectricTestRunner {

    public TvRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubs.cloud.")
                .build();
    }
}
